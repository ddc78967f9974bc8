/*
 * Binds HomeFragment's rfLvTask field to the required pull-to-refresh list with id rfLv_task.
 * unbind nulls that field and throws IllegalStateException when the bindings were already cleared.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.rfLvTask = Utils.findRequiredViewAsType(source, R.id.rfLv_task, "field 'rfLvTask'", PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rfLvTask = null;
  }
}
