/*
 * Binds DmActivity's four view fields to views found in a source, and clears them again. inject
 * looks up each view by its resource id, casts it to the field's type and stores it; reset sets
 * the same fields back to null.
 */
package com.brarara.wcs.ad;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.SegmentedButton;

public class DmActivity$$ViewInjector {
  /**
   * Each lookup is required, so a missing id fails with the quoted field name rather than leaving
   * the field null.
   */
  public static void inject(ButterKnife.Finder finder, DmActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView01, "field 'mListView01'");
    target.mListView01 = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.listView02, "field 'mListView02'");
    target.mListView02 = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.pointTextVeiw, "field 'pointTextVeiw'");
    target.pointTextVeiw = (TextView) view;
    view = finder.findRequiredView(source, R.id.segmentedButton, "field 'segmentedButton'");
    target.segmentedButton = (SegmentedButton) view;
  }

  public static void reset(DmActivity target) {
    target.mListView01 = null;
    target.mListView02 = null;
    target.pointTextVeiw = null;
    target.segmentedButton = null;
  }
}
