/*
 * Title bar for the QR-code scanning screen. It inflates scan_qrcode_actionbar into itself, asks
 * for full width and wrapped height, and exposes setters for the title text and for the visibility
 * of its home and cancel buttons.
 */
package com.valbetia.mundo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 扫描二维码界面的标题栏
 */
public class ScanQrCodeActionBar extends LinearLayout {

    private TextView homeActionButton;

    private TextView cancelButton;

    private TextView titleTextView;

    private View rootView;

    public ScanQrCodeActionBar(Context context) {
        this(context, null);
    }

    public ScanQrCodeActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this LinearLayout and
        // returns it, so rootView is the bar itself.
        rootView = inflater.inflate(R.layout.scan_qrcode_actionbar, this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // The three views must exist in the inflated layout with these ids, or the setters below
        // throw NullPointerException.
        homeActionButton = (TextView) rootView.findViewById(R.id.homeaction_button);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_button);
        titleTextView = (TextView) rootView.findViewById(R.id.title_textview);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setTitle(int title) {
        // This overload takes a string resource id rather than literal text.
        titleTextView.setText(title);
    }

    public void hideHomeActionButton() {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        homeActionButton.setVisibility(View.GONE);
    }

    public void showHomeActionButton() {
        homeActionButton.setVisibility(View.VISIBLE);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }
}
