/*
 * Connects NotificationActivity's push-setting toggles and label TextViews to views in its layout
 * and later releases them. Construction fills nine fields by id under one root view. unbind nulls
 * the same nine and forgets the activity, after which another unbind throws.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class NotificationActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind reads it and clears it first.
   */
  private NotificationActivity target;

  /**
   * Passes the decor view as root, which holds the content view once setContentView has run.
   */
  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target, View source) {
    this.target = target;

    // A missing id, or a view here that is not a TextView, throws IllegalStateException and leaves
    // the later fields unassigned.
    target.textViewSettingNotice = Utils.findRequiredViewAsType(source, R.id.txtV_setting_device_push, "field 'textViewSettingNotice'", TextView.class);
    target.txtV_footmark = Utils.findRequiredViewAsType(source, R.id.txtV_footmark, "field 'txtV_footmark'", TextView.class);
    // toggBtnDevicePush and toggBtnApprovePush are bound to two distinct ids. Both must exist in
    // the layout as ToggleButtons.
    target.toggBtnDevicePush = Utils.findRequiredViewAsType(source, R.id.togglebtn_approve_push1, "field 'toggBtnDevicePush'", ToggleButton.class);
    target.toggBtnApprovePush = Utils.findRequiredViewAsType(source, R.id.togglebtn_approve_push, "field 'toggBtnApprovePush'", ToggleButton.class);
    // The remaining toggles each map to their own togglebtn_*_push id, and each of them is
    // required to be a ToggleButton.
    target.toggBtnReworkPush = Utils.findRequiredViewAsType(source, R.id.togglebtn_rework_push, "field 'toggBtnReworkPush'", ToggleButton.class);
    target.toggBtnSettlePush = Utils.findRequiredViewAsType(source, R.id.togglebtn_settle_push, "field 'toggBtnSettlePush'", ToggleButton.class);
    target.toggBtnFreezePush = Utils.findRequiredViewAsType(source, R.id.togglebtn_freeze_push, "field 'toggBtnFreezePush'", ToggleButton.class);
    target.toggBtnPaymentPush = Utils.findRequiredViewAsType(source, R.id.togglebtn_payment_push, "field 'toggBtnPaymentPush'", ToggleButton.class);
    target.textViewSettingApprove = Utils.findRequiredViewAsType(source, R.id.txtV_setting_approve_push, "field 'textViewSettingApprove'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationActivity target = this.target;
    // Rejects a repeated call, because this.target is cleared on the first pass right below,
    // before any field is reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewSettingNotice = null;
    target.txtV_footmark = null;
    target.toggBtnDevicePush = null;
    target.toggBtnApprovePush = null;
    target.toggBtnReworkPush = null;
    target.toggBtnSettlePush = null;
    target.toggBtnFreezePush = null;
    target.toggBtnPaymentPush = null;
    target.textViewSettingApprove = null;
  }
}
