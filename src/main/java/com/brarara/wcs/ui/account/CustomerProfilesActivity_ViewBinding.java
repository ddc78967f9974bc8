/*
 * Binds the layout_container LinearLayout to CustomerProfilesActivity.layoutContainer and clears
 * it on unbind. The lookup throws if the id is missing or is not a LinearLayout. unbind clears its
 * target first, so calling it a second time throws IllegalStateException.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class CustomerProfilesActivity_ViewBinding implements Unbinder {
  private CustomerProfilesActivity target;

  @UiThread
  public CustomerProfilesActivity_ViewBinding(CustomerProfilesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomerProfilesActivity_ViewBinding(CustomerProfilesActivity target, View source) {
    this.target = target;

    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerProfilesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContainer = null;
  }
}
