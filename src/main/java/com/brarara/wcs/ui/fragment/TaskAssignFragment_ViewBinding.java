/*
 * Connects the fragment's @BindView fields to its inflated layout: ButterKnife.bind builds this
 * class, which finds each view by id and assigns it to the matching public field. unbind sets
 * those fields back to null and can run only once.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class TaskAssignFragment_ViewBinding implements Unbinder {
  private TaskAssignFragment target;

  @UiThread
  public TaskAssignFragment_ViewBinding(TaskAssignFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is not in the layout or the view has another type;
    // the quoted field name is used in that error message.
    target.layoutExTab = Utils.findRequiredViewAsType(source, R.id.layout_extab, "field 'layoutExTab'", RelativeLayout.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabViewAssign, "field 'expandTabView'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", PullToRefreshListView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchEditText'", EditText.class);
    target.imageViewSearch = Utils.findRequiredViewAsType(source, R.id.imageView_search, "field 'imageViewSearch'", ImageView.class);
    target.txtNoResultsTask = Utils.findRequiredViewAsType(source, R.id.txt_noResults_task, "field 'txtNoResultsTask'", TextView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields, so a second call finds null and throws instead of
    // running again.
    TaskAssignFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutExTab = null;
    target.expandTabView = null;
    target.layoutData = null;
    target.listView = null;
    target.searchEditText = null;
    target.imageViewSearch = null;
    target.txtNoResultsTask = null;
    target.wcsBaiduMapView = null;
  }
}
