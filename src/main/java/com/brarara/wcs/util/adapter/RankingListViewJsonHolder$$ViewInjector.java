/*
 * Binds the rank, name and reward TextViews of RankingListViewJsonHolder by id, and reset sets the
 * three fields back to null.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class RankingListViewJsonHolder$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description if any of the three ids is absent
   * under source.
   */
  public static void inject(ButterKnife.Finder finder, final RankingListViewJsonHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rankingTextView, "field 'rankingTextView'");
    target.rankingTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.customerNameTextView, "field 'customerNameTextView'");
    target.customerNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.rewardTextView, "field 'rewardTextView'");
    target.rewardTextView = (TextView) view;
  }

  public static void reset(RankingListViewJsonHolder target) {
    target.rankingTextView = null;
    target.customerNameTextView = null;
    target.rewardTextView = null;
  }
}
