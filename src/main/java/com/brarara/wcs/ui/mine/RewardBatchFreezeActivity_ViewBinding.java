/*
 * Looks up the batch list and the data container of RewardBatchFreezeActivity under a root view
 * and stores them in its public fields; unbind clears those fields, following the ButterKnife
 * Unbinder contract.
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

public class RewardBatchFreezeActivity_ViewBinding implements Unbinder {
  private RewardBatchFreezeActivity target;

  @UiThread
  public RewardBatchFreezeActivity_ViewBinding(RewardBatchFreezeActivity target) {
    // The one-argument constructor uses the activity window's decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardBatchFreezeActivity_ViewBinding(RewardBatchFreezeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong class, and the
    // quoted field name is used in that error.
    target.lstVDetail = Utils.findRequiredViewAsType(source, R.id.lstV_batch, "field 'lstVDetail'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardBatchFreezeActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to the bound views.
    target.lstVDetail = null;
    target.layoutData = null;
  }
}
