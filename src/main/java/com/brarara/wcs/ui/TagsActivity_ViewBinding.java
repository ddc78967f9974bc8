/*
 * Sets the three annotated view fields of TagsActivity by id and clears them again on unbind, so
 * the activity can use them only between these two calls.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class TagsActivity_ViewBinding implements Unbinder {
  private TagsActivity target;

  @UiThread
  public TagsActivity_ViewBinding(TagsActivity target) {
    // Looks the ids up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TagsActivity_ViewBinding(TagsActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has the wrong type.
    target.btnNextPage = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'btnNextPage'", ImageButton.class);
    target.layoutSysLabel = Utils.findRequiredViewAsType(source, R.id.layout_sysLabel, "field 'layoutSysLabel'", FrameLayout.class);
    target.userGridViewHeader = Utils.findRequiredViewAsType(source, R.id.my_category_text, "field 'userGridViewHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnNextPage = null;
    target.layoutSysLabel = null;
    target.userGridViewHeader = null;
  }
}
