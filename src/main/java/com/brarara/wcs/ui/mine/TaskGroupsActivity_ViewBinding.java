/*
 * Binds TaskGroupsActivity's annotated view fields and string resources by id, failing at once
 * when a required view is missing. Calling unbind clears the view fields again.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class TaskGroupsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the bindings as already cleared.
   */
  private TaskGroupsActivity target;

  @UiThread
  public TaskGroupsActivity_ViewBinding(TaskGroupsActivity target) {
    // Uses the window's decor view as the root, so the activity's content layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskGroupsActivity_ViewBinding(TaskGroupsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, naming the
    // field in the message.
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.nonScrollableLsv = Utils.findRequiredViewAsType(source, R.id.gV_topCategory, "field 'nonScrollableLsv'", NonScrollableListView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
    target.layoutWebview = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebview'", FrameLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // Strings are resolved once, from the source view's context.
    target.strNoMoreData = res.getString(R.string.no_more_data);
    target.str_taskGroups = res.getString(R.string.task_groups);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskGroupsActivity target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; the two string fields keep their values.
    target.layoutData = null;
    target.nonScrollableLsv = null;
    target.expandTabView = null;
    target.stickyScrollView = null;
    target.layoutWebview = null;
  }
}
