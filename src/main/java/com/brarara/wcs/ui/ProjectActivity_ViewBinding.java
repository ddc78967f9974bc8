/*
 * Binds ProjectActivity's sticky pull-to-refresh scroll view, data and web containers, category
 * list, tab menu, map and header controls to its fields, and loads one string resource into a
 * field during the same pass. Lookups run under a single root view. unbind nulls the twelve view
 * fields and drops the activity reference, so it may run once per binding.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class ProjectActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, set by the constructor and cleared by unbind, whose null check relies on
   * it.
   */
  private ProjectActivity target;

  /**
   * Uses the window's decor view as root, so the layout must be set on the activity first.
   */
  @UiThread
  public ProjectActivity_ViewBinding(ProjectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectActivity_ViewBinding(ProjectActivity target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException if the id is absent or the view has
    // another class. nonScrollableLsv comes from gV_topCategory and layoutIconMap from
    // layout_search, so those ids must hold exactly those types.
    target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.layoutWebview = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebview'", FrameLayout.class);
    target.arrowPickup = Utils.findRequiredViewAsType(source, R.id.arrow_pick_up, "field 'arrowPickup'", ImageView.class);
    target.nonScrollableLsv = Utils.findRequiredViewAsType(source, R.id.gV_topCategory, "field 'nonScrollableLsv'", NonScrollableListView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.searchIconImageview = Utils.findRequiredViewAsType(source, R.id.search_icon_imageview, "field 'searchIconImageview'", ImageView.class);
    target.layoutBadgeTop = Utils.findRequiredViewAsType(source, R.id.layout_badge_top, "field 'layoutBadgeTop'", RelativeLayout.class);
    target.layoutSwitchWrapper = Utils.findRequiredViewAsType(source, R.id.layout_switch_wrapper, "field 'layoutSwitchWrapper'", RelativeLayout.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.layout_map, "field 'mapLayout'", LinearLayout.class);
    target.layoutIconMap = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutIconMap'", RelativeLayout.class);

    // Reads the string through the source view's context, so the text follows that context's
    // resources, such as its locale.
    Context context = source.getContext();
    target.strNoMoreData = context.getResources().getString(R.string.no_more_data);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are reset; strNoMoreData keeps the text loaded at bind time.
    target.stickyScrollView = null;
    target.layoutData = null;
    target.layoutWebview = null;
    target.arrowPickup = null;
    target.nonScrollableLsv = null;
    target.expandTabView = null;
    target.searchIconImageview = null;
    target.layoutBadgeTop = null;
    target.layoutSwitchWrapper = null;
    target.wcsBaiduMapView = null;
    target.mapLayout = null;
    target.layoutIconMap = null;
  }
}
