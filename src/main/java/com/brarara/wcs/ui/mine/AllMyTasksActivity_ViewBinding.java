/*
 * Binds the activity's pull-to-refresh list and its three bucket title strings from a root view,
 * by default the activity's decor view, and clears the list reference on unbind.
 */
package com.brarara.wcs.ui.mine;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class AllMyTasksActivity_ViewBinding implements Unbinder {
    private AllMyTasksActivity target;

    @UiThread
    public AllMyTasksActivity_ViewBinding(AllMyTasksActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AllMyTasksActivity_ViewBinding(AllMyTasksActivity target, View source) {
        this.target = target;

        // Throws if the root has no lVi_tasklist view of type PullToRefreshListView.
        target.lsV = Utils.findRequiredViewAsType(source, R.id.lVi_tasklist, "field 'lsV'", PullToRefreshListView.class);

        Resources res = source.getContext().getResources();
        target.strThisWeek = res.getString(R.string.allmytasks_thisweek);
        target.strWeekMonth = res.getString(R.string.allmytasks_weekMonth);
        target.strGreaterMonth = res.getString(R.string.allmytasks_greaterMonth);
    }

    @CallSuper
    @Override
    public void unbind() {
        AllMyTasksActivity target = this.target;
        // A second unbind throws; only lsV is cleared, and the strings stay set.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lsV = null;
    }
}
