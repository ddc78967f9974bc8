/*
 * Binds the activity's eight annotated view fields by id from a root view, and clears them again
 * on unbind.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class LiteCellPhoneCodeActivity_ViewBinding implements Unbinder {
  private LiteCellPhoneCodeActivity target;

  @UiThread
  public LiteCellPhoneCodeActivity_ViewBinding(LiteCellPhoneCodeActivity target) {
    // With no root given, the window's decor view is used, so every bound id must be in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiteCellPhoneCodeActivity_ViewBinding(LiteCellPhoneCodeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type; the quoted
    // text names the field in that error.
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", CleanEditText.class);
    target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
    target.etVerifycode = Utils.findRequiredViewAsType(source, R.id.et_verifycode, "field 'etVerifycode'", CleanEditText.class);
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", Button.class);
    target.layoutCheck = Utils.findRequiredViewAsType(source, R.id.layout_check, "field 'layoutCheck'", LinearLayout.class);
    target.btnModify = Utils.findRequiredViewAsType(source, R.id.btn_modify, "field 'btnModify'", Button.class);
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'hintTextView'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", CleanEditText.class);
  }

  /**
   * A second call throws, because the target reference is cleared before the fields are nulled.
   */
  @Override
  @CallSuper
  public void unbind() {
    LiteCellPhoneCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMobile = null;
    target.btnGetVerify = null;
    target.etVerifycode = null;
    target.btnCheck = null;
    target.layoutCheck = null;
    target.btnModify = null;
    target.hintTextView = null;
    target.etPassword = null;
  }
}
