/*
 * Wires the login screen's views into LoginActivity's fields and later releases them. The
 * constructor looks up each id under the source view and stores the view in the matching field of
 * the target. Unbind nulls those same fields and forgets the target, so the activity stops holding
 * its view hierarchy. Both steps run on the UI thread. Each of the 32 fields set in the
 * constructor is cleared in unbind, so a field added to one list must also be added to the other.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; it is set to null after unbind, which is how a repeated
   * unbind is detected.
   */
  private LoginActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups fail.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. If the id is absent under source, or the view is not of the given
   * class, ButterKnife throws an IllegalStateException whose message names the field from the
   * quoted description.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Both slidingdrawer and slidingdrawer_en are required, so the inflated layout must contain
    // both drawers.
    target.slidingdrawer = Utils.findRequiredViewAsType(source, R.id.slidingdrawer, "field 'slidingdrawer'", SlidingDrawer.class);
    target.slidingDrawerEn = Utils.findRequiredViewAsType(source, R.id.slidingdrawer_en, "field 'slidingDrawerEn'", SlidingDrawer.class);
    target.ibLoginWithQQ = Utils.findRequiredViewAsType(source, R.id.ib_share2qq, "field 'ibLoginWithQQ'", ImageView.class);
    target.ibLoginWithQQWeibo = Utils.findRequiredViewAsType(source, R.id.ib_share2qqweibo, "field 'ibLoginWithQQWeibo'", ImageView.class);
    target.ibLoginWithRenRen = Utils.findRequiredViewAsType(source, R.id.ib_share2renren, "field 'ibLoginWithRenRen'", ImageView.class);
    target.ibLoginWithSinaWB = Utils.findRequiredViewAsType(source, R.id.ib_share2sinawb, "field 'ibLoginWithSinaWB'", ImageView.class);
    target.ibLoginWithWeChat = Utils.findRequiredViewAsType(source, R.id.ib_loginWeChat, "field 'ibLoginWithWeChat'", ImageView.class);
    // The plain WeChat button is fetched as an ImageView, but this one and the Facebook, Twitter
    // and Google buttons are fetched as ImageButton, so the layout must declare these ids as
    // ImageButton or a subclass.
    target.ibLoginWithWeChatEn = Utils.findRequiredViewAsType(source, R.id.ib_loginWeChat_en, "field 'ibLoginWithWeChatEn'", ImageButton.class);
    target.ibLoginWithFacebook = Utils.findRequiredViewAsType(source, R.id.ib_share2facebook, "field 'ibLoginWithFacebook'", ImageButton.class);
    target.ibLoginWithTwitter = Utils.findRequiredViewAsType(source, R.id.ib_share2twitter, "field 'ibLoginWithTwitter'", ImageButton.class);
    target.ibLoginWithGoogle = Utils.findRequiredViewAsType(source, R.id.ib_share2google, "field 'ibLoginWithGoogle'", ImageButton.class);
    target.loginProblem = Utils.findRequiredViewAsType(source, R.id.login_problem, "field 'loginProblem'", TextView.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.loginBtn, "field 'loginBtn'", Button.class);
    target.quickLoginBtn = Utils.findRequiredViewAsType(source, R.id.quickLoginBtn, "field 'quickLoginBtn'", Button.class);
    target.resetPasswordText = Utils.findRequiredViewAsType(source, R.id.resetPasswordText, "field 'resetPasswordText'", TextView.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    target.textViewPhoneLogin = Utils.findRequiredViewAsType(source, R.id.textView_phone_login, "field 'textViewPhoneLogin'", TextView.class);
    target.textViewPhoneLine = Utils.findRequiredViewAsType(source, R.id.textView_phone_line, "field 'textViewPhoneLine'", TextView.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code, "field 'codeTextView'", TextView.class);
    target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
    // The phone and password inputs are requested as the app's own CleanEditText widget, so the
    // layout must use that class for these ids.
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.editText_phone, "field 'editTextPhone'", CleanEditText.class);
    target.editTextPhonePassword = Utils.findRequiredViewAsType(source, R.id.editText_phone_password, "field 'editTextPhonePassword'", CleanEditText.class);
    target.layoutPhone = Utils.findRequiredViewAsType(source, R.id.layout_phone, "field 'layoutPhone'", LinearLayout.class);
    target.textViewUsernameLogin = Utils.findRequiredViewAsType(source, R.id.textView_username_login, "field 'textViewUsernameLogin'", TextView.class);
    target.textViewUsernameLine = Utils.findRequiredViewAsType(source, R.id.textView_username_line, "field 'textViewUsernameLine'", TextView.class);
    target.editTextUsername = Utils.findRequiredViewAsType(source, R.id.editText_username, "field 'editTextUsername'", CleanEditText.class);
    target.editTextUsernamePassword = Utils.findRequiredViewAsType(source, R.id.editText_username_password, "field 'editTextUsernamePassword'", CleanEditText.class);
    target.layoutUsername = Utils.findRequiredViewAsType(source, R.id.layout_username, "field 'layoutUsername'", LinearLayout.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'layoutCode'", LinearLayout.class);
    target.cbRegAgree = Utils.findRequiredViewAsType(source, R.id.user_agreement_agree_box, "field 'cbRegAgree'", CheckBox.class);
    target.tvAgreementClick = Utils.findRequiredViewAsType(source, R.id.user_agreement_user_tv, "field 'tvAgreementClick'", TextView.class);
    target.tvPolicyClick = Utils.findRequiredViewAsType(source, R.id.user_agreement_privacy_tv, "field 'tvPolicyClick'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Guards against a second unbind: the target is cleared just below, so a repeat call finds
    // null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled; the local copy keeps the activity
    // reachable for the clearing steps.
    this.target = null;

    // Nulling each view field lets the view hierarchy be collected even if the activity object
    // outlives it.
    target.slidingdrawer = null;
    target.slidingDrawerEn = null;
    target.ibLoginWithQQ = null;
    target.ibLoginWithQQWeibo = null;
    target.ibLoginWithRenRen = null;
    target.ibLoginWithSinaWB = null;
    target.ibLoginWithWeChat = null;
    target.ibLoginWithWeChatEn = null;
    target.ibLoginWithFacebook = null;
    target.ibLoginWithTwitter = null;
    target.ibLoginWithGoogle = null;
    target.loginProblem = null;
    target.loginBtn = null;
    target.quickLoginBtn = null;
    target.resetPasswordText = null;
    target.textViewHint = null;
    target.textViewPhoneLogin = null;
    target.textViewPhoneLine = null;
    target.codeTextView = null;
    target.flagImageView = null;
    target.editTextPhone = null;
    target.editTextPhonePassword = null;
    target.layoutPhone = null;
    target.textViewUsernameLogin = null;
    target.textViewUsernameLine = null;
    target.editTextUsername = null;
    target.editTextUsernamePassword = null;
    target.layoutUsername = null;
    target.layoutCode = null;
    target.cbRegAgree = null;
    target.tvAgreementClick = null;
    target.tvPolicyClick = null;
  }
}
