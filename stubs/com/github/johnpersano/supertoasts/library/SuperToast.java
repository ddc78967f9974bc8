// Stand-in for SuperToasts 2.x's com.github.johnpersano.supertoasts.library.SuperToast: hands each call on to
// the served SuperToasts 1.3.4 toast (com.github.johnpersano.supertoasts.SuperToast).
package com.github.johnpersano.supertoasts.library;

import android.content.Context;

public class SuperToast {

    private final com.github.johnpersano.supertoasts.SuperToast toast;

    private SuperToast(com.github.johnpersano.supertoasts.SuperToast toast) {
        this.toast = toast;
    }

    public static SuperToast create(Context context, String text, int duration) {
        return new SuperToast(com.github.johnpersano.supertoasts.SuperToast.create(context, text, duration));
    }

    public SuperToast setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    public void show() {
        toast.show();
    }
}
