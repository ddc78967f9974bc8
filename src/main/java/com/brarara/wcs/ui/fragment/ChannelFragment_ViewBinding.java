/*
 * Looks up the fragment's two required views by id and stores them in its bound fields. unbind
 * clears them and throws if called twice.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class ChannelFragment_ViewBinding implements Unbinder {
  private ChannelFragment target;

  @UiThread
  public ChannelFragment_ViewBinding(ChannelFragment target, View source) {
    this.target = target;

    target.rfLvMoretask = Utils.findRequiredViewAsType(source, R.id.rfLv_moretask, "field 'rfLvMoretask'", PullToRefreshListView.class);
    target.layoutFrm = Utils.findRequiredViewAsType(source, R.id.layoutFrm, "field 'layoutFrm'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind hit the exception above.
    this.target = null;

    target.rfLvMoretask = null;
    target.layoutFrm = null;
  }
}
