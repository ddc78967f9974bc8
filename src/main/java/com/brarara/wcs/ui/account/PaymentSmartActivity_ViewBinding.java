/*
 * Binds the payment form's views from the inflated layout into fields of PaymentSmartActivity and
 * later clears them. Construction looks up thirteen views by id and stores each one in the
 * activity. unbind reverses that by nulling the same thirteen fields, and it may run only once per
 * instance.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class PaymentSmartActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private PaymentSmartActivity target;

  @UiThread
  public PaymentSmartActivity_ViewBinding(PaymentSmartActivity target) {
    // Uses the window's decor view as the search root, so the activity must already have called
    // setContentView or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentSmartActivity_ViewBinding(PaymentSmartActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing from
    // the layout or the view is not the requested class. Ids and field names differ, e.g.
    // edt_smart_ic feeds edt_smartIcnumber.
    target.edt_smartIcnumber = Utils.findRequiredViewAsType(source, R.id.edt_smart_ic, "field 'edt_smartIcnumber'", EditText.class);
    target.edt_alipayRealName = Utils.findRequiredViewAsType(source, R.id.edt_alipayRealName, "field 'edt_alipayRealName'", EditText.class);
    target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
    target.edtSmartAccount = Utils.findRequiredViewAsType(source, R.id.edt_smart_account, "field 'edtSmartAccount'", EditText.class);
    target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_code, "field 'layoutCode'", LinearLayout.class);
    target.layoutSaveInfo = Utils.findRequiredViewAsType(source, R.id.layout_save_info, "field 'layoutSaveInfo'", RelativeLayout.class);
    target.layoutEditInfo = Utils.findRequiredViewAsType(source, R.id.layout_edit_info, "field 'layoutEditInfo'", RelativeLayout.class);
    target.textView_selectBank = Utils.findRequiredViewAsType(source, R.id.textView_select_smartbank, "field 'textView_selectBank'", TextView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.textView_name, "field 'textViewName'", TextView.class);
    target.textViewIcnum = Utils.findRequiredViewAsType(source, R.id.textView_icnum, "field 'textViewIcnum'", TextView.class);
    target.textViewBankcode = Utils.findRequiredViewAsType(source, R.id.textView_bankcode, "field 'textViewBankcode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentSmartActivity target = this.target;
    // Because this.target is cleared before the fields are reset, a repeated unbind reaches this
    // throw instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views so they are not held beyond the layout's
    // lifetime.
    target.edt_smartIcnumber = null;
    target.edt_alipayRealName = null;
    target.edtCode = null;
    target.edtSmartAccount = null;
    target.btnGetVerify = null;
    target.btnSave = null;
    target.layoutCode = null;
    target.layoutSaveInfo = null;
    target.layoutEditInfo = null;
    target.textView_selectBank = null;
    target.textViewName = null;
    target.textViewIcnum = null;
    target.textViewBankcode = null;
  }
}
