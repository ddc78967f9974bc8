/*
 * Binds and releases the five login-screen views of LiteLoginActivity. The constructor looks up
 * each id under the given root view and writes the cast result into the activity's public field.
 * unbind clears those fields and the stored activity reference.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class LiteLoginActivity_ViewBinding implements Unbinder {
  private LiteLoginActivity activity;

  @UiThread
  public LiteLoginActivity_ViewBinding(LiteLoginActivity activity) {
    // With no root given, the window's decor view is searched, so the content view must already be
    // set.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public LiteLoginActivity_ViewBinding(LiteLoginActivity activity, View view) {
    this.activity = activity;

    activity.userNameEditText = Utils.findRequiredViewAsType(view, R.id.edit_text_user_name, "field 'userNameEditText'", CleanEditText.class);
    activity.passwordEditText = Utils.findRequiredViewAsType(view, R.id.edit_text_password, "field 'passwordEditText'", CleanEditText.class);
    activity.submitButton = Utils.findRequiredViewAsType(view, R.id.button_submit, "field 'submitButton'", Button.class);
    activity.textViewContact = Utils.findRequiredViewAsType(view, R.id.textView_contcat, "field 'textViewContact'", TextView.class);
    activity.submitCodeButton = Utils.findRequiredViewAsType(view, R.id.button_code_submit, "field 'submitCodeButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiteLoginActivity target = activity;
    // A second unbind finds activity already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.userNameEditText = null;
    target.passwordEditText = null;
    target.submitButton = null;
    target.textViewContact = null;
    target.submitCodeButton = null;
  }
}
