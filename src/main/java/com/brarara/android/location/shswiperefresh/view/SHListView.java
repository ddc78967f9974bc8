package com.brarara.android.location.shswiperefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes part in nested scrolling, so the enclosing SHSwipeRefreshLayout sees the
 * overscroll at its top and bottom.
 */
public class SHListView extends ListView {

    public SHListView(Context context) {
        this(context, null);
    }

    public SHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
