/*
 * Binds twenty-two views of a FaceVerificationActivity layout into its fields and loads one string
 * array and one string from resources. The one-argument constructor searches the window decor
 * view, while the two-argument one searches the root it is given. unbind works once only: it
 * clears its target first, so a repeat call throws, and it then nulls all twenty-two view fields
 * but not the two resource fields.
 */
package com.brarara.wcs.ui.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class FaceVerificationActivity_ViewBinding implements Unbinder {
  private FaceVerificationActivity target;

  @UiThread
  public FaceVerificationActivity_ViewBinding(FaceVerificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceVerificationActivity_ViewBinding(FaceVerificationActivity target, View source) {
    this.target = target;

    // Each lookup checks both presence and type, so a missing id or a view of another class throws
    // with the field's name, such as 'faceClick'.
    target.faceClick = Utils.findRequiredViewAsType(source, R.id.faceClick, "field 'faceClick'", Button.class);
    // Several fields bind to ids with different names, such as tvPolicyClick to
    // user_agreement_privacy_tv and codeTextView to textView_code1, so layout changes must follow
    // the ids rather than the field names.
    target.tvPolicyClick = Utils.findRequiredViewAsType(source, R.id.user_agreement_privacy_tv, "field 'tvPolicyClick'", TextView.class);
    target.layoutCellphone = Utils.findRequiredViewAsType(source, R.id.layout_cellphone, "field 'layoutCellphone'", LinearLayout.class);
    target.layoutPhoto = Utils.findRequiredViewAsType(source, R.id.layout_photo, "field 'layoutPhoto'", LinearLayout.class);
    target.layoutModifyPwd = Utils.findRequiredViewAsType(source, R.id.layout_modifyPwd, "field 'layoutModifyPwd'", LinearLayout.class);
    target.codeLayout1 = Utils.findRequiredViewAsType(source, R.id.layout_countrycode1, "field 'codeLayout1'", LinearLayout.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code1, "field 'codeTextView'", TextView.class);
    target.flagImageView1 = Utils.findRequiredViewAsType(source, R.id.imageView_flag1, "field 'flagImageView1'", ImageView.class);
    target.mobileEdit1 = Utils.findRequiredViewAsType(source, R.id.et_mobile1, "field 'mobileEdit1'", CleanEditText.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'nextButton'", Button.class);
    target.logoutButton = Utils.findRequiredViewAsType(source, R.id.btn_loginOut, "field 'logoutButton'", Button.class);
    target.logoutButton1 = Utils.findRequiredViewAsType(source, R.id.btn_loginOut1, "field 'logoutButton1'", Button.class);
    target.hintTextView1 = Utils.findRequiredViewAsType(source, R.id.textView_hint1, "field 'hintTextView1'", TextView.class);
    target.accountTextView = Utils.findRequiredViewAsType(source, R.id.txt_account, "field 'accountTextView'", TextView.class);
    target.verifyButton = Utils.findRequiredViewAsType(source, R.id.button_get_verify, "field 'verifyButton'", Button.class);
    target.verifyCodeEdit1 = Utils.findRequiredViewAsType(source, R.id.et_verifycode1, "field 'verifyCodeEdit1'", CleanEditText.class);
    target.edtPsw = Utils.findRequiredViewAsType(source, R.id.edittext_old_psw, "field 'edtPsw'", CleanEditText.class);
    target.edtNewPsw = Utils.findRequiredViewAsType(source, R.id.edittext_new_psw, "field 'edtNewPsw'", CleanEditText.class);
    target.edtPswEnsure = Utils.findRequiredViewAsType(source, R.id.edittext_psw_ensure, "field 'edtPswEnsure'", CleanEditText.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    target.layoutOld = Utils.findRequiredViewAsType(source, R.id.layout_old, "field 'layoutOld'", LinearLayout.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'saveButton'", Button.class);

    // Resources come from the source view's context, which under the one-argument constructor is
    // the activity's own window.
    Context context = source.getContext();
    Resources res = context.getResources();
    // These resource values are read once at bind time and are not refreshed later.
    target.selectPicArr = res.getStringArray(R.array.userinfo_getHeadImg);
    target.selectPic = res.getString(R.string.userinfo_selectPic);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceVerificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are nulled; selectPicArr and selectPic keep their values after unbind.
    target.faceClick = null;
    target.tvPolicyClick = null;
    target.layoutCellphone = null;
    target.layoutPhoto = null;
    target.layoutModifyPwd = null;
    target.codeLayout1 = null;
    target.codeTextView = null;
    target.flagImageView1 = null;
    target.mobileEdit1 = null;
    target.nextButton = null;
    target.logoutButton = null;
    target.logoutButton1 = null;
    target.hintTextView1 = null;
    target.accountTextView = null;
    target.verifyButton = null;
    target.verifyCodeEdit1 = null;
    target.edtPsw = null;
    target.edtNewPsw = null;
    target.edtPswEnsure = null;
    target.textViewHint = null;
    target.layoutOld = null;
    target.saveButton = null;
  }
}
