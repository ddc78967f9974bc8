/*
 * Connects PointsActivity's three view fields to a root view, by default the window's decor view,
 * and sets them back to null on unbind.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class PointsActivity_ViewBinding implements Unbinder {
  private PointsActivity target;

  @UiThread
  public PointsActivity_ViewBinding(PointsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PointsActivity_ViewBinding(PointsActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if an id is missing or has a different view
    // type.
    target.txtVTotal = Utils.findRequiredViewAsType(source, R.id.txtV_total, "field 'txtVTotal'", TextView.class);
    target.lsvPoint = Utils.findRequiredViewAsType(source, R.id.lsv_point, "field 'lsvPoint'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PointsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtVTotal = null;
    target.lsvPoint = null;
    target.layoutData = null;
  }
}
