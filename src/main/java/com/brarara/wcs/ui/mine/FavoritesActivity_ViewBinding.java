/*
 * Assigns FavoritesActivity's annotated view and drawable fields from a view tree, and clears the
 * views again on unbind. The one-argument constructor searches the activity's decor view, so it
 * must run after setContentView. Each lookup is required and fails if the id is missing or has
 * another type.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class FavoritesActivity_ViewBinding implements Unbinder {
  private FavoritesActivity activity;

  @UiThread
  public FavoritesActivity_ViewBinding(FavoritesActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public FavoritesActivity_ViewBinding(FavoritesActivity activity, View source) {
    this.activity = activity;

    // Each lookup names its field in the message used when the view is missing or of the wrong
    // class.
    activity.lstVFavProject = Utils.findRequiredViewAsType(source, R.id.lstV_fav_project, "field 'lstVFavProject'", PullToRefreshListView.class);
    activity.lstVFavTask = Utils.findRequiredViewAsType(source, R.id.lstV_fav_task, "field 'lstVFavTask'", PullToRefreshListView.class);
    activity.btnPro = Utils.findRequiredViewAsType(source, R.id.btn_pro, "field 'btnPro'", Button.class);
    activity.btnTask = Utils.findRequiredViewAsType(source, R.id.btn_task, "field 'btnTask'", Button.class);
    activity.viewStub = Utils.findRequiredViewAsType(source, R.id.viewStub, "field 'viewStub'", ViewStub.class);
    activity.layoutFrm = Utils.findRequiredViewAsType(source, R.id.layoutFrm, "field 'layoutFrm'", FrameLayout.class);
    activity.layout_tab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layout_tab'", LinearLayout.class);

    // Drawables load through the source view's context and are left assigned by unbind.
    Context context = source.getContext();
    activity.drawableUnSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_unselected);
    activity.drawableSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_selected);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoritesActivity activity = this.activity;
    // A second unbind throws instead of silently doing nothing.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The activity reference is dropped before the fields are nulled, so any later unbind hits the
    // check above.
    this.activity = null;

    activity.lstVFavProject = null;
    activity.lstVFavTask = null;
    activity.btnPro = null;
    activity.btnTask = null;
    activity.viewStub = null;
    activity.layoutFrm = null;
    activity.layout_tab = null;
  }
}
