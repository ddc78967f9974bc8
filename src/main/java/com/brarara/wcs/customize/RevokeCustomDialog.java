/*
 * Builds a dialog entirely in code: a vertical layout with a message text above a row of two
 * buttons. The texts and click handlers are set afterwards through the setters, and the right
 * button can be hidden to leave a single action.
 */
package com.brarara.wcs.customize;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a message and a left and a right button.
 */
public class RevokeCustomDialog extends Dialog {
    private final TextView hintText;
    private final Button leftButton;
    private final Button rightButton;

    public RevokeCustomDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 20);
        hintText = new TextView(context);
        layout.addView(hintText);
        LinearLayout buttons = new LinearLayout(context);
        // Width 0 with weight 1 on both buttons splits the row's width evenly; the same params
        // object is passed to both addView calls.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        leftButton = new Button(context);
        rightButton = new Button(context);
        buttons.addView(leftButton, params);
        buttons.addView(rightButton, params);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setHintText(String text) {
        hintText.setText(text);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setOnClickListener(listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }

    /**
     * GONE takes the button out of layout, so the weighted left button then spreads over the whole
     * row.
     */
    public void setRightBtnGone() {
        rightButton.setVisibility(View.GONE);
    }
}
