/*
 * Attaches LiteMainActivity's twenty views, from the pull-to-refresh list and task tab buttons to
 * the map, the notice widgets and the submit bar. Each id is looked up under a root view and the
 * cast result is assigned to the activity's field. unbind reverses this by nulling the same fields
 * and the stored activity reference, and a second call throws. Every lookup is required, so a
 * layout missing any of these ids fails at binding time instead of later.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.Button;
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
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.PublicNoticeView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class LiteMainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards; that null is how a repeated
   * unbind is detected.
   */
  private LiteMainActivity activity;

  @UiThread
  public LiteMainActivity_ViewBinding(LiteMainActivity activity) {
    // Uses the window's decor view as the search root, which covers the whole content view set by
    // the activity.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public LiteMainActivity_ViewBinding(LiteMainActivity activity, View view) {
    this.activity = activity;

    // Each call names its field in the description string, which findRequiredViewAsType puts into
    // its error when the id is missing or the view has another type.
    activity.pullToRefreshlsV = Utils.findRequiredViewAsType(view, R.id.lstV_data_lite, "field 'pullToRefreshlsV'", PullToRefreshListView.class);
    activity.layoutNavTab = Utils.findRequiredViewAsType(view, R.id.layout_tab, "field 'layoutNavTab'", LinearLayout.class);
    activity.btnTasksAssign = Utils.findRequiredViewAsType(view, R.id.btn_tasks_assign, "field 'btnTasksAssign'", Button.class);
    activity.btnTasksDoing = Utils.findRequiredViewAsType(view, R.id.btn_tasks_doing, "field 'btnTasksDoing'", Button.class);
    activity.btnTasksNotSubmit = Utils.findRequiredViewAsType(view, R.id.btn_tasks_not_submit, "field 'btnTasksNotSubmit'", Button.class);
    activity.btnTasksCheckPending = Utils.findRequiredViewAsType(view, R.id.btn_tasks_check_pending, "field 'btnTasksCheckPending'", Button.class);
    activity.btnTasksYitongguo = Utils.findRequiredViewAsType(view, R.id.btn_tasks_yitongguo, "field 'btnTasksYitongguo'", Button.class);
    activity.btnTasksYiguoqi = Utils.findRequiredViewAsType(view, R.id.btn_tasks_yiguoqi, "field 'btnTasksYiguoqi'", Button.class);
    activity.layoutData = Utils.findRequiredViewAsType(view, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    activity.layoutSubmit = Utils.findRequiredViewAsType(view, R.id.layout_submit, "field 'layoutSubmit'", LinearLayout.class);
    activity.expandTab = Utils.findRequiredViewAsType(view, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
    activity.layoutExTab = Utils.findRequiredViewAsType(view, R.id.layout_extab, "field 'layoutExTab'", RelativeLayout.class);
    activity.layoutSearch = Utils.findRequiredViewAsType(view, R.id.layout_search, "field 'layoutSearch'", RelativeLayout.class);
    // The id btn_submit is cast to TextView, so any TextView subclass placed there satisfies this
    // binding.
    activity.txtVSubmit = Utils.findRequiredViewAsType(view, R.id.btn_submit, "field 'txtVSubmit'", TextView.class);
    activity.wcsBaiduMapView = Utils.findRequiredViewAsType(view, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    activity.imageViewMapRoute = Utils.findRequiredViewAsType(view, R.id.imageView_map_route, "field 'imageViewMapRoute'", ImageView.class);
    // This binding uses findRequiredView without a type, so the view is assigned as found, with no
    // cast check.
    activity.layoutPublicHotNoticeView = Utils.findRequiredView(view, R.id.layoutPublicHotNoticeView, "field 'layoutPublicHotNoticeView'");
    activity.publicNoticeView = Utils.findRequiredViewAsType(view, R.id.publicNoticeView, "field 'publicNoticeView'", PublicNoticeView.class);
    activity.ivNoticeIcon = Utils.findRequiredViewAsType(view, R.id.ivNoticeIcon, "field 'ivNoticeIcon'", ImageView.class);
    activity.layoutNavNot = Utils.findRequiredViewAsType(view, R.id.layout_notice, "field 'layoutNavNot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiteMainActivity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    // Drops every view reference set in the constructor, so these fields no longer hold the views,
    // or their context, after unbind.
    target.pullToRefreshlsV = null;
    target.layoutNavTab = null;
    target.btnTasksAssign = null;
    target.btnTasksDoing = null;
    target.btnTasksNotSubmit = null;
    target.btnTasksCheckPending = null;
    target.btnTasksYitongguo = null;
    target.btnTasksYiguoqi = null;
    target.layoutData = null;
    target.layoutSubmit = null;
    target.expandTab = null;
    target.layoutExTab = null;
    target.layoutSearch = null;
    target.txtVSubmit = null;
    target.wcsBaiduMapView = null;
    target.imageViewMapRoute = null;
    target.layoutPublicHotNoticeView = null;
    target.publicNoticeView = null;
    target.ivNoticeIcon = null;
    target.layoutNavNot = null;
  }
}
