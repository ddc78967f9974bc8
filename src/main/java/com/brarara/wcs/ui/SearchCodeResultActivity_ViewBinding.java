/*
 * Binds the three views that SearchCodeResultActivity marks with @BindView to its public fields,
 * and unbind clears them again.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class SearchCodeResultActivity_ViewBinding implements Unbinder {
  private SearchCodeResultActivity target;

  @UiThread
  public SearchCodeResultActivity_ViewBinding(SearchCodeResultActivity target) {
    // Uses the window's decor view as the root to search, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchCodeResultActivity_ViewBinding(SearchCodeResultActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type. The
    // quoted field name appears in that message.
    target.stickyLsv = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyLsv'", PullToRefreshStickyScrollView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchCodeResultActivity target = this.target;
    // A second unbind throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickyLsv = null;
    target.layoutData = null;
    target.lsvTasks = null;
  }
}
