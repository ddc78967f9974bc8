/*
 * A Dialog subclass whose nested Builder collects a title, a message and up to two buttons, given
 * as strings or resource ids. create() turns these into a dialog built from a custom layout.
 * Setters only store values and the layout is filled when create() runs, so later setter calls do
 * not change an already created dialog. A button whose text was never set is hidden, and a button
 * with text but no listener shows without a click handler. Clicks pass the dialog and the standard
 * BUTTON_POSITIVE or BUTTON_NEGATIVE code to the listener without dismissing it. create() does not
 * show the dialog.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarara.wcs.R;

/**
 * 自定义双按钮
 *
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * theme is a style resource; create() uses R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds pending values between chained setter calls; each setter returns this builder.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource is resolved at once. It must be plain text, because getText returns a
         * CharSequence that is cast to String.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Text and listener are stored together, so a later call replaces both.
         */
        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Inflates a fresh layout on every call, so one Builder can produce several independent
         * dialogs from the same values.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_alertdialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            ((TextView) layout.findViewById(R.id.custom_title)).setText(title);
            // Null text hides the button; text with a null listener leaves the button visible but
            // without a click handler.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The final dialog is captured so the listener gets the same instance
                            // that create() returns. Dismissing it is left to the listener.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // Without a message the layout's own text in that view is left as it is.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.custom_msg)).setText(message);
            }

            dialog.setContentView(layout);
            // Touches outside do not close the dialog; the cancelable flag is left at the Dialog
            // default.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
    }
}
