/*
 * Builds a two-button dialog from the shared custom_alertdialog layout with a styled message. The
 * Builder's setters only store values; create fills the title and message, sets up the buttons
 * through setButton and returns the dialog without showing it. setButton is package-level so
 * NearbyTaskDialog reuses the same button rules.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarara.wcs.R;

/**
 * Two-button dialog whose message may hold clickable spans (links to the agreement and the
 * policy).
 */
public class PrivacyPolicyDialog extends Dialog {

    public PrivacyPolicyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * A CharSequence so spans, such as clickable links, survive into the TextView.
         */
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public PrivacyPolicyDialog create() {
            final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_alertdialog, null);
            ((TextView) layout.findViewById(R.id.custom_title)).setText(title);
            TextView messageView = (TextView) layout.findViewById(R.id.custom_msg);
            messageView.setText(message);
            // Lets the spans in the message take clicks.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // The choice must be made with a button.
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * Applies one Builder button setting to a layout button. Null text hides the button and skips
     * the listener, so a listener given without text is dropped. With text but a null listener the
     * button shows and does nothing. A click passes the dialog and which (BUTTON_POSITIVE or
     * BUTTON_NEGATIVE) to the listener, matching DialogInterface.OnClickListener; nothing here
     * dismisses the dialog, so a listener that never dismisses leaves it open.
     */
    static void setButton(final Dialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        if (listener != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
