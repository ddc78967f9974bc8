/*
 * Binds and unbinds the four TextView fields of AccountPointListViewJsonHolder. inject looks each
 * view up by id in the source through the ButterKnife finder and casts it to TextView; reset sets
 * all four fields back to null.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class AccountPointListViewJsonHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AccountPointListViewJsonHolder target, Object source) {
    View view;
    // findRequiredView takes a field description for its error message. Each id must exist in the
    // row layout, and each cast assumes the view found is a TextView.
    view = finder.findRequiredView(source, R.id.actCommentsTextView, "field 'actCommentsTextView'");
    target.actCommentsTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.actPointTextView, "field 'actPointTextView'");
    target.actPointTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.actPointBalanceTextView, "field 'actPointBalanceTextView'");
    target.actPointBalanceTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.actTimeTextView, "field 'actTimeTextView'");
    target.actTimeTextView = (TextView) view;
  }

  /**
   * After this the holder no longer refers to any of the row's views.
   */
  public static void reset(AccountPointListViewJsonHolder target) {
    target.actCommentsTextView = null;
    target.actPointTextView = null;
    target.actPointBalanceTextView = null;
    target.actTimeTextView = null;
  }
}
