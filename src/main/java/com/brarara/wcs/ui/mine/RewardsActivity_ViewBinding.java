/*
 * Wires a RewardsActivity's view fields to the views of its layout, and later detaches them. The
 * two-argument constructor finds each required view by resource id inside a source view and
 * assigns it, cast to the field's type, onto the target. The one-argument form uses the activity
 * window's decor view as that source, so the content view must already be set when it runs.
 * unbind() reverses this by nulling every bound field, and may succeed only once per binding.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.wcs.R;

public class RewardsActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and reset to null by unbind. A null value means the binding has been
   * cleared.
   */
  private RewardsActivity target;

  @UiThread
  public RewardsActivity_ViewBinding(RewardsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardsActivity_ViewBinding(RewardsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the requested
    // class; the quoted string names the field in that error. Some fields differ from their ids:
    // layoutStickyNav is bound to layout_wage_detail and txtVWageDrawing to txtV_money_drawing. A
    // layout change must therefore follow the id, not the field name.
    target.imgVRank = Utils.findRequiredViewAsType(source, R.id.imgV_rank, "field 'imgVRank'", ImageView.class);
    target.txtVWageDrawing = Utils.findRequiredViewAsType(source, R.id.txtV_money_drawing, "field 'txtVWageDrawing'", TextView.class);
    target.icRewardSmartluy = Utils.findRequiredViewAsType(source, R.id.ic_reward_smartluy, "field 'icRewardSmartluy'", ImageView.class);
    target.wageTitle = Utils.findRequiredViewAsType(source, R.id.wage_title, "field 'wageTitle'", TextView.class);
    target.txtVHistoryTotal = Utils.findRequiredViewAsType(source, R.id.txtV_history_total, "field 'txtVHistoryTotal'", TextView.class);
    target.txtVWageNotActivated = Utils.findRequiredViewAsType(source, R.id.txtV_money_not_activated, "field 'txtVWageNotActivated'", TextView.class);
    target.layoutNotActivated = Utils.findRequiredViewAsType(source, R.id.layout_not_activated, "field 'layoutNotActivated'", RelativeLayout.class);
    target.txtVWageTotal = Utils.findRequiredViewAsType(source, R.id.txtV_money_total, "field 'txtVWageTotal'", TextView.class);
    target.layoutStickyNav = Utils.findRequiredViewAsType(source, R.id.layout_wage_detail, "field 'layoutStickyNav'", LinearLayout.class);
    target.layoutWage = Utils.findRequiredViewAsType(source, R.id.layout_wage, "field 'layoutWage'", RelativeLayout.class);
    target.pullToRefreshScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview1, "field 'pullToRefreshScrollView'", PullToRefreshScrollView.class);
    target.txtVHelp = Utils.findRequiredViewAsType(source, R.id.txtV_help, "field 'txtVHelp'", TextView.class);
    target.txtVCanWithDraw = Utils.findRequiredViewAsType(source, R.id.txtV_wage_total_can_withdraw, "field 'txtVCanWithDraw'", TextView.class);
    target.layoutZhiFuBao = Utils.findRequiredViewAsType(source, R.id.layout_zhifubao, "field 'layoutZhiFuBao'", RelativeLayout.class);
    target.layoutBank = Utils.findRequiredViewAsType(source, R.id.layout_bank, "field 'layoutBank'", RelativeLayout.class);
    target.layoutSmartluy = Utils.findRequiredViewAsType(source, R.id.layout_smartluy, "field 'layoutSmartluy'", RelativeLayout.class);
    target.grdVChannels = Utils.findRequiredViewAsType(source, R.id.grdV_Channels, "field 'grdVChannels'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardsActivity target = this.target;
    // A second call to unbind fails here instead of clearing fields on an activity the binding no
    // longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields makes any later unbind hit the check
    // above.
    this.target = null;

    // Every field assigned in the constructor is nulled here. A view added there needs a matching
    // line here.
    target.imgVRank = null;
    target.txtVWageDrawing = null;
    target.icRewardSmartluy = null;
    target.wageTitle = null;
    target.txtVHistoryTotal = null;
    target.txtVWageNotActivated = null;
    target.layoutNotActivated = null;
    target.txtVWageTotal = null;
    target.layoutStickyNav = null;
    target.layoutWage = null;
    target.pullToRefreshScrollView = null;
    target.txtVHelp = null;
    target.txtVCanWithDraw = null;
    target.layoutZhiFuBao = null;
    target.layoutBank = null;
    target.layoutSmartluy = null;
    target.grdVChannels = null;
  }
}
