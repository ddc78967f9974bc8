// Stand-in for the KProgressHUD library: a dialog with a spinner (and an optional label) on a dark rounded box,
// shown by show() and closed by dismiss(). The platform spinner turns at its own speed.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private final Dialog dialog;
    private int widthDp;
    private int heightDp;
    private float dimAmount;
    private String label;

    private KProgressHUD(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setSize(int width, int height) {
        widthDp = width;
        heightDp = height;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Each call builds a new box and shows the dialog again, unlike the library, whose show() does
     * nothing while the HUD is already showing.
     */
    public KProgressHUD show() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (widthDp * density));
        box.setMinimumHeight((int) (heightDp * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#b0000000"));
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setTextColor(Color.WHITE);
            labelView.setText(label);
            box.addView(labelView);
        }
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
