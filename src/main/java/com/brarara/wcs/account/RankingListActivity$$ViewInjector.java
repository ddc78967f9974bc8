/*
 * Binds the three annotated view fields of RankingListActivity to views found by id, and clears
 * them again. inject looks each id up through the finder against the given source and casts the
 * view to the field's type; reset sets all three fields back to null.
 */
package com.brarara.wcs.account;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.SegmentedButton;

public class RankingListActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final RankingListActivity target, Object source) {
        View view;
        // findRequiredView fails if the id is absent, and the quoted text names the field in that
        // error.
        view = finder.findRequiredView(source, R.id.segmentedButton, "field \'segmentedButton\'");
        target.segmentedButton = (SegmentedButton) view;
        view = finder.findRequiredView(source, R.id.listView, "field \'listView\'");
        target.listView = (PullToRefreshListView) view;
        view = finder.findRequiredView(source, R.id.contentLayout, "field \'contentLayout\'");
        target.contentLayout = view;
    }

    /**
     * The view references are dropped here, and a later inject fills them again.
     */
    public static void reset(RankingListActivity target) {
        target.segmentedButton = null;
        target.listView = null;
        target.contentLayout = null;
    }
}
