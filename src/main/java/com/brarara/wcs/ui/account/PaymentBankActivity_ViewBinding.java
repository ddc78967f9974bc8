/*
 * Binds the views of PaymentBankActivity by looking each one up by resource id, casting it to the
 * field's type and storing it in the activity's field; unbind() later clears those same fields.
 * The one-argument constructor uses the window's decor view as the root for the lookups, so the
 * activity's content view must already be set when it is called. A view that is missing or of the
 * wrong type makes findRequiredViewAsType throw, using the quoted field description in its
 * message.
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

public class PaymentBankActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind() sets it to null and uses that to detect a
   * second call.
   */
  private PaymentBankActivity target;

  @UiThread
  public PaymentBankActivity_ViewBinding(PaymentBankActivity target) {
    // The decor view contains the whole window, so any id in the inflated content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentBankActivity_ViewBinding(PaymentBankActivity target, View source) {
    this.target = target;

    // Each lookup searches the given source view, which is the decor view when the one-argument
    // constructor is used.
    target.edt_alipayIcnumber = Utils.findRequiredViewAsType(source, R.id.edt_alipay_icnumber, "field 'edt_alipayIcnumber'", EditText.class);
    target.edt_alipayRealName = Utils.findRequiredViewAsType(source, R.id.edt_alipayRealName, "field 'edt_alipayRealName'", EditText.class);
    target.edtBankCode = Utils.findRequiredViewAsType(source, R.id.edt_bank_number, "field 'edtBankCode'", EditText.class);
    target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
    target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_code, "field 'layoutCode'", LinearLayout.class);
    target.layoutSelectbank = Utils.findRequiredViewAsType(source, R.id.layout_selectbank, "field 'layoutSelectbank'", RelativeLayout.class);
    target.layoutSaveInfo = Utils.findRequiredViewAsType(source, R.id.layout_save_info, "field 'layoutSaveInfo'", RelativeLayout.class);
    target.layoutEditInfo = Utils.findRequiredViewAsType(source, R.id.layout_edit_info, "field 'layoutEditInfo'", RelativeLayout.class);
    target.textView_selectBank = Utils.findRequiredViewAsType(source, R.id.textView_select_bank, "field 'textView_selectBank'", TextView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.textView_name, "field 'textViewName'", TextView.class);
    target.textViewIcnum = Utils.findRequiredViewAsType(source, R.id.textView_icnum, "field 'textViewIcnum'", TextView.class);
    target.textViewBankname = Utils.findRequiredViewAsType(source, R.id.textView_bankname, "field 'textViewBankname'", TextView.class);
    target.textViewBankcode = Utils.findRequiredViewAsType(source, R.id.textView_bankcode, "field 'textViewBankcode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentBankActivity target = this.target;
    // A second unbind() fails here instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind() throws even if
    // field clearing is interrupted.
    this.target = null;

    // Clearing each field releases the activity's references to the views.
    target.edt_alipayIcnumber = null;
    target.edt_alipayRealName = null;
    target.edtBankCode = null;
    target.edtCode = null;
    target.btnGetVerify = null;
    target.btnSave = null;
    target.layoutCode = null;
    target.layoutSelectbank = null;
    target.layoutSaveInfo = null;
    target.layoutEditInfo = null;
    target.textView_selectBank = null;
    target.textViewName = null;
    target.textViewIcnum = null;
    target.textViewBankname = null;
    target.textViewBankcode = null;
  }
}
