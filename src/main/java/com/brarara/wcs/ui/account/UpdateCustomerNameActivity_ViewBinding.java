/*
 * Binds the customer-name screen's views into an UpdateCustomerNameActivity's fields, and clears
 * them again on unbind. The two-argument constructor looks up each required view by id under a
 * root view. The one-argument form uses the window's decor view as that root. Unbind nulls the
 * same four fields and works once per binding; a second call throws.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class UpdateCustomerNameActivity_ViewBinding implements Unbinder {
  private UpdateCustomerNameActivity target;

  @UiThread
  public UpdateCustomerNameActivity_ViewBinding(UpdateCustomerNameActivity target) {
    // The decor view is the window's top view, so every view inside the activity's content can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateCustomerNameActivity_ViewBinding(UpdateCustomerNameActivity target, View source) {
    this.target = target;

    // The call fails if the id is missing or the view has another type; the quoted field name is
    // used in that failure message.
    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.edittext_username, "field 'edtUsername'", CleanEditText.class);
    target.edtNewUsername = Utils.findRequiredViewAsType(source, R.id.edittext_new_username, "field 'edtNewUsername'", CleanEditText.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
    target.layoutNewUsername = Utils.findRequiredViewAsType(source, R.id.layout_newusername, "field 'layoutNewUsername'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateCustomerNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that any later unbind call fails the null check
    // above.
    this.target = null;

    target.edtUsername = null;
    target.edtNewUsername = null;
    target.dividerView = null;
    target.layoutNewUsername = null;
  }
}
