/*
 * Binds ProjectSearchResultActivity's scroll view, tab menu, data container, task list and map to
 * views under one root, and loads two drawables into fields from the root view's context. unbind
 * clears the five view fields and the activity reference but leaves the drawables assigned. A
 * second call to unbind throws.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class ProjectSearchResultActivity_ViewBinding implements Unbinder {
  private ProjectSearchResultActivity target;

  /**
   * The decor view is the root here, so setContentView must have run before this constructor.
   */
  @UiThread
  public ProjectSearchResultActivity_ViewBinding(ProjectSearchResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectSearchResultActivity_ViewBinding(ProjectSearchResultActivity target, View source) {
    this.target = target;

    // These lookups are required: an absent id or a view of another class throws
    // IllegalStateException and stops the binding.
    target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);

    Context context = source.getContext();
    // ContextCompat resolves each drawable through the source view's context, using the lookup
    // that suits the running API level.
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectSearchResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickyScrollView = null;
    target.expandTabView = null;
    target.layoutData = null;
    target.lsvTasks = null;
    target.wcsBaiduMapView = null;
  }
}
