/*
 * Attaches NearbyActivity's map, position row, pull-to-refresh list, load-more text, empty message
 * and drop-down menu fields to views found by id, and clears them on unbind. The binding lives
 * from construction until unbind, which may be called only once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.DropDownMenu;
import com.brarara.wcs.ui.widget.WcsMapView;

public class NearbyActivity_ViewBinding implements Unbinder {
  private NearbyActivity target;

  /**
   * Roots the lookups at the window's decor view, so this must run after the activity's layout is
   * in place.
   */
  @UiThread
  public NearbyActivity_ViewBinding(NearbyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearbyActivity_ViewBinding(NearbyActivity target, View source) {
    this.target = target;

    // Every lookup here is required: a missing id or a view of another class throws
    // IllegalStateException, naming the field from the quoted text.
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    target.linearlayout_position = Utils.findRequiredViewAsType(source, R.id.linearlayout_position, "field 'linearlayout_position'", LinearLayout.class);
    target.listViewNearBy = Utils.findRequiredViewAsType(source, R.id.list_view_nearBy, "field 'listViewNearBy'", PullToRefreshListView.class);
    target.textViewLoadMoreTask = Utils.findRequiredViewAsType(source, R.id.textView_moretask, "field 'textViewLoadMoreTask'", TextView.class);
    target.tvEmptyMsg = Utils.findRequiredViewAsType(source, R.id.emptyMsg, "field 'tvEmptyMsg'", TextView.class);
    target.dropDownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'dropDownMenu'", DropDownMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearbyActivity target = this.target;
    // A second unbind finds target already null and throws instead of resetting the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wcsBaiduMapView = null;
    target.linearlayout_position = null;
    target.listViewNearBy = null;
    target.textViewLoadMoreTask = null;
    target.tvEmptyMsg = null;
    target.dropDownMenu = null;
  }
}
