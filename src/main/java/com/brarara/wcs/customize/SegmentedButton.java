/*
 * Builds a horizontal row of equal-width ToggleButtons and keeps the one at pushedIndex checked. A
 * tap stores the previous index in lastIndex, checks the tapped segment and then calls the
 * listener. A listener that rejects the choice can therefore call resetSegmentedButton to check
 * the earlier segment again.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * Row of segments, one of them pushed. A tap pushes the segment and reports its index;
 * resetSegmentedButton puts the segment pushed before back.
 */
public class SegmentedButton extends LinearLayout {

    public interface OnClickListenerSegmentedButton {
        void onClick(int index);
    }

    private OnClickListenerSegmentedButton listener;
    private int pushedIndex = 0;
    private int lastIndex = 0;

    public SegmentedButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addButtons(String... titles) {
        for (String title : titles) {
            // The index is the child count before this button is added, so repeated addButtons
            // calls keep numbering; for example, two titles and then one more give indexes 0, 1
            // and 2.
            final int index = getChildCount();
            ToggleButton button = new ToggleButton(getContext());
            button.setText(title);
            button.setTextOn(title);
            button.setTextOff(title);
            button.setOnClickListener(v -> {
                lastIndex = pushedIndex;
                setPushedButtonIndex(index);
                if (listener != null) {
                    listener.onClick(index);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Re-applies the current index so that a newly added segment 0 starts checked; an index
        // with no segment leaves every segment unchecked.
        setPushedButtonIndex(pushedIndex);
    }

    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        this.listener = listener;
    }

    public void setPushedButtonIndex(int index) {
        pushedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((ToggleButton) getChildAt(i)).setChecked(i == index);
        }
    }

    public void resetSegmentedButton() {
        setPushedButtonIndex(lastIndex);
    }
}
