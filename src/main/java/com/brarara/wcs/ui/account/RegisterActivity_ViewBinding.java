/*
 * Connects RegisterActivity to twenty-three views of its registration layout. The constructor
 * finds each view by id, casts it to the field's declared type and assigns it, and unbind nulls
 * the same fields. The activity needs its layout set before construction, and unbind must not be
 * called a second time.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is the guard against double unbinding.
   */
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches the whole window's decor view, so this works only after the activity's content view
    // is inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // A failed lookup throws with the quoted field name in its message, so a renamed or removed
    // layout id shows up at binding time instead of as a later NullPointerException on use.
    target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code1, "field 'codeTextView'", TextView.class);
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'hintTextView'", TextView.class);
    target.verifyButton = Utils.findRequiredViewAsType(source, R.id.button_get_verify, "field 'verifyButton'", Button.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'nextButton'", Button.class);
    // The four input fields bind as CleanEditText, so a layout declaring a plain EditText under
    // these ids would fail the type check here.
    target.mobileEdit = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileEdit'", CleanEditText.class);
    target.verifyCodeEdit = Utils.findRequiredViewAsType(source, R.id.et_verifycode, "field 'verifyCodeEdit'", CleanEditText.class);
    target.inviteCodeEdit = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'inviteCodeEdit'", CleanEditText.class);
    target.pwdEditText = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'pwdEditText'", CleanEditText.class);
    target.pwdToggleBtn = Utils.findRequiredViewAsType(source, R.id.toggleBtn_psw, "field 'pwdToggleBtn'", ToggleButton.class);
    target.pwdHintTextView = Utils.findRequiredViewAsType(source, R.id.textView_hint_pwd, "field 'pwdHintTextView'", TextView.class);
    target.regButton = Utils.findRequiredViewAsType(source, R.id.btn_reg, "field 'regButton'", Button.class);
    target.cbRegAgree = Utils.findRequiredViewAsType(source, R.id.cb_reg_agree, "field 'cbRegAgree'", CheckBox.class);
    target.tvAgreementClick = Utils.findRequiredViewAsType(source, R.id.tv_agreement_click, "field 'tvAgreementClick'", TextView.class);
    target.tvPolicyClick = Utils.findRequiredViewAsType(source, R.id.tv_policy_click, "field 'tvPolicyClick'", TextView.class);
    target.tvAgreementAnd = Utils.findRequiredViewAsType(source, R.id.tv_agreement_and, "field 'tvAgreementAnd'", TextView.class);
    target.checkBoxLogin = Utils.findRequiredViewAsType(source, R.id.checkBox_login, "field 'checkBoxLogin'", CheckBox.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    // Field names follow the Java side while ids follow the layout, e.g. textView_code1 goes to
    // codeTextView and tv_bind_wcs to bindTextView, so renaming either side requires changing the
    // matching line.
    target.bindTextView = Utils.findRequiredViewAsType(source, R.id.tv_bind_wcs, "field 'bindTextView'", TextView.class);
    target.nextLayout = Utils.findRequiredViewAsType(source, R.id.layout_next, "field 'nextLayout'", LinearLayout.class);
    target.pwdLayout = Utils.findRequiredViewAsType(source, R.id.layout_pwd, "field 'pwdLayout'", LinearLayout.class);
    target.codeLayout = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'codeLayout'", LinearLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView_piccode, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Reading the target into a local and nulling the field before resetting the views makes any
    // later unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resets every bound field so the activity no longer references views of a torn-down layout.
    target.flagImageView = null;
    target.codeTextView = null;
    target.hintTextView = null;
    target.verifyButton = null;
    target.nextButton = null;
    target.mobileEdit = null;
    target.verifyCodeEdit = null;
    target.inviteCodeEdit = null;
    target.pwdEditText = null;
    target.pwdToggleBtn = null;
    target.pwdHintTextView = null;
    target.regButton = null;
    target.cbRegAgree = null;
    target.tvAgreementClick = null;
    target.tvPolicyClick = null;
    target.tvAgreementAnd = null;
    target.checkBoxLogin = null;
    target.text1 = null;
    target.bindTextView = null;
    target.nextLayout = null;
    target.pwdLayout = null;
    target.codeLayout = null;
    target.imageView = null;
  }
}
