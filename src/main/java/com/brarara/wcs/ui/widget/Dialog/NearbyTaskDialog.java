/*
 * Builds a dialog that shows a list of task JSON objects in the shared custom_alertdialog layout.
 * Builder setters only store values; create inflates the layout, swaps its message view for a
 * ListView backed by EasyAdapter with TaskItemViewHolder rows, and wires the two buttons through
 * PrivacyPolicyDialog.setButton. The returned dialog is not shown yet.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskItemViewHolder;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Two-button dialog listing tasks; a task row opens the task like the other task lists do.
 */
public class NearbyTaskDialog extends Dialog {

    public NearbyTaskDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Starts empty so create works without setData; setData stores the caller's list object,
         * not a copy.
         */
        private ArrayList<JsonObject> data = new ArrayList<JsonObject>();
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

        public Builder setData(ArrayList<JsonObject> data) {
            this.data = data;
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

        public NearbyTaskDialog create() {
            final NearbyTaskDialog dialog = new NearbyTaskDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_alertdialog, null);
            ((TextView) layout.findViewById(R.id.custom_title)).setText(title);
            // The task list takes the message's place.
            View messageView = layout.findViewById(R.id.custom_msg);
            // The ListView goes into the message's parent at the message's index and with its
            // layout parameters, so it keeps the message's place and size rules. It is added
            // before the message is removed because indexOfChild returns -1 once the message is
            // gone.
            ViewGroup parent = (ViewGroup) messageView.getParent();
            ListView listView = new ListView(context);
            listView.setAdapter(new EasyAdapter<JsonObject>(context, TaskItemViewHolder.class, data));
            parent.addView(listView, parent.indexOfChild(messageView), messageView.getLayoutParams());
            parent.removeView(messageView);
            // A null button text hides that button; a null listener leaves the button shown but
            // doing nothing, and neither button dismisses the dialog on its own.
            PrivacyPolicyDialog.setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            PrivacyPolicyDialog.setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // Only outside taps are blocked; unlike PrivacyPolicyDialog, this dialog stays
            // cancelable, so the back key can still close it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
