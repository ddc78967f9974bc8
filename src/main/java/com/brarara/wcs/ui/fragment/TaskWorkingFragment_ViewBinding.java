/*
 * Binds TaskWorkingFragment's annotated view fields to the views in its inflated layout and clears
 * them again. The constructor looks up each id in the source view and assigns it, and unbind sets
 * the same fields to null so the fragment stops holding the views.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;

public class TaskWorkingFragment_ViewBinding implements Unbinder {
  private TaskWorkingFragment target;

  @UiThread
  public TaskWorkingFragment_ViewBinding(TaskWorkingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given type,
    // naming the field in the message.
    target.layoutExTab = Utils.findRequiredViewAsType(source, R.id.layout_extab, "field 'layoutExTab'", RelativeLayout.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.txtNoResultsTask = Utils.findRequiredViewAsType(source, R.id.txt_noResults_task, "field 'txtNoResultsTask'", TextView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data_f, "field 'layoutData'", FrameLayout.class);
    target.taskworkingRecyclerView = Utils.findRequiredViewAsType(source, R.id.taskworking_recycler_view, "field 'taskworkingRecyclerView'", RecyclerView.class);
    target.myscoollview = Utils.findRequiredViewAsType(source, R.id.working_scrollview, "field 'myscoollview'", PullToRefreshScrollView.class);
    target.imageViewSearch = Utils.findRequiredViewAsType(source, R.id.imageView_search, "field 'imageViewSearch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskWorkingFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutExTab = null;
    target.expandTabView = null;
    target.txtNoResultsTask = null;
    target.layoutData = null;
    target.taskworkingRecyclerView = null;
    target.myscoollview = null;
    target.imageViewSearch = null;
  }
}
