/*
 * Connects FootprintsActivity's lsvFootMark to the R.id.lsv_footmark view. The one-argument
 * constructor searches the window's decor view. The lookup fails if the view is missing or is not
 * a PullToRefreshListView. unbind nulls the field and throws IllegalStateException on a second
 * call.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class FootprintsActivity_ViewBinding implements Unbinder {
    private FootprintsActivity target;

    @UiThread
    public FootprintsActivity_ViewBinding(FootprintsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FootprintsActivity_ViewBinding(FootprintsActivity target, View source) {
        this.target = target;

        target.lsvFootMark = Utils.findRequiredViewAsType(source, R.id.lsv_footmark, "field 'lsvFootMark'", PullToRefreshListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FootprintsActivity target = this.target;
        // Clearing target first makes any later unbind fail here instead of touching the activity
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lsvFootMark = null;
    }
}
