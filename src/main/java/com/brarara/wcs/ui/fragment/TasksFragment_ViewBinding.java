/*
 * Connects TasksFragment's view fields to the views in its layout and releases them on unbind. The
 * constructor looks up each id once and stores the result on the fragment. Unbind nulls the same
 * eight fields, so the fragment no longer holds those views.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class TasksFragment_ViewBinding implements Unbinder {
  private TasksFragment target;

  @UiThread
  public TasksFragment_ViewBinding(TasksFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has another type, and the message names
    // the field.
    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.fl_vpBannerWrapper, "field 'layoutBanner'", FrameLayout.class);
    target.pullToRefreshStickyScrV = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'pullToRefreshStickyScrV'", PullToRefreshStickyScrollView.class);
    target.mSlider = Utils.findRequiredViewAsType(source, R.id.sld_banner, "field 'mSlider'", SliderLayout.class);
    target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvData = Utils.findRequiredViewAsType(source, R.id.lsv_project, "field 'lsvData'", NonScrollableListView.class);
    target.switchIconImageView = Utils.findRequiredViewAsType(source, R.id.switch_icon_imageview, "field 'switchIconImageView'", ImageView.class);
    // This field is looked up without a type check, so any View with that id is accepted.
    target.layout_switch_wrapper = Utils.findRequiredView(source, R.id.layout_switch_wrapper, "field 'layout_switch_wrapper'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksFragment target = this.target;
    // Calling unbind after the bindings are cleared throws instead of silently doing nothing.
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
  }
}
