/*
 * Connects ActivityAfterThirdPartLogin's view fields to views in a layout, and clears them again.
 * The one-argument constructor searches the activity's decor view; the two-argument one searches
 * any root it is given. Each lookup uses a resource id and passes the field's description for
 * error messages, and findRequiredViewAsType fails when a view is absent or of the wrong type.
 * unbind nulls the stored target and every field it set, and it may run only once per binding.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class ActivityAfterThirdPartLogin_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks a binding that has already been cleared.
   */
  private ActivityAfterThirdPartLogin target;

  @UiThread
  public ActivityAfterThirdPartLogin_ViewBinding(ActivityAfterThirdPartLogin target) {
    // The decor view is the window's root, so every id in the content layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAfterThirdPartLogin_ViewBinding(ActivityAfterThirdPartLogin target, View source) {
    this.target = target;

    // Each id here must match the @BindView id on the same field; a new bound field needs a line
    // here and a matching null assignment in unbind.
    target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.textView_phone_login, "field 'phoneTextView'", TextView.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.textView_username_login, "field 'usernameTextView'", TextView.class);
    target.textViewPhoneLine = Utils.findRequiredViewAsType(source, R.id.textView_phone_line, "field 'textViewPhoneLine'", TextView.class);
    target.textViewUsernameLine = Utils.findRequiredViewAsType(source, R.id.textView_username_line, "field 'textViewUsernameLine'", TextView.class);
    target.layoutPhone = Utils.findRequiredViewAsType(source, R.id.layout_phone, "field 'layoutPhone'", LinearLayout.class);
    target.layoutUsername = Utils.findRequiredViewAsType(source, R.id.layout_username, "field 'layoutUsername'", LinearLayout.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'layoutBottom'", LinearLayout.class);
    target.layoutQuestion = Utils.findRequiredViewAsType(source, R.id.layout_question, "field 'layoutQuestion'", RelativeLayout.class);
    target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code, "field 'codeTextView'", TextView.class);
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.editText_phone, "field 'editTextPhone'", CleanEditText.class);
    target.editTextPhonePassword = Utils.findRequiredViewAsType(source, R.id.editText_phone_password, "field 'editTextPhonePassword'", CleanEditText.class);
    target.editTextUsername = Utils.findRequiredViewAsType(source, R.id.editText_username, "field 'editTextUsername'", CleanEditText.class);
    target.editTextUsernamePassword = Utils.findRequiredViewAsType(source, R.id.editText_username_password, "field 'editTextUsernamePassword'", CleanEditText.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    target.btnBindAndLogin = Utils.findRequiredViewAsType(source, R.id.loginBtn, "field 'btnBindAndLogin'", Button.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'layoutCode'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAfterThirdPartLogin target = this.target;
    // A second unbind throws instead of doing nothing, so callers must unbind once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference to the activity is dropped before the fields are nulled, which leaves the
    // binding with nothing to act on afterwards.
    this.target = null;

    target.phoneTextView = null;
    target.usernameTextView = null;
    target.textViewPhoneLine = null;
    target.textViewUsernameLine = null;
    target.layoutPhone = null;
    target.layoutUsername = null;
    target.layoutBottom = null;
    target.layoutQuestion = null;
    target.flagImageView = null;
    target.codeTextView = null;
    target.editTextPhone = null;
    target.editTextPhonePassword = null;
    target.editTextUsername = null;
    target.editTextUsernamePassword = null;
    target.textViewHint = null;
    target.btnBindAndLogin = null;
    target.layoutCode = null;
  }
}
