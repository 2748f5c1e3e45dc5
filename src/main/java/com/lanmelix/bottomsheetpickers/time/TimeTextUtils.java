package com.lanmelix.bottomsheetpickers.time;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

public class TimeTextUtils {

    /**
     * One shared span instance is reused for every string this class formats.
     */
    private static final RelativeSizeSpan AMPM_SIZE_SPAN = new RelativeSizeSpan(0.5f);

    // No need to have an instance of this class anywhere.
    private TimeTextUtils() {}

    /**
     * Sets the time text, shrinking the AM/PM suffix when present.
     * @param textTime "6:22 PM" or "18:22"
     * @param textView the view that shows the time
     */
    public static void setText(String textTime, TextView textView) {
        // Assume we are using 12-hour format.
        if (textTime.contains("AM") || textTime.contains("PM")) {
            // The span covers everything from the first space to the end, so "6:22 PM" shrinks "
            // PM" to half size. If the text has no space, indexOf returns -1 and setSpan throws.
            SpannableString s = new SpannableString(textTime);
            s.setSpan(AMPM_SIZE_SPAN, textTime.indexOf(" "), textTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(s, TextView.BufferType.SPANNABLE);
        } else { // Probably using 24-hour format
            textView.setText(textTime);
        }
    }
}
