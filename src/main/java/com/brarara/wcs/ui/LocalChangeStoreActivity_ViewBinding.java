/*
 * Connects LocalChangeStoreActivity's list and data container fields to their views by id, and
 * clears them again on unbind; ButterKnife.bind in the activity creates it.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class LocalChangeStoreActivity_ViewBinding implements Unbinder {
    private LocalChangeStoreActivity target;

    @UiThread
    public LocalChangeStoreActivity_ViewBinding(LocalChangeStoreActivity target) {
        // Uses the window's decor view as the lookup root, so any view in the activity's content
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LocalChangeStoreActivity_ViewBinding(LocalChangeStoreActivity target, View source) {
        this.target = target;

        // A required lookup fails at once if the id is missing or the view has another type,
        // instead of leaving the field null.
        target.pullToRefreshlsV = Utils.findRequiredViewAsType(source, R.id.lstV_data, "field 'pullToRefreshlsV'", ListView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalChangeStoreActivity target = this.target;
        // Unbinding works only once; a second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pullToRefreshlsV = null;
        target.layoutData = null;
    }
}
