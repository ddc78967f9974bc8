/*
 * Places its children in a row and moves between them by scrolling the layout itself.
 * onInterceptTouchEvent takes horizontal drags away from the children, onTouchEvent follows the
 * finger and picks a target page on release, and snapToScreen starts a Scroller animation that
 * computeScroll plays out frame by frame. curScreen, shared by these steps, is the page the last
 * snap aimed at.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.brarara.wcs.webinterface.OnViewChangeListener;

/**
 * Horizontal pager: each child fills the layout, a fling or a drag past half a page snaps to the
 * next or previous child and the listener is told the new page.
 */
public class MyScrollLayout extends ViewGroup {
    /**
     * Fling speed in pixels per second above which a release turns one page, however far the drag
     * went.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private int curScreen;
    private float lastMotionX;
    private OnViewChangeListener onViewChangeListener;

    public MyScrollLayout(Context context) {
        this(context, null);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        onViewChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Children get the layout's own specs, so each is as wide as the layout; the page
            // arithmetic elsewhere assumes this.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                // Children sit side by side starting at x 0; GONE children take no slot, so page
                // indexes then differ from child indexes.
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    public void snapToScreen(int whichScreen) {
        // Clamped to the child range; with no children, min gives -1 and max brings it back to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The animation takes 2 ms per pixel: from scrollX 300 to page 1 with width 1080, delta is
        // 780 and the scroll lasts 1560 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        curScreen = whichScreen;
        invalidate();
        if (onViewChangeListener != null) {
            // The listener hears every snap, including one back to the same page.
            onViewChangeListener.OnViewChange(curScreen);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while the Scroller is active, moving the scroll position one step
        // and asking for the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // This value also serves onTouchEvent's first ACTION_MOVE when a child took the
            // ACTION_DOWN.
            lastMotionX = ev.getX();
        }
        // Moves of more than 10 px from the down point are taken from the children; taps and small
        // moves stay with them.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastMotionX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta and scrolls toward later pages. A
                // step that would leave the range 0 to (count - 1) × width is dropped whole rather
                // than clamped.
                int deltaX = (int) (lastMotionX - x);
                int newX = getScrollX() + deltaX;
                if (newX >= 0 && newX <= (getChildCount() - 1) * getWidth()) {
                    scrollBy(deltaX, 0);
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                // Positive velocity means the finger moved right, toward the previous page.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else if (getWidth() > 0) {
                    // Rounds to the nearest page: width 1000 and scrollX 1600 give 2100 / 1000 =
                    // page 2. The width check avoids dividing by zero before layout.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Consumes every event so the move and up events keep coming here.
        return true;
    }
}
