/*
 * Looks up LoadMoreTasksActivity's eleven bound views by id in the given root view and assigns
 * each one to the matching public field of that activity. A lookup that finds no view of the
 * required type fails at that point. unbind sets all eleven fields back to null.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class LoadMoreTasksActivity_ViewBinding implements Unbinder {
  private LoadMoreTasksActivity target;

  @UiThread
  public LoadMoreTasksActivity_ViewBinding(LoadMoreTasksActivity target) {
    // Uses the activity's decor view as the root, so each id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadMoreTasksActivity_ViewBinding(LoadMoreTasksActivity target, View source) {
    // target is kept only so unbind can clear the same activity's fields later.
    this.target = target;

    target.layoutProject = Utils.findRequiredViewAsType(source, R.id.layout_project, "field 'layoutProject'", RelativeLayout.class);
    target.pullToRefreshLsv = Utils.findRequiredViewAsType(source, R.id.pullToRefreshLsv, "field 'pullToRefreshLsv'", PullToRefreshListView.class);
    target.imgV = Utils.findRequiredViewAsType(source, R.id.imgView_icon, "field 'imgV'", ImageView.class);
    target.txtVProName = Utils.findRequiredViewAsType(source, R.id.txtV_proName, "field 'txtVProName'", TextView.class);
    target.txtVSubject = Utils.findRequiredViewAsType(source, R.id.txtV_subject, "field 'txtVSubject'", TextView.class);
    target.layoutTags = Utils.findRequiredViewAsType(source, R.id.layout_category, "field 'layoutTags'", LinearLayout.class);
    target.txtVReward = Utils.findRequiredViewAsType(source, R.id.txtV_reward, "field 'txtVReward'", TextView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.imgVHideMore = Utils.findRequiredViewAsType(source, R.id.imgV_load, "field 'imgVHideMore'", ImageView.class);
    target.layoutBtn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutBtn'", FrameLayout.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadMoreTasksActivity target = this.target;
    // Only one unbind is allowed; after it, target is null and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound view reference is dropped here, so none of them can be used after unbind.
    target.layoutProject = null;
    target.pullToRefreshLsv = null;
    target.imgV = null;
    target.txtVProName = null;
    target.txtVSubject = null;
    target.layoutTags = null;
    target.txtVReward = null;
    target.layoutData = null;
    target.imgVHideMore = null;
    target.layoutBtn = null;
    target.layoutContent = null;
  }
}
