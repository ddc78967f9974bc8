/*
 * Looks up the reward text view, the pull-to-refresh list and the data container of
 * RecommendedActivity under a root view and writes them into its public fields; unbind sets the
 * same three fields back to null.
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

public class RecommendedActivity_ViewBinding implements Unbinder {
  private RecommendedActivity target;

  @UiThread
  public RecommendedActivity_ViewBinding(RecommendedActivity target) {
    // Without an explicit root, views are searched under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendedActivity_ViewBinding(RecommendedActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is not of the requested class; the
    // quoted field name appears in that error.
    target.tv_recommend_reward_money = Utils.findRequiredViewAsType(source, R.id.tv_recommend_reward_money, "field 'tv_recommend_reward_money'", TextView.class);
    target.lvMyRecommond = Utils.findRequiredViewAsType(source, R.id.lvMyRecommond, "field 'lvMyRecommond'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendedActivity target = this.target;
    // Nulling target on the first call makes a repeated unbind throw instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to these views once the bindings
    // are released.
    target.tv_recommend_reward_money = null;
    target.lvMyRecommond = null;
    target.layoutData = null;
  }
}
