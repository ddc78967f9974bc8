/*
 * Binds ProjectGroupActivity's refreshableView field to the view with that id, fails when the view
 * is missing, and reset sets the field back to null.
 */
package com.brarara.wcs;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ProjectGroupActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, ProjectGroupActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.refreshableView, "field 'refreshableView'");
		target.refreshableView = (PullToRefreshListView) view;
	}

	public static void reset(ProjectGroupActivity target) {
		target.refreshableView = null;
	}
}
