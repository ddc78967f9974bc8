/*
 * Binds FreeActivity's list and tab views by their layout IDs and clears them again on unbind.
 */
package com.brarara.wcs.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;

public class FreeActivity_ViewBinding implements Unbinder {
  private FreeActivity targetActivity;

  @UiThread
  public FreeActivity_ViewBinding(FreeActivity target) {
    // Without an explicit root, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FreeActivity_ViewBinding(FreeActivity target, View source) {
    this.targetActivity = target;

    // findRequiredViewAsType throws, naming the quoted field, if the view is absent or of another
    // type.
    target.listViewFree = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView_free, "field 'listViewFree'", PullToRefreshListView.class);
    target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeActivity target = this.targetActivity;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetActivity = null;

    target.listViewFree = null;
    target.expandTab = null;
  }
}
