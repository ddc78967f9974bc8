/*
 * Binds the three views that YjfActivity marks with @InjectView. inject looks each one up by
 * resource id in source through the finder, casts it and stores it in the matching field, and
 * reset sets those fields back to null. inject has to run before the activity touches the lists or
 * the segmented button.
 */
package com.brarara.wcs.ad;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.SegmentedButton;

public class YjfActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.ad.YjfActivity target, Object source) {
    View view;
    // findRequiredView gets a field description for its error report, so each of these ids has to
    // exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.listView01, "field 'mListView01'");
    target.mListView01 = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.listView02, "field 'mListView02'");
    target.mListView02 = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.segmentedButton, "field 'segmentedButton'");
    target.segmentedButton = (SegmentedButton) view;
  }

  public static void reset(com.brarara.wcs.ad.YjfActivity target) {
    target.mListView01 = null;
    target.mListView02 = null;
    target.segmentedButton = null;
  }
}
