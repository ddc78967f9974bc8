/*
 * Fills LocalWorkingSearchActivity's annotated fields. Each view is found by id under the given
 * root and cast to its field's type, and the two drawables are loaded from that root's context.
 * The one-argument constructor uses the window's decor view as the root, so the content view must
 * already be set. unbind clears the four view fields once and throws if called again; the drawable
 * fields keep their values.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class LocalWorkingSearchActivity_ViewBinding implements Unbinder {
  private LocalWorkingSearchActivity target;

  @UiThread
  public LocalWorkingSearchActivity_ViewBinding(LocalWorkingSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalWorkingSearchActivity_ViewBinding(LocalWorkingSearchActivity target, View source) {
    this.target = target;

    // A missing view, or one of another type, throws at once, with the quoted field name in the
    // message.
    target.stickyLsv = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyLsv'", PullToRefreshStickyScrollView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);

    Context context = source.getContext();
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalWorkingSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeat call fail at the check above.
    this.target = null;

    target.stickyLsv = null;
    target.layoutData = null;
    target.expandTabView = null;
    target.lsvTasks = null;
  }
}
