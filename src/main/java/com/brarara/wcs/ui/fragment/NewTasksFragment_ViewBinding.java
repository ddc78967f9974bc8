/*
 * Binds the views of a NewTasksFragment layout to that fragment's fields and later clears them
 * again, through butterknife's Unbinder contract. The constructor looks up each view by resource
 * id under the given root and assigns it. unbind() nulls the same eight fields. The binder keeps
 * the fragment only between those two calls, so unbind can succeed just once.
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

public class NewTasksFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(); null afterwards marks the bindings as cleared.
     */
    private NewTasksFragment target;

    @UiThread
    public NewTasksFragment_ViewBinding(NewTasksFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent under source or the view is not of the
        // given class, and the quoted field name is used in that error.
        target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.fl_vpBannerWrapper, "field 'layoutBanner'", FrameLayout.class);
        target.pullToRefreshStickyScrV = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'pullToRefreshStickyScrV'", PullToRefreshStickyScrollView.class);
        target.mSlider = Utils.findRequiredViewAsType(source, R.id.sld_banner, "field 'mSlider'", SliderLayout.class);
        target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
        target.lsvData = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvData'", NonScrollableListView.class);
        target.switchIconImageView = Utils.findRequiredViewAsType(source, R.id.switch_icon_imageview, "field 'switchIconImageView'", ImageView.class);
        // Looked up as a plain View, so no type is checked for this field.
        target.layout_switch_wrapper = Utils.findRequiredView(source, R.id.layout_switch_wrapper, "field 'layout_switch_wrapper'");
    }

    @Override
    @CallSuper
    public void unbind() {
        NewTasksFragment target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first means the binder no longer holds the fragment once the
        // fields are cleared.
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
