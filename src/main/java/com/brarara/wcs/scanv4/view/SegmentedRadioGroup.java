/*
 * Gives the first children of a radio group left, middle and right segment backgrounds once its
 * XML has been inflated, so the buttons read as one segmented control.
 */
package com.brarara.wcs.scanv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.brarara.wcs.scan.R;

/**
 * Radio group whose buttons are styled as left, middle and right segments.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs only at inflation, so buttons added later in code keep their own backgrounds.
        applyButtonBackgrounds();
    }

    private void applyButtonBackgrounds() {
        int count = super.getChildCount();
        // A single child is left alone. Two children get left and middle, with no right end. Four
        // or more children get left, middle and right on the first three, and the rest are
        // untouched.
        if (count > 1) {
            (getChildAt(0)).setBackgroundResource(R.drawable.selector_button_left_wcs);
            (getChildAt(1)).setBackgroundResource(R.drawable.selector_button_middle_wcs);
            if (count > 2) {
                (getChildAt(2)).setBackgroundResource(R.drawable.selector_button_right_wcs);
            }
        }

    }
}
