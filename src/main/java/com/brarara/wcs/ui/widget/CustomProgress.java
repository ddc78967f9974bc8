/*
 * Builds and shows a minimal loading dialog in code: show stacks a spinner over a message in a
 * centred vertical layout, applies the cancel settings and returns the already showing dialog so
 * the caller can dismiss it later.
 */
package com.brarara.wcs.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small loading dialog: a spinner and a message.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context);
    }

    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Raw pixels, not dp, so the margin looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Called when the dialog is cancelled, for example by the back key, but not when it is
        // dismissed in code.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
