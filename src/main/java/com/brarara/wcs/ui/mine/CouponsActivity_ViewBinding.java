/*
 * Binds CouponsActivity's coupon list, data container, history button and button layout by id,
 * searching the window decor view unless another root is given. Every lookup is required, so a
 * missing id or a wrong view type throws through ButterKnife's Utils. unbind() clears the four
 * fields and the target; a second call throws IllegalStateException.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class CouponsActivity_ViewBinding implements Unbinder {
  private CouponsActivity target;

  @UiThread
  public CouponsActivity_ViewBinding(CouponsActivity target) {
    // Content views exist only after setContentView, so this must run after the layout is set, as
    // onCreateHandledException does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CouponsActivity_ViewBinding(CouponsActivity target, View source) {
    this.target = target;

    target.lv_couPons = Utils.findRequiredViewAsType(source, R.id.lv_couPons, "field 'lv_couPons'", PullToRefreshListView.class);
    target.layout_data = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layout_data'", FrameLayout.class);
    target.btn_historyCoupons = Utils.findRequiredViewAsType(source, R.id.btn_historyCoupons, "field 'btn_historyCoupons'", Button.class);
    target.layout_btn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layout_btn'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_couPons = null;
    target.layout_data = null;
    target.btn_historyCoupons = null;
    target.layout_btn = null;
  }
}
