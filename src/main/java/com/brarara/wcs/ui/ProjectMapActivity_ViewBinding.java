/*
 * Ties ProjectMapActivity's tab menu, map view and load-more text to views looked up by id, and
 * releases all three fields again on unbind, which can be called once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class ProjectMapActivity_ViewBinding implements Unbinder {
  private ProjectMapActivity target;

  @UiThread
  public ProjectMapActivity_ViewBinding(ProjectMapActivity target) {
    // Roots the lookups at the decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectMapActivity_ViewBinding(ProjectMapActivity target, View source) {
    this.target = target;

    // The tab menu here comes from the expand_tab id. A missing id or a wrong class throws
    // IllegalStateException.
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expand_tab, "field 'expandTabView'", ExpandTabView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    target.textViewLoadMoreTask = Utils.findRequiredViewAsType(source, R.id.textView_moretask, "field 'textViewLoadMoreTask'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectMapActivity target = this.target;
    // Throws on a second call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandTabView = null;
    target.wcsBaiduMapView = null;
    target.textViewLoadMoreTask = null;
  }
}
