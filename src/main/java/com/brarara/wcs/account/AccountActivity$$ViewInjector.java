/*
 * Generated ButterKnife binder. It fills AccountActivity's two table fields from the layout, and a
 * missing view id fails through findRequiredView.
 */
package com.brarara.wcs.account;

import android.view.View;

import br.com.dina.ui.widget.UITableView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class AccountActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, AccountActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tableView01, "field 'tableView01'");
    target.tableView01 = (UITableView) view;
    view = finder.findRequiredView(source, R.id.tableView02, "field 'tableView02'");
    target.tableView02 = (UITableView) view;
  }

  /**
   * Drops both view references so the activity no longer holds them.
   */
  public static void reset(AccountActivity target) {
    target.tableView01 = null;
    target.tableView02 = null;
  }
}
