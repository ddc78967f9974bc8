/*
 * Turns vertical drags on its one scrolling child into pull-to-refresh and pull-up-to-load-more
 * gestures. onInterceptTouchEvent decides when a drag becomes a pull: the drag must pass the touch
 * slop while the child cannot scroll further in that direction. onTouchEvent then reports the pull
 * percent and state through changeState, and on release starts the refresh or the load. The
 * refreshing and loading flags block new pulls until the matching finish method clears them.
 */
package com.brarara.android.location.shswiperefresh.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull-down-to-refresh and pull-up-to-load-more around one scrolling child. While pulling, the
 * listener gets the pull percent and a state: 1 pulling, 2 far enough to release, 3 released
 * (refreshing or loading). finishRefresh / finishLoadmore end state 3.
 */
public class SHSwipeRefreshLayout extends FrameLayout {
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_WORKING = 3;

    private SHSOnRefreshListener listener;
    private TextView loaderView;
    /**
     * Distance in pixels the finger must move from downY before a drag counts as a pull.
     */
    private final int touchSlop;
    /**
     * 64 dp in pixels, the pull length at which percent reaches 1; at density 2 this is 128 px.
     */
    private final float triggerDistance;
    private float downY;
    /**
     * The pulling flags are set by onInterceptTouchEvent and cleared on each down and at each
     * gesture's end. refreshing and loading block interception until finishRefresh or
     * finishLoadmore.
     */
    private boolean pullingDown, pullingUp, refreshing, loading;
    /**
     * Last state passed to changeState, or 0 between gestures; ACTION_UP reads it to decide
     * whether to start work.
     */
    private int state;

    public SHSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SHSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
        loaderView = new TextView(context);
        loaderView.setGravity(Gravity.CENTER);
        loaderView.setVisibility(View.GONE);
        // Added as the first child and pinned to the top; getTarget skips it when it looks for the
        // scrolling child.
        addView(loaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setOnRefreshListener(SHSOnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoaderViewText(String text) {
        loaderView.setText(text);
    }

    public void finishRefresh() {
        refreshing = false;
        loaderView.setVisibility(View.GONE);
    }

    /**
     * Clears the flag so onInterceptTouchEvent accepts pulls again.
     */
    public void finishLoadmore() {
        loading = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns the first child that is not loaderView, or null when the loader is the only child.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != loaderView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // While refreshing or loading, or with no child, nothing is intercepted, so the child gets
        // every touch.
        if (target == null || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Clears both flags so a pull from the previous gesture cannot carry into this
                // one.
                pullingDown = pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) is false when the child is at its top. With a slop of 16
                // px, a downward move of 20 px at the top starts a refresh pull.
                if (dy > touchSlop && !target.canScrollVertically(-1)) {
                    pullingDown = true;
                } else if (dy < -touchSlop && !target.canScrollVertically(1)) {
                    pullingUp = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture from the child and routes it to
        // onTouchEvent.
        return pullingDown || pullingUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a pull in progress, the default FrameLayout handling applies.
        if (!pullingDown && !pullingUp) {
            return super.onTouchEvent(ev);
        }
        // The distance is taken as an absolute value so one formula serves both directions. With a
        // trigger of 128 px, 96 px gives 0.75 and 160 px gives 1.25.
        float percent = Math.abs(ev.getY() - downY) / triggerDistance;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullingDown) {
                    loaderView.setVisibility(View.VISIBLE);
                }
                // Each move recomputes the state, so moving back below the trigger distance
                // returns from STATE_RELEASE to STATE_PULL.
                changeState(percent, percent >= 1 ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Work starts only if the last state was STATE_RELEASE. ACTION_CANCEL counts as a
                // release here.
                if (state == STATE_RELEASE) {
                    // Called while the pulling flags are still set, so changeState picks the right
                    // callback.
                    changeState(percent, STATE_WORKING);
                    if (pullingDown) {
                        refreshing = true;
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        loading = true;
                        if (listener != null) {
                            listener.onLoading();
                        }
                    }
                } else {
                    loaderView.setVisibility(View.GONE);
                }
                // Resetting the state and flags ends the gesture, so later events go to the
                // default handling until a new pull.
                state = 0;
                pullingDown = pullingUp = false;
                return true;
        }
        return true;
    }

    /**
     * Stores the state even with no listener, because ACTION_UP reads it.
     */
    private void changeState(float percent, int newState) {
        state = newState;
        if (listener == null) {
            return;
        }
        // A downward pull goes to the refresh callback; any other pull goes to the load-more
        // callback.
        if (pullingDown) {
            listener.onRefreshPulStateChange(percent, newState);
        } else {
            listener.onLoadmorePullStateChange(percent, newState);
        }
    }

    public interface SHSOnRefreshListener {
        void onRefresh();

        void onLoading();

        void onRefreshPulStateChange(float percent, int state);

        void onLoadmorePullStateChange(float percent, int state);
    }
}
