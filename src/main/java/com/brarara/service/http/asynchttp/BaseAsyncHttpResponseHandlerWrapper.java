/*
 * Wraps each request in a progress dialog. onStart shows the dialog with the given message or a
 * default text, applies cancelability and an optional cancel listener. onFinish cancels the dialog
 * if it is still showing. The setters must run before the request starts, because onStart reads
 * these fields only once. Success handling is inherited, so subclasses still implement
 * onSuccessHandledException.
 */
package com.brarara.service.http.asynchttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseAsyncHttpResponseHandlerWrapper extends BaseAsyncHttpResponseHandler {

    private DialogInterface.OnCancelListener dialogCancelListener;
    public boolean dialogCancelable = false;
    public ProgressDialog progressDialog;
    public String dialogMessage;

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public BaseAsyncHttpResponseHandlerWrapper(Context context) {
        super(context);
        this.context = context;
    }

    public BaseAsyncHttpResponseHandlerWrapper(Context context, boolean dialogCancelable) {
        this.context = context;
    }

    public BaseAsyncHttpResponseHandlerWrapper(Context context, String dialogMsg) {
        super(context);
        this.dialogMessage = dialogMsg;
    }

    public void setDialogCancelListener(DialogInterface.OnCancelListener dialogCancelListener) {
        this.dialogCancelListener = dialogCancelListener;
    }

    public void setDialogCancelable(boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
    }

    public void showDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }


    @Override
    public void onStart() {
        // StringUtils.isEmpty is true for both null and an empty message, and either case falls
        // back to the default loading text.
        if (StringUtils.isEmpty(dialogMessage)) {
            progressDialog = ProgressDialog.show(context, "", "加载中...");
        } else {
            progressDialog = ProgressDialog.show(context, "", dialogMessage);
        }
        // Read at show time, so a later setDialogCancelable call only affects the next onStart.
        progressDialog.setCancelable(dialogCancelable);
        if (dialogCancelListener != null) {
            progressDialog.setOnCancelListener(dialogCancelListener);
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        // Completely optional event handler - use as a convenience to hide your loading
        // indicators or similar.
        try {
            // cancel() can throw IllegalArgumentException when the dialog's window is no longer
            // attached. That is printed, and super.onFinish still runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        super.onFinish();
    }


}
