/*
 * Grid view that shows all its rows at full height and lets a drag handler record the item under
 * the first touch, then query the item under later points.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of tags that remembers which item a drag started on (setStartItemPos on touch down).
 */
public class DragGrid extends GridView {
    /**
     * INVALID_POSITION until setStartItemPos runs, and again whenever its point hits no item.
     */
    private int startItemPos = INVALID_POSITION;

    public DragGrid(Context context) {
        super(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStartItemPos(int x, int y) {
        startItemPos = pointToPosition(x, y);
    }

    public int getStartItemPos() {
        return startItemPos;
    }

    public int getPointPosition(int x, int y) {
        return pointToPosition(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large makes the grid measure every row, so an enclosing scroll
        // view does the scrolling; the size is shifted right by two because a measure spec keeps
        // its mode in the top two bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
