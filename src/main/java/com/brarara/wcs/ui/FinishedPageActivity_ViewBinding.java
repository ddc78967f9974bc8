/*
 * Binds FinishedPageActivity's five view fields by id and clears them again on unbind. The
 * one-argument constructor uses the window's decor view as the search root. findRequiredViewAsType
 * fails with the quoted field name when a view is missing or has another type. unbind nulls its
 * target field before clearing the views, so a second call throws IllegalStateException.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class FinishedPageActivity_ViewBinding implements Unbinder {
    private FinishedPageActivity target;

    @UiThread
    public FinishedPageActivity_ViewBinding(FinishedPageActivity target) {
        // The decor view contains the inflated content, so setContentView must already have run,
        // as it does in onCreateHandledException before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FinishedPageActivity_ViewBinding(FinishedPageActivity target, View source) {
        this.target = target;

        target.layoutTag = Utils.findRequiredViewAsType(source, R.id.layout_Tags, "field 'layoutTag'", LinearLayout.class);
        target.taskLsv = Utils.findRequiredViewAsType(source, R.id.tasks_lsv, "field 'taskLsv'", ListView.class);
        target.buttonCheckState = Utils.findRequiredViewAsType(source, R.id.check_state_button, "field 'buttonCheckState'", Button.class);
        target.layoutTasksRecommend = Utils.findRequiredViewAsType(source, R.id.layout_tasks_recommend, "field 'layoutTasksRecommend'", RelativeLayout.class);
        target.textViewSuccessHint = Utils.findRequiredViewAsType(source, R.id.textView_success_hint, "field 'textViewSuccessHint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Keeping the target in a local lets the field be cleared first while the view fields
        // below are still reachable through it.
        FinishedPageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutTag = null;
        target.taskLsv = null;
        target.buttonCheckState = null;
        target.layoutTasksRecommend = null;
        target.textViewSuccessHint = null;
    }
}
