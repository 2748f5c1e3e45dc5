/*
 * Builds its whole layout in code: a large header, a six-column grid of hour buttons, a six-column
 * grid of minute buttons in steps of 5, then an action row with AM and PM (12-hour mode only) and
 * OK. Each button carries its number as a tag and shares one click handler. The handler tells
 * buttons apart by their parent grid or, in the action row, by the tag, then updates mHourOfDay or
 * mMinute and redraws the header. OK passes the held time to the listener and dismisses. The
 * listener and starting time come in only through newInstance.
 */
package com.lanmelix.bottomsheetpickers.time.grid;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmelix.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.lanmelix.bottomsheetpickers.time.TimeTextUtils;

/**
 * Picks a time from a grid of hour buttons and a grid of minute buttons (every 5 minutes), with
 * AM and PM in 12-hour mode. The header shows the chosen time; OK hands it to the listener.
 */
public class GridTimePickerDialog extends BottomSheetTimePickerDialog implements View.OnClickListener {

    /**
     * Tag of the OK button, distinct from AM (0) and PM (12), the other tags in the action row.
     */
    private static final int OK = -1;
    private LinearLayout mRoot;
    private GridLayout mHourGrid;
    private GridLayout mMinuteGrid;
    private TextView mHeader;

    /**
     * hourOfDay is 0 to 23 even in 12-hour mode; it decides whether the header starts on AM or PM.
     */
    public static GridTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay,
                                                   int minute, boolean is24HourMode) {
        GridTimePickerDialog dialog = new GridTimePickerDialog();
        dialog.mListener = listener;
        dialog.mHourOfDay = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        // mThemeDark is read only while the view is built, so setThemeDark has effect only when
        // called before onCreateView.
        mRoot.setBackgroundColor(mThemeDark ? Color.rgb(0x21, 0x21, 0x21) : Color.WHITE);
        mHeader = new TextView(getContext());
        mHeader.setTextSize(40);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(mThemeDark ? Color.WHITE : Color.BLACK);
        mRoot.addView(mHeader);

        mHourGrid = addGrid();
        // In 12-hour mode the buttons are tagged 0 to 11 and the 0 button is labelled 12; in
        // 24-hour mode they are 0 to 23. That gives two or four rows of six.
        for (int i = 0; i < (mIs24HourMode ? 24 : 12); i++) {
            addButton(mHourGrid, String.valueOf(mIs24HourMode || i > 0 ? i : 12), i);
        }
        mMinuteGrid = addGrid();
        // Twelve buttons tagged 0, 5 … 55. A starting minute off this step is still shown until
        // another minute is picked.
        for (int minute = 0; minute < 60; minute += 5) {
            addButton(mMinuteGrid, String.format("%02d", minute), minute);
        }
        LinearLayout actions = new LinearLayout(getContext());
        mRoot.addView(actions);
        if (!mIs24HourMode) {
            addButton(actions, "AM", 0);
            addButton(actions, "PM", 12);
        }
        addButton(actions, "OK", OK);
        // Draws the starting time before the view is returned.
        showTime();
        return mRoot;
    }

    private GridLayout addGrid() {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(6);
        mRoot.addView(grid);
        return grid;
    }

    private void addButton(ViewGroup parent, String text, int value) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(value);
        button.setOnClickListener(this);
        parent.addView(button);
    }

    @Override
    public void onClick(View v) {
        // Tags are the boxed ints set in addButton.
        int value = (Integer) v.getTag();
        // The grid checks come first because tags repeat across rows: 0 is an hour, a minute and
        // AM.
        if (v.getParent() == mHourGrid) {
            // In 12-hour mode the hour keeps the half of the day that AM or PM chose.
            mHourOfDay = mIs24HourMode ? value : value + (mHourOfDay >= 12 ? 12 : 0);
        } else if (v.getParent() == mMinuteGrid) {
            mMinute = value;
        } else if (value == OK) {
            mListener.onTimeSet(mRoot, mHourOfDay, mMinute);
            dismiss();
            return;
        } else {
            // AM or PM: keeps the hour within its half of the day and adds 0 or 12. For example, 9
            // with PM gives 9 % 12 + 12 = 21, and 21 with AM gives 9.
            mHourOfDay = mHourOfDay % 12 + value;
        }
        showTime();
    }

    private void showTime() {
        // Maps 0 to 12 for display: hour 0 shows 12 AM, 12 shows 12 PM and 13 shows 1 PM.
        int hour = mHourOfDay % 12 == 0 ? 12 : mHourOfDay % 12;
        TimeTextUtils.setText(mIs24HourMode ? String.format("%d:%02d", mHourOfDay, mMinute)
                : String.format("%d:%02d %s", hour, mMinute, mHourOfDay < 12 ? "AM" : "PM"), mHeader);
    }
}
