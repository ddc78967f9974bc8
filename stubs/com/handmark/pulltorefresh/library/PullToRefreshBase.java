// Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical layout holding a header text, the
// wrapped (refreshable) view in a frame and a footer text. Dragging past the top (or bottom) of the wrapped view and
// releasing past a threshold calls the refresh listeners; onRefreshComplete hides the header or footer again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Imitates the library's layout with plain text rows: the header and footer are TextViews shown or
 * hidden at once, while the library slides a loading layout with an image and progress spinner in
 * with the finger and animates it back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Old callers override onRefresh(), newer ones onRefresh(PullToRefreshBase); the view calls the latter. */
    public interface OnRefreshListener<V extends View> {
        default void onRefresh() {
        }

        default void onRefresh(PullToRefreshBase<V> refreshView) {
            onRefresh();
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** getCurrentMode() values: the refresh in progress came from a pull down (start) or up (end). */
    private static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    private static final int MODE_PULL_UP_TO_REFRESH = 2;

    private final T refreshableView;
    private final Labels headerLabels;
    private final Labels footerLabels;
    private final boolean built;
    private final int touchSlop;
    private final int threshold;
    private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private String curFragmentTag;
    private float downY;
    private int pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 64 dp of finger travel; the library instead compares the drag, slowed by a
        // friction factor, with the header's height.
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        headerLabels = new Labels(context, "下拉刷新");
        footerLabels = new Labels(context, "上拉加载更多");
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerLabels.view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // in a frame of its own, to which callers add views shown over it (an empty view)
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(wrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLabels.view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children declared inside this view in a layout go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // A child lands in this layout when the wrapped view is not a ViewGroup; the library
            // throws UnsupportedOperationException there.
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final int getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setCurFragmentTag(String tag) {
        curFragmentTag = tag;
    }

    /**
     * Only the pull text can be changed here; the release and refreshing texts stay fixed.
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final Labels start = includeStart ? headerLabels : null;
        final Labels end = includeEnd ? footerLabels : null;
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (start != null) start.pull = label;
                if (end != null) end.pull = label;
            }
        };
    }

    /** Shows the refreshing header, as a pull down would, without calling the listeners. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored and the header shows at once; in the library it decides whether the
        // view scrolls to the header.
        currentMode = MODE_PULL_DOWN_TO_REFRESH;
        refreshing = true;
        headerLabels.show(headerLabels.refreshing);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        headerLabels.view.setVisibility(GONE);
        footerLabels.view.setVisibility(GONE);
    }

    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            detectPull(event.getY());
        }
        return pulling != 0;
    }

    /** Also gets the gesture when the wrapped view does not take it (an empty list, for one). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                detectPull(event.getY());
                if (pulling != 0) {
                    Labels labels = pulling == MODE_PULL_DOWN_TO_REFRESH ? headerLabels : footerLabels;
                    labels.show(Math.abs(event.getY() - downY) >= threshold ? labels.release : labels.pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != 0 && Math.abs(event.getY() - downY) >= threshold) {
                    startRefresh(pulling);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void detectPull(float y) {
        if (pulling != 0) {
            return;
        }
        float dy = y - downY;
        // Both directions are always on; by default the library refreshes only on a pull from the
        // start, unless its mode allows the end.
        if (dy > touchSlop && isReadyForPullStart()) {
            pulling = MODE_PULL_DOWN_TO_REFRESH;
        } else if (dy < -touchSlop && isReadyForPullEnd()) {
            pulling = MODE_PULL_UP_TO_REFRESH;
        }
    }

    private void startRefresh(int from) {
        currentMode = from;
        refreshing = true;
        pulling = 0;
        Labels labels = from == MODE_PULL_DOWN_TO_REFRESH ? headerLabels : footerLabels;
        labels.show(labels.refreshing);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (from == MODE_PULL_DOWN_TO_REFRESH) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static final class Labels {
        final TextView view;
        CharSequence pull;
        final CharSequence release = "释放立即刷新";
        final CharSequence refreshing = "正在刷新...";

        Labels(Context context, CharSequence pull) {
            this.pull = pull;
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
            view.setVisibility(GONE);
        }

        void show(CharSequence text) {
            view.setText(text);
            view.setVisibility(VISIBLE);
        }
    }
}
