// Stand-in for the OXSwipe library's OXSwipe: a touch listener that reports a touch as a left, right, up or
// down swipe (by its larger movement) or, when it barely moved, as one touch.
package com.onurciner.oxswipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class OXSwipe implements View.OnTouchListener {

    private float downX;
    private float downY;

    public abstract void leftSwipe();

    public abstract void rightSwipe();

    public abstract void upSwipe();

    public abstract void downSwipe();

    public abstract void oneTouch();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                    oneTouch();
                } else if (Math.abs(dx) >= Math.abs(dy)) {
                    if (dx < 0) {
                        leftSwipe();
                    } else {
                        rightSwipe();
                    }
                } else if (dy < 0) {
                    upSwipe();
                } else {
                    downSwipe();
                }
                return true;
            default:
                return true;
        }
    }
}
