/*
 * Binds PaymentActivity's nine view fields by resource id and clears them again on unbind. The
 * one-argument constructor looks the views up under the activity window's decor view. The
 * two-argument one does the same lookups under any given root. unbind works once: a second call
 * finds target null and throws IllegalStateException.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class PaymentActivity_ViewBinding implements Unbinder {
  private PaymentActivity target;

  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity target, View source) {
    this.target = target;

    // Each lookup passes a description naming the field, which ButterKnife uses in its error when
    // the view is missing or has another type.
    target.edt_alipay_username = Utils.findRequiredViewAsType(source, R.id.edt_alipay_username, "field 'edt_alipay_username'", EditText.class);
    target.edt_alipayRealName = Utils.findRequiredViewAsType(source, R.id.edt_alipayRealName, "field 'edt_alipayRealName'", EditText.class);
    target.edt_identityCard = Utils.findRequiredViewAsType(source, R.id.edt_identity_card, "field 'edt_identityCard'", EditText.class);
    target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
    target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_code, "field 'layoutCode'", LinearLayout.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    target.textV2 = Utils.findRequiredViewAsType(source, R.id.textV2, "field 'textV2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so any later unbind fails at once; nulling each field then drops the
    // activity's references to its views.
    this.target = null;

    target.edt_alipay_username = null;
    target.edt_alipayRealName = null;
    target.edt_identityCard = null;
    target.edtCode = null;
    target.btnGetVerify = null;
    target.btnSave = null;
    target.layoutCode = null;
    target.textViewHint = null;
    target.textV2 = null;
  }
}
