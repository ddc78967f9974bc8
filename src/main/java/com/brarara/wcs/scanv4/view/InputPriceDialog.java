/*
 * Shows a title-less dialog asking for a price, accepting digits with a decimal point, and reports
 * the entered text or a cancel to a listener. It reuses the barcode dialog's layout and view ids,
 * changing only the label, hint and input type. Cancel always dismisses the dialog, while confirm
 * dismisses it only when a listener is set.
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

public class InputPriceDialog extends Dialog {
    private onConfirmOnclickListener confirmListener;
    public InputPriceDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_input_dialog);
        setCanceledOnTouchOutside(false);
        TextView textView_name = findViewById(R.id.textview_name);
        textView_name.setText(getContext().getResources().getString(R.string.scan_text_hint_price));

        CleanEditText editText = findViewById(R.id.editText_price);
        // The number class plus the decimal flag allows input such as 12.50, but no minus sign,
        // since the signed flag is not set.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setHint(getContext().getResources().getString(R.string.scan_text_hint_price));

        View submit = findViewById(R.id.bt_confirm);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String value = editText.getText().toString();
                // Empty text does nothing. Non-empty text is passed on exactly as typed, without
                // parsing.
                if (StringUtils.isNotEmpty(value)) {
                    if (confirmListener != null) {
                        confirmListener.onConfirmClick(value);
                        // Dismissal comes after the listener has run and only when a listener
                        // exists. Without one, the dialog stays open.
                        dismiss();
                    }

                }


            }
        });

        View cancel = findViewById(R.id.textview_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the dialog is dismissed before the listener is told, the reverse of the
                // barcode dialog's cancel order.
                dismiss();
                if (confirmListener != null)
                    confirmListener.onCancelClick();
            }
        });

    }

    public void setOnConfirmOnclickListener(onConfirmOnclickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Same shape as the barcode dialog's listener but a separate type, so one implementation
     * cannot be registered on both dialogs.
     */
    public interface onConfirmOnclickListener {
        void onConfirmClick(String value);

        void onCancelClick();
    }
}
