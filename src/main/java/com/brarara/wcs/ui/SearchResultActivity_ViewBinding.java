/*
 * Binds four views of SearchResultActivity by id under a root view and loads two drawables from
 * that view's context into its fields; unbind later sets the four view fields back to null. The
 * one-argument form searches the activity window's decor view, so the layout must already be set.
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

public class SearchResultActivity_ViewBinding implements Unbinder {
  private SearchResultActivity target;

  @UiThread
  public SearchResultActivity_ViewBinding(SearchResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchResultActivity_ViewBinding(SearchResultActivity target, View source) {
    this.target = target;

    target.stickyLsv = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyLsv'", PullToRefreshStickyScrollView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);
    // The drawables are resolved through the source view's context, and unbind leaves these two
    // fields set.
    Context context = source.getContext();
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultActivity target = this.target;
    // Calling unbind a second time throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickyLsv = null;
    target.expandTabView = null;
    target.layoutData = null;
    target.lsvTasks = null;
  }
}
