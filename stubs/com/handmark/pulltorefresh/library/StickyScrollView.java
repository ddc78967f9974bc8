// Stand-in for the pull-to-refresh library's StickyScrollView: a ScrollView whose descendants tagged "sticky"
// stay drawn at the top once scrolled past it, until the next sticky view pushes them out.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class StickyScrollView extends ScrollView {

    private static final String STICKY_TAG = "sticky";

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        List<View> stickies = new ArrayList<>();
        collectStickies(getChildAt(0), stickies);
        int scrollY = getScrollY();
        View current = null;
        int nextTop = Integer.MAX_VALUE;
        for (View view : stickies) {
            int top = topInContent(view);
            if (top <= scrollY) {
                if (current == null || top > topInContent(current)) {
                    current = view;
                }
            } else {
                nextTop = Math.min(nextTop, top);
            }
        }
        if (current == null) {
            return;
        }
        int offset = Math.min(0, nextTop - scrollY - current.getHeight());
        canvas.save();
        canvas.translate(leftInContent(current), scrollY + offset);
        current.draw(canvas);
        canvas.restore();
    }

    private void collectStickies(View view, List<View> out) {
        if (view.getVisibility() != VISIBLE) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectStickies(group.getChildAt(i), out);
            }
        }
    }

    private int topInContent(View view) {
        int top = 0;
        for (View v = view; v != this && v != null; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    private int leftInContent(View view) {
        int left = 0;
        for (View v = view; v != this && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        return left;
    }
}
