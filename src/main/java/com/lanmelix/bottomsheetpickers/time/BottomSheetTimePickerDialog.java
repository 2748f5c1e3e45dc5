package com.lanmelix.bottomsheetpickers.time;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

/**
 * A time picker dialog: holds the time being picked, the listener that receives it and the
 * colour theme. Subclasses lay out the controls.
 */
public abstract class BottomSheetTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        /**
         * @param viewGroup the picker's view
         * @param hourOfDay 0 to 23
         * @param minute 0 to 59
         */
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }

    protected OnTimeSetListener mListener;
    protected int mHourOfDay;
    protected int mMinute;
    protected boolean mIs24HourMode;
    protected boolean mThemeDark;

    public void setThemeDark(boolean themeDark) {
        mThemeDark = themeDark;
    }
}
