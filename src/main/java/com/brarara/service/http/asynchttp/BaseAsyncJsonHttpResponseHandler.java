/*
 * Uses the same dialog lifecycle as the wrapper class but builds directly on the library handler.
 * onStart shows a progress dialog with a custom or default message, and onFinish cancels it. A
 * success body becomes a String, or null when empty, and is passed to onSuccessHandledException.
 * Unlike BaseAsyncHttpResponseHandler, exceptions from that method are swallowed without printing.
 * All dialog state is private and set only through constructors and setters.
 */
package com.brarara.service.http.asynchttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public abstract class BaseAsyncJsonHttpResponseHandler extends AsyncHttpResponseHandler {

    private String dialogMessage;
    private DialogInterface.OnCancelListener dialogCancelListener;
    private Context context;
    /**
     * The dialog cannot be cancelled unless setDialogCancelable(true) runs before onStart.
     */
    private boolean dialogCancelable = false;
    private ProgressDialog progressDialog;

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public BaseAsyncJsonHttpResponseHandler(Context context) {
        // Leaves dialogMessage null, so onStart shows the default loading text.
        this.context = context;
    }

    public abstract void onSuccessHandledException(String content);

    public void onSuccess(String content) {
        // Any exception from the subclass is dropped silently, so a parsing failure leaves no
        // trace in the logs.
        try {
            onSuccessHandledException(content);
        } catch (Exception e) {

        }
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


    public BaseAsyncJsonHttpResponseHandler(Context context, String dialogMsg) {
        this.context = context;
        this.dialogMessage = dialogMsg;
    }


    @Override
    public void onStart() {
        // Both null and an empty message select the default text.
        if (StringUtils.isEmpty(dialogMessage)) {
            progressDialog = ProgressDialog.show(context, "", "加载中...");
        } else {
            progressDialog = ProgressDialog.show(context, "", dialogMessage);
        }
        progressDialog.setCancelable(dialogCancelable);
        if (dialogCancelListener != null) {
            // The listener is attached only when set before the request starts.
            progressDialog.setOnCancelListener(dialogCancelListener);
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        super.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // new String(bytes) uses the platform default charset, and a missing or empty body is
        // passed on as null.
        if (responseBody != null && responseBody.length > 0) {
            String content = new String(responseBody);
            onSuccess(content);
        } else {
            onSuccess(null);
        }
    }


}
