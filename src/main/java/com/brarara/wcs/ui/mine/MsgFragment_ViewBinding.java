/*
 * Binds MsgFragment's list field to the view with id lVi_msg, failing if that view is absent or of
 * another type. unbind clears the field and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class MsgFragment_ViewBinding implements Unbinder {
  private MsgFragment target;

  @UiThread
  public MsgFragment_ViewBinding(MsgFragment target, View source) {
    this.target = target;

    target.pullToRefreshLsv = Utils.findRequiredViewAsType(source, R.id.lVi_msg, "field 'pullToRefreshLsv'", PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshLsv = null;
  }
}
