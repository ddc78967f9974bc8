/*
 * Shows a title-less, digits-only entry dialog asking for a barcode and passes the typed text to a
 * registered listener. onCreate inflates the shared input layout, sets the label and hint, and
 * wires up the confirm and cancel views. Clicks are reported only if a listener was set through
 * setOnConfirmOnclickListener first.
 */
package com.brarara.wcs.scanv4.view;

import com.brarara.wcs.ui.widget.CleanEditText;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brarara.wcs.scan.R;

import org.apache.commons.lang3.StringUtils;

public class InputBarcodeDialog extends Dialog {
    private onConfirmOnclickListener confirmListener;

    public InputBarcodeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_input_dialog);
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        TextView textView_name = findViewById(R.id.textview_name);
        textView_name.setText(getContext().getResources().getString(R.string.scan_text_hint_barcode));
        CleanEditText editText = findViewById(R.id.editText_price);
        // Accepts digits only, with no decimal point or sign, unlike the price dialog that shares
        // this layout.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(getContext().getResources().getString(R.string.scan_text_hint_barcode));

        View submit = findViewById(R.id.bt_confirm);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String value = editText.getText().toString();
                // Empty text is ignored. Nothing in this handler dismisses the dialog, so it stays
                // open after a confirm.
                if (StringUtils.isNotEmpty(value)) {
                    if (confirmListener != null) {
                        confirmListener.onConfirmClick(value);
                    }

                }


            }
        });

        View cancel = findViewById(R.id.textview_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears the cancel before the dialog is dismissed.
                if (confirmListener != null) {
                    confirmListener.onCancelClick();
                }
                dismiss();
            }
        });

    }

    public void setOnConfirmOnclickListener(onConfirmOnclickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * One callback type serves both buttons. onConfirmClick receives the raw non-empty text, not a
     * parsed number.
     */
    public interface onConfirmOnclickListener {
        void onConfirmClick(String value);

        void onCancelClick();
    }
}
