/*
 * Binds LogoutActivity's cancel button, agreement text and checkbox from the source view; each
 * lookup throws if its id is missing or the view has another type. Unbind nulls all three fields
 * and the target, and a second unbind throws. The one-argument form searches the window decor
 * view, so the content view must already be set.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class LogoutActivity_ViewBinding implements Unbinder {
  private LogoutActivity target;

  @UiThread
  public LogoutActivity_ViewBinding(LogoutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogoutActivity_ViewBinding(LogoutActivity target, View source) {
    this.target = target;

    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout_account, "field 'btnLogout'", Button.class);
    target.userAgreementLogoutTv = Utils.findRequiredViewAsType(source, R.id.user_agreement_logout_tv, "field 'userAgreementLogoutTv'", TextView.class);
    target.checkboxCancleCustomer = Utils.findRequiredViewAsType(source, R.id.checkbox_cancle_customer, "field 'checkboxCancleCustomer'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogout = null;
    target.userAgreementLogoutTv = null;
    target.checkboxCancleCustomer = null;
  }
}
