/*
 * Binds three views of GroupTasksActivity by id into its package-visible fields and clears them
 * again. inject uses findRequiredView, which fails with an error naming the field when a view is
 * missing from the layout. reset nulls the same three fields.
 */
package com.brarara.wcs;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.menu.ExpandTabView;

public class GroupTasksActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupTasksActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taskWrapperView, "field 'taskWrapperView'");
    target.taskWrapperView = view;
    target.taskRefreshableView = (PullToRefreshListView) finder.findRequiredView(source, R.id.taskRefreshableView, "field 'taskRefreshableView'");
    view = finder.findRequiredView(source, R.id.expandTabView, "field 'expandTabView'");
    target.expandTabView = (ExpandTabView) view;
  }

  public static void reset(GroupTasksActivity target) {
    target.taskWrapperView = null;
    target.taskRefreshableView = null;
    target.expandTabView = null;
  }
}
