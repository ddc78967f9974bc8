// Stand-in for the pull-to-refresh library's PullToRefreshStickyScrollView: PullToRefreshBase around a StickyScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshStickyScrollView extends PullToRefreshBase<StickyScrollView> {

    public PullToRefreshStickyScrollView(Context context) {
        super(context);
    }

    public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyScrollView createRefreshableView(Context context, AttributeSet attrs) {
        StickyScrollView scrollView = new StickyScrollView(context, attrs);
        scrollView.setId(NO_ID);
        return scrollView;
    }
}
