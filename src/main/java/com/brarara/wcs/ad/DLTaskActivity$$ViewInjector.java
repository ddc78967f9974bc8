/*
 * Butter Knife binding for the download-task screen: inject finds the required pull-to-refresh
 * list and the segmented button by id and casts them to their field types, and reset sets both
 * fields back to null.
 */
package com.brarara.wcs.ad;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.SegmentedButton;

public class DLTaskActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.ad.DLTaskActivity target, Object source) {
    View view;
    // Each lookup throws with the quoted field text when the layout is missing the id, so
    // activity_dianjoy_task must contain listView and segmentedButton.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.segmentedButton, "field 'segmentedButton'");
    target.segmentedButton = (SegmentedButton) view;
  }

  public static void reset(com.brarara.wcs.ad.DLTaskActivity target) {
    target.mListView = null;
    target.segmentedButton = null;
  }
}
