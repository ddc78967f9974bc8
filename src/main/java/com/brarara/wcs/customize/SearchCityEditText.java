package com.brarara.wcs.customize;

import android.content.Context;
import android.util.AttributeSet;

import com.brarara.wcs.ui.widget.CleanEditText;

/**
 * City filter box: an edit text with a clear button.
 */
public class SearchCityEditText extends CleanEditText {

    public SearchCityEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
