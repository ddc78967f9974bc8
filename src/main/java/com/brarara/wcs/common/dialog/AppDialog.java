/*
 * Static helpers that show an alert with up to three buttons on an Activity's UI thread. Every
 * convenience overload funnels into the seven-argument show, which does nothing unless the context
 * is an Activity. It posts the building to runOnUiThread so callers on other threads can use it,
 * and after showing it tints the positive and negative buttons with the action-bar colour.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Button;

import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

public class AppDialog {
    public AppDialog() {
        super();
    }

    public static void show(Context context, String title, String message,
            String buttonText, OnClickListener listener) {
        AppDialog.show(context, title, message, new String[] { buttonText },
                listener, null, null);
    }

    /**
     * Passes an empty title, which the main show skips, so the dialog has a message only.
     */
    public static void show(Context context, String message, String buttonText,
            OnClickListener listener) {
        AppDialog.show(context, "", message, new String[] { buttonText },
                listener, null, null);
    }

    /**
     * Any number of labels is passed on; the main show decides which buttons appear.
     */
    public static void show1(Context context, String message, String[] buttons,
            OnClickListener listener) {
        AppDialog.show(context, "", message, buttons, listener,
                null, null);
    }

    public static void show(Context context, String title, String message,
            String[] buttons, OnClickListener positive,
            OnClickListener negative) {
        AppDialog.show(context, title, message, buttons, positive, negative,
                null);
    }

    /**
     * Only one, two or three labels add buttons; any other length builds a dialog without buttons.
     */
    public static void show(final Context context, final String title,
            final String message, final String[] buttons,
            final OnClickListener positive, final OnClickListener negative,
            final OnClickListener neutral) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Builder builder = new Builder(context);
                    if (StringUtils.isNotEmpty(title)) {
                        builder.setTitle(title);
                    }
                    if (StringUtils.isNotEmpty(message)) {
                        builder.setMessage(message);
                    }
                    switch (buttons.length) {
                    case 1:
                        // With one label only the positive button exists, wired to the positive
                        // listener.
                        builder.setPositiveButton(buttons[0], positive);
                        break;
                    case 2:
                        // With two labels the positive button gets a fixed label, so buttons[0] is
                        // not shown and only buttons[1] is used.
                        builder.setPositiveButton("确定", positive);
                        builder.setNegativeButton(buttons[1], negative);
                        break;
                    case 3:
                        builder.setPositiveButton(buttons[0], positive);
                        builder.setNegativeButton(buttons[1], negative);
                        builder.setNeutralButton(buttons[2], neutral);
                        break;
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // getButton only returns the buttons once the dialog has been shown, so the
                    // tinting has to follow show().
                    Button button_yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button button_no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button_yes.setTextColor(ApplicationContextManager.getApplicationContextInstance().getResources().getColor(R.color.base_actionbar_color));
                    button_no.setTextColor(ApplicationContextManager.getApplicationContextInstance().getResources().getColor(R.color.base_actionbar_color));
                }
            });
        }
    }

    /**
     * listeners needs at least as many entries as buttons; for example two labels read
     * listeners[0] and listeners[1] and leave the neutral listener null.
     */
    public static void show(Context context, String title, String message,
            String[] buttons, OnClickListener[] listeners) {
        switch (buttons.length) {
        case 1:
            AppDialog.show(context, title, message, buttons, listeners[0],
                    null, null);
            break;
        case 2:
            AppDialog.show(context, title, message, buttons, listeners[0],
                    listeners[1], null);
            break;
        case 3:
            AppDialog.show(context, title, message, buttons, listeners[0],
                    listeners[1], listeners[2]);
            break;
        }
    }
}
