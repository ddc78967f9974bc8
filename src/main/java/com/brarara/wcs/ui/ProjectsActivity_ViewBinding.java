/*
 * Connects ProjectsActivity's banner frame and slider, sticky pull-to-refresh scroll view, tab
 * menu, project list, switch icon and badge header to its fields, and unsets them on unbind. All
 * nine lookups use one root view. After unbind nulls the target reference, a further unbind
 * throws.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class ProjectsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private ProjectsActivity target;

  /**
   * Looks views up under the decor view, so the content view has to be set first.
   */
  @UiThread
  public ProjectsActivity_ViewBinding(ProjectsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectsActivity_ViewBinding(ProjectsActivity target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException when its id is missing. The typed lookups
    // also throw when the view is not of the given class.
    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.fl_vpBannerWrapper, "field 'layoutBanner'", FrameLayout.class);
    target.pullToRefreshStickyScrV = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'pullToRefreshStickyScrV'", PullToRefreshStickyScrollView.class);
    target.mSlider = Utils.findRequiredViewAsType(source, R.id.sld_banner, "field 'mSlider'", SliderLayout.class);
    target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvData = Utils.findRequiredViewAsType(source, R.id.lsv_project, "field 'lsvData'", NonScrollableListView.class);
    target.switchIconImageView = Utils.findRequiredViewAsType(source, R.id.switch_icon_imageview, "field 'switchIconImageView'", ImageView.class);
    // Unlike the others, this lookup has no class check, so any View under layout_switch_wrapper
    // is accepted and stored as a plain View.
    target.layout_switch_wrapper = Utils.findRequiredView(source, R.id.layout_switch_wrapper, "field 'layout_switch_wrapper'");
    target.badgeTop = Utils.findRequiredViewAsType(source, R.id.layout_badge_top, "field 'badgeTop'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBanner = null;
    target.pullToRefreshStickyScrV = null;
    target.mSlider = null;
    target.expandTab = null;
    target.layoutData = null;
    target.lsvData = null;
    target.switchIconImageView = null;
    target.layout_switch_wrapper = null;
    target.badgeTop = null;
  }
}
