/*
 * Binds an AssignedActivity's three view fields to views found by id under a source view, and
 * clears them again on unbind. The one-argument constructor searches the activity's window decor
 * view, and the two-argument one searches any given view. Each lookup goes through ButterKnife's
 * Utils, which throws if an id is missing or the view has the wrong type.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class AssignedActivity_ViewBinding implements Unbinder {
  private AssignedActivity target;

  @UiThread
  public AssignedActivity_ViewBinding(AssignedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AssignedActivity_ViewBinding(AssignedActivity target, View source) {
    this.target = target;

    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expand_tab, "field 'expandTabView'", ExpandTabView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", PullToRefreshListView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssignedActivity target = this.target;
    // A second unbind is rejected rather than ignored, because target was set to null on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandTabView = null;
    target.listView = null;
    target.wcsBaiduMapView = null;
  }
}
