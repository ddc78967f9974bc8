/*
 * Binds the single message TextView of ReceiveShareMessageActivity to its layout view and releases
 * it again. The binding holds the activity until unbind runs, and unbind may be called only once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class ReceiveShareMessageActivity_ViewBinding implements Unbinder {
    private ReceiveShareMessageActivity targetActivity;

    @UiThread
    public ReceiveShareMessageActivity_ViewBinding(ReceiveShareMessageActivity target) {
        // With no explicit root, the window's decor view is used, so the lookup searches the whole
        // content hierarchy of the activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReceiveShareMessageActivity_ViewBinding(ReceiveShareMessageActivity target, View source) {
        this.targetActivity = target;
        target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReceiveShareMessageActivity target = this.targetActivity;
        // A second unbind finds the target already nulled and throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.targetActivity = null;

        target.textMessage = null;
    }
}
