/*
 * Assigns and clears the single ListView field of SelectProfileValueActivity, looked up by the id
 * lv_optionValues.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class SelectProfileValueActivity_ViewBinding implements Unbinder {
  private SelectProfileValueActivity target;

  @UiThread
  public SelectProfileValueActivity_ViewBinding(SelectProfileValueActivity target) {
    // Roots the lookup at the decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectProfileValueActivity_ViewBinding(SelectProfileValueActivity target, View source) {
    this.target = target;

    target.lv_optionValues = Utils.findRequiredViewAsType(source, R.id.lv_optionValues, "field 'lv_optionValues'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectProfileValueActivity target = this.target;
    // Since target is nulled just below, a second unbind throws here instead of repeating the
    // reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_optionValues = null;
  }
}
