/*
 * Binds the two views that AccountPointDetailActivity declares. inject looks up the list and the
 * total-points text by id in source through findRequiredView and casts each into its field, and
 * reset nulls both fields.
 */
package com.brarara.wcs.account;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class AccountPointDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.account.AccountPointDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.totalPointTextView, "field 'totalPointTextView'");
    target.totalPointTextView = (TextView) view;
  }

  public static void reset(com.brarara.wcs.account.AccountPointDetailActivity target) {
    target.listView = null;
    target.totalPointTextView = null;
  }
}
