/*
 * Binds the password screen's views into an UpdatePasswordActivity's fields and clears them on
 * unbind. The two-argument constructor finds each view by id under a given root. The one-argument
 * form uses the window's decor view as that root. Unbind sets all five fields back to null and
 * works once per binding.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class UpdatePasswordActivity_ViewBinding implements Unbinder {
  private UpdatePasswordActivity target;

  @UiThread
  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is of another type; the quoted name
    // labels the field in that error.
    target.edtPsw = Utils.findRequiredViewAsType(source, R.id.edittext_old_psw, "field 'edtPsw'", CleanEditText.class);
    target.edtNewPsw = Utils.findRequiredViewAsType(source, R.id.edittext_new_psw, "field 'edtNewPsw'", CleanEditText.class);
    target.edtPswEnsure = Utils.findRequiredViewAsType(source, R.id.edittext_psw_ensure, "field 'edtPswEnsure'", CleanEditText.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    // layoutOld is the row that the activity hides when the account has no old password.
    target.layoutOld = Utils.findRequiredViewAsType(source, R.id.layout_old, "field 'layoutOld'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdatePasswordActivity target = this.target;
    // A binding that has already been cleared throws rather than nulling the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtPsw = null;
    target.edtNewPsw = null;
    target.edtPswEnsure = null;
    target.textViewHint = null;
    target.layoutOld = null;
  }
}
