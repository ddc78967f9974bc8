/*
 * Binds HerenearbyActivity's location button, tab view and load-more text by their layout IDs, and
 * nulls them on unbind.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;

public class HerenearbyActivity_ViewBinding implements Unbinder {
  private HerenearbyActivity targetActivity;

  @UiThread
  public HerenearbyActivity_ViewBinding(HerenearbyActivity target) {
    // Defaults the lookup root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HerenearbyActivity_ViewBinding(HerenearbyActivity target, View source) {
    this.targetActivity = target;

    // Each lookup throws, naming the quoted field, if the ID is missing from source or its view
    // has another type.
    target.myLocationImageButton = Utils.findRequiredViewAsType(source, R.id.my_location_imagebutton_here, "field 'myLocationImageButton'", ImageView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expand_tab_here, "field 'expandTabView'", ExpandTabView.class);
    target.textViewLoadMoreTask = Utils.findRequiredViewAsType(source, R.id.textView_moretask_here, "field 'textViewLoadMoreTask'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HerenearbyActivity target = this.targetActivity;
    // Unbinding twice throws because targetActivity is nulled on the first call, after which the
    // three fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetActivity = null;

    target.myLocationImageButton = null;
    target.expandTabView = null;
    target.textViewLoadMoreTask = null;
  }
}
