/*
 * Fills RewardsHistoryActivity's view and drawable fields by resource id and clears the view
 * fields again on unbind. A binding is made against an explicit root view or the activity's window
 * decor view, so the layout must already be set, as onCreateHandledException does before
 * ButterKnife.bind.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class RewardsHistoryActivity_ViewBinding implements Unbinder {
  private RewardsHistoryActivity target;

  @UiThread
  public RewardsHistoryActivity_ViewBinding(RewardsHistoryActivity target) {
    // Looks views up under the window's decor view, which holds the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardsHistoryActivity_ViewBinding(RewardsHistoryActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when a view with that id is missing or
    // of another type.
    target.btnIncome = Utils.findRequiredViewAsType(source, R.id.btn_income, "field 'btnIncome'", Button.class);
    target.btnExpense = Utils.findRequiredViewAsType(source, R.id.btn_expense, "field 'btnExpense'", Button.class);
    target.lstVDetail = Utils.findRequiredViewAsType(source, R.id.lstV_income, "field 'lstVDetail'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);

    Context context = source.getContext();
    // Drawables are resolved through the source view's context; unbind leaves these two fields as
    // set.
    target.drawableUnSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_unselected);
    target.drawableSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_selected);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardsHistoryActivity target = this.target;
    // A binding can be cleared once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnIncome = null;
    target.btnExpense = null;
    target.lstVDetail = null;
    target.layoutData = null;
    target.layout_nav = null;
  }
}
