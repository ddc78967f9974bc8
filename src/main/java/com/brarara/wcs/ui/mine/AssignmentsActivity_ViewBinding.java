/*
 * Binds an AssignmentsActivity's list views, task filter buttons, data containers, submit and
 * download layouts and map view to views found by id. It then fills four of the activity's fields
 * from resources: a status string array and three strings. The binding must be constructed after
 * the activity's layout is set, because every lookup is required and fails if the id is not in the
 * view tree. unbind() sets every bound view field to null and drops the target, so each binding
 * can be unbound once.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.WcsMapView;

public class AssignmentsActivity_ViewBinding implements Unbinder {
  private AssignmentsActivity target;

  @UiThread
  public AssignmentsActivity_ViewBinding(AssignmentsActivity target) {
    // Uses the window's decor view as the search root, which covers the whole content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AssignmentsActivity_ViewBinding(AssignmentsActivity target, View source) {
    this.target = target;

    // Each call looks the id up under source and casts the result. The quoted text names the field
    // in the exception ButterKnife throws when the view is absent or of another type.
    target.pullToRefreshlsV = Utils.findRequiredViewAsType(source, R.id.lstV_data, "field 'pullToRefreshlsV'", PullToRefreshListView.class);
    target.pullToRefreshStickyLsv = Utils.findRequiredViewAsType(source, R.id.listview_stickyHeaders_assign, "field 'pullToRefreshStickyLsv'", PullToRefreshStickyListView.class);
    target.layoutNavTab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layoutNavTab'", LinearLayout.class);
    target.btnTasksAll = Utils.findRequiredViewAsType(source, R.id.btn_tasks_all, "field 'btnTasksAll'", Button.class);
    target.btnTasksDoing = Utils.findRequiredViewAsType(source, R.id.btn_tasks_doing, "field 'btnTasksDoing'", Button.class);
    target.btnTasksAssign = Utils.findRequiredViewAsType(source, R.id.btn_tasks_assign, "field 'btnTasksAssign'", Button.class);
    target.btnTasksNotSubmit = Utils.findRequiredViewAsType(source, R.id.btn_tasks_not_submit, "field 'btnTasksNotSubmit'", Button.class);
    target.btnTasksCheckPending = Utils.findRequiredViewAsType(source, R.id.btn_tasks_check_pending, "field 'btnTasksCheckPending'", Button.class);
    target.btnTasksYitongguo = Utils.findRequiredViewAsType(source, R.id.btn_tasks_yitongguo, "field 'btnTasksYitongguo'", Button.class);
    target.btnTasksWeitongguo = Utils.findRequiredViewAsType(source, R.id.btn_tasks_weitongguo, "field 'btnTasksWeitongguo'", Button.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.layoutDataWorking = Utils.findRequiredViewAsType(source, R.id.layout_data_working, "field 'layoutDataWorking'", FrameLayout.class);
    target.layoutDataAssign = Utils.findRequiredViewAsType(source, R.id.layout_data_assign, "field 'layoutDataAssign'", FrameLayout.class);
    target.layoutSubmit = Utils.findRequiredViewAsType(source, R.id.layout_submit, "field 'layoutSubmit'", LinearLayout.class);
    target.layoutDownload = Utils.findRequiredViewAsType(source, R.id.layout_download, "field 'layoutDownload'", LinearLayout.class);
    target.txtVSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'txtVSubmit'", TextView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);

    // Resources are read through the source view's context, so they follow that context's
    // configuration, such as its locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.statusArr = res.getStringArray(R.array.task_status_by_type);
    target.strThisWeek = res.getString(R.string.allmytasks_thisweek);
    target.strWeekMonth = res.getString(R.string.allmytasks_weekMonth);
    target.strGreaterMonth = res.getString(R.string.allmytasks_greaterMonth);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the view fields below can still
    // be reset after this binding stops pointing at the activity.
    AssignmentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; statusArr and the three week and month strings stay set on the
    // activity.
    target.pullToRefreshlsV = null;
    target.pullToRefreshStickyLsv = null;
    target.layoutNavTab = null;
    target.btnTasksAll = null;
    target.btnTasksDoing = null;
    target.btnTasksAssign = null;
    target.btnTasksNotSubmit = null;
    target.btnTasksCheckPending = null;
    target.btnTasksYitongguo = null;
    target.btnTasksWeitongguo = null;
    target.layoutData = null;
    target.layoutDataWorking = null;
    target.layoutDataAssign = null;
    target.layoutSubmit = null;
    target.layoutDownload = null;
    target.txtVSubmit = null;
    target.wcsBaiduMapView = null;
  }
}
