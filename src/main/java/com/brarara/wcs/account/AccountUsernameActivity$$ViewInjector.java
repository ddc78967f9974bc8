/*
 * Binds the four view fields of AccountUsernameActivity. inject looks up each view by resource id
 * through the Finder, which fails with the given field description if the view is absent, and
 * casts it to the field's type. reset sets the same four fields back to null so the activity no
 * longer holds its views.
 */
package com.brarara.wcs.account;

import android.view.View;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class AccountUsernameActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.account.AccountUsernameActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_save, "field 'txt_save'");
    target.txt_save = (TextView) view;
    view = finder.findRequiredView(source, R.id.tableView01, "field 'tableview'");
    target.tableview = (UITableView) view;
    view = finder.findRequiredView(source, R.id.loader_wheel, "field 'loaderView'");
    target.loaderView = view;
    view = finder.findRequiredView(source, R.id.progressBarText, "field 'progressText'");
    target.progressText = (TextView) view;
  }

  public static void reset(com.brarara.wcs.account.AccountUsernameActivity target) {
    target.txt_save = null;
    target.tableview = null;
    target.loaderView = null;
    target.progressText = null;
  }
}
