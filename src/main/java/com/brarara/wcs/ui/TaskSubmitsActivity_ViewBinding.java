/*
 * Binds the submission list view and the no-more-data string of a TaskSubmitsActivity, and
 * unbind() clears the list view again. A second unbind throws, and the one-argument constructor
 * searches the window's decor view.
 */
package com.brarara.wcs.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class TaskSubmitsActivity_ViewBinding implements Unbinder {
  private TaskSubmitsActivity target;

  @UiThread
  public TaskSubmitsActivity_ViewBinding(TaskSubmitsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskSubmitsActivity_ViewBinding(TaskSubmitsActivity target, View source) {
    this.target = target;

    target.pullToRefreshLsv = Utils.findRequiredViewAsType(source, R.id.submitListView, "field 'pullToRefreshLsv'", PullToRefreshListView.class);

    // The string is read from resources at bind time and, unlike the list view, is not cleared by
    // unbind.
    target.strNoMoreData = source.getContext().getResources().getString(R.string.no_more_data);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSubmitsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshLsv = null;
  }
}
