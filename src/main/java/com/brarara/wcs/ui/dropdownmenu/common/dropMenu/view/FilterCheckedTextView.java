/*
 * CheckedTextView whose text color follows its checked state: red when checked, the default text
 * color otherwise. This lets the DropDownMenu tabs and list items highlight the current choice.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;

/**
 * Filter item text; red while checked.
 */
public class FilterCheckedTextView extends CheckedTextView {

    public FilterCheckedTextView(Context context) {
        this(context, null);
    }

    public FilterCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // State sets are matched in order, so the empty set must come last as the fallback.
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ResourceReader.readColor(context, R.color.red),
                        ResourceReader.readColor(context, R.color.text_color_default)}));
    }
}
