/*
 * Looks up the task list and the data container of ReStartTaskActivity under a root view, stores
 * them in its public fields, and clears those fields on unbind, following the ButterKnife Unbinder
 * contract.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class ReStartTaskActivity_ViewBinding implements Unbinder {
  private ReStartTaskActivity target;

  @UiThread
  public ReStartTaskActivity_ViewBinding(ReStartTaskActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReStartTaskActivity_ViewBinding(ReStartTaskActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another class; the quoted
    // text names the field in that error.
    target.lsvTask = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTask'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReStartTaskActivity target = this.target;
    // A second unbind fails because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lsvTask = null;
    target.layoutData = null;
  }
}
