/*
 * Butter Knife binding for the ad project screen: inject finds the required list view by id in the
 * source and stores it in mListView, and reset clears that field.
 */
package com.brarara.wcs.ad;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class AdProjectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.ad.AdProjectActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (PullToRefreshListView) view;
  }

  public static void reset(com.brarara.wcs.ad.AdProjectActivity target) {
    target.mListView = null;
  }
}
