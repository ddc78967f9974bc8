/*
 * Binds and unbinds the four TextView fields of AccountRewardListViewJsonHolder. inject finds each
 * view by id in the source through the ButterKnife finder and casts it; reset nulls all four
 * fields.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class AccountRewardListViewJsonHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AccountRewardListViewJsonHolder target, Object source) {
    View view;
    // Each id must be in the inflated layout, and each view found is assumed to be a TextView for
    // the cast.
    view = finder.findRequiredView(source, R.id.actCommentsTextView, "field 'actCommentsTextView'");
    target.actCommentsTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.actRewardTextView, "field 'actRewardTextView'");
    target.actRewardTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.actStatusTextView, "field 'actStatusTextView'");
    target.actStatusTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.actTimeTextView, "field 'actTimeTextView'");
    target.actTimeTextView = (TextView) view;
  }

  /**
   * Clears every view reference that inject set.
   */
  public static void reset(AccountRewardListViewJsonHolder target) {
    target.actCommentsTextView = null;
    target.actRewardTextView = null;
    target.actStatusTextView = null;
    target.actTimeTextView = null;
  }
}
