/*
 * Connects MyTaskGroupsActivity's view fields and its no-more-data string to a root view, and
 * clears the view fields again on unbind. The one-argument constructor uses the window's decor
 * view as that root.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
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

public class MyTaskGroupsActivity_ViewBinding implements Unbinder {
  private MyTaskGroupsActivity target;

  @UiThread
  public MyTaskGroupsActivity_ViewBinding(MyTaskGroupsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyTaskGroupsActivity_ViewBinding(MyTaskGroupsActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or the view has a different
    // type, so every one of these views must exist in the layout.
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.nonScrollableLsv = Utils.findRequiredViewAsType(source, R.id.gV_topCategory, "field 'nonScrollableLsv'", NonScrollableListView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
    target.layoutWebview = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebview'", FrameLayout.class);
    Context context = source.getContext();
    // The string is read from the root view's context, not from a view.
    target.strNoMoreData = context.getResources().getString(R.string.no_more_data);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTaskGroupsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared, and strNoMoreData keeps its value.
    target.layoutData = null;
    target.nonScrollableLsv = null;
    target.expandTabView = null;
    target.stickyScrollView = null;
    target.layoutWebview = null;
  }
}
