/*
 * Binds SearchWorkingActivity's annotated fields: the constructor finds each required view by id
 * in the source view, or in the window's decor view when only the activity is given, and loads the
 * two drawables from the source's context. findRequiredViewAsType throws when an id is missing or
 * has another type, so the layout must contain all four views. unbind clears those views and the
 * stored target.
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

public class SearchWorkingActivity_ViewBinding implements Unbinder {
  private SearchWorkingActivity target;

  @UiThread
  public SearchWorkingActivity_ViewBinding(SearchWorkingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchWorkingActivity_ViewBinding(SearchWorkingActivity target, View source) {
    this.target = target;

    target.stickyLsv = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyLsv'", PullToRefreshStickyScrollView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);

    Context context = source.getContext();
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchWorkingActivity target = this.target;
    // The target is cleared first, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are nulled; the drawables stay set.
    target.stickyLsv = null;
    target.layoutData = null;
    target.expandTabView = null;
    target.lsvTasks = null;
  }
}
