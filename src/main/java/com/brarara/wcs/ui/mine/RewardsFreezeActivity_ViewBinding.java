/*
 * Binds RewardsFreezeActivity's view fields to views found by id in a source view, and loads its
 * two drawable fields from resources through the source view's context. The one-argument
 * constructor uses the activity's window decor view as source, so binding must run after
 * setContentView. unbind() nulls the twelve view fields and throws on a repeat call. The drawable
 * fields keep their values.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class RewardsFreezeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private RewardsFreezeActivity target;

  @UiThread
  public RewardsFreezeActivity_ViewBinding(RewardsFreezeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardsFreezeActivity_ViewBinding(RewardsFreezeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another class, and the quoted name
    // appears in the error. Note that lstVDetail is bound to the id lstV_income.
    target.txtVFreezeAmount = Utils.findRequiredViewAsType(source, R.id.text_view_freeze_amount, "field 'txtVFreezeAmount'", TextView.class);
    target.txtVUnfreezeAmount = Utils.findRequiredViewAsType(source, R.id.text_view_unfreeze_amount, "field 'txtVUnfreezeAmount'", TextView.class);
    target.txtVRejectAmount = Utils.findRequiredViewAsType(source, R.id.text_view_reject_amount, "field 'txtVRejectAmount'", TextView.class);
    target.txtVFreezeNum = Utils.findRequiredViewAsType(source, R.id.text_view_freeze_num, "field 'txtVFreezeNum'", TextView.class);
    target.txtVUnfreezeNum = Utils.findRequiredViewAsType(source, R.id.text_view_unfreeze_num, "field 'txtVUnfreezeNum'", TextView.class);
    target.txtVRejectNum = Utils.findRequiredViewAsType(source, R.id.text_view_reject_num, "field 'txtVRejectNum'", TextView.class);
    target.lstVDetail = Utils.findRequiredViewAsType(source, R.id.lstV_income, "field 'lstVDetail'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    target.layout_nav_freezing = Utils.findRequiredViewAsType(source, R.id.layout_nav_freezing, "field 'layout_nav_freezing'", LinearLayout.class);
    target.layout_nav_thawed = Utils.findRequiredViewAsType(source, R.id.layout_nav_thawed, "field 'layout_nav_thawed'", LinearLayout.class);
    target.layout_nav_rejected = Utils.findRequiredViewAsType(source, R.id.layout_nav_rejected, "field 'layout_nav_rejected'", LinearLayout.class);

    // The drawables are resolved through the source view's context rather than found in the view
    // tree, so they need no ids in the layout.
    Context context = source.getContext();
    target.drawableUnSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_unselected);
    target.drawableSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_selected);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardsFreezeActivity target = this.target;
    // A repeat unbind fails here, because the reference was already dropped by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared here. A view added to the constructor needs a matching
    // line.
    target.txtVFreezeAmount = null;
    target.txtVUnfreezeAmount = null;
    target.txtVRejectAmount = null;
    target.txtVFreezeNum = null;
    target.txtVUnfreezeNum = null;
    target.txtVRejectNum = null;
    target.lstVDetail = null;
    target.layoutData = null;
    target.layout_nav = null;
    target.layout_nav_freezing = null;
    target.layout_nav_thawed = null;
    target.layout_nav_rejected = null;
  }
}
