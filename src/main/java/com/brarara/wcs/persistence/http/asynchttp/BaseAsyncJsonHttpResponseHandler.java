/*
 * Extends the library handler directly rather than the base handler, so these fields are private
 * and cannot be reached by subclasses. onStart builds the ProgressDialog from message, cancelable
 * and cancelListener, which means those must be set before the request starts. onFinish cancels
 * the dialog, and Dialog.cancel also invokes the cancel listener. A successful body is turned into
 * a String and passed to onSuccessHandledException. A null or empty body is passed as null. Any
 * exception the subclass throws there is redirected to onFailure(0, null, null, e).
 */
package com.brarara.wcs.persistence.http.asynchttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * Combines the progress dialog with success dispatch that hands exceptions to onFailure,
 * extending the library handler directly.
 */
public abstract class BaseAsyncJsonHttpResponseHandler extends AsyncHttpResponseHandler {
	private Context context;
	private DialogInterface.OnCancelListener cancelListener;
	private String message;
	private ProgressDialog progressDialog;
	private boolean cancelable = false;

	public BaseAsyncJsonHttpResponseHandler(Context context) {
		super();
		this.context = context;
	}

	public BaseAsyncJsonHttpResponseHandler(Context ctx, String msg) {
		super();
		this.context = ctx;
		this.message = msg;
	}

	@Override
	public void onStart() {
		// A null or empty message falls back to the built-in default text.
		if (StringUtils.isEmpty(message)) {
			progressDialog = ProgressDialog.show(context, "", "加载中......");
		} else {
			progressDialog = ProgressDialog.show(context, "", message);
		}
		progressDialog.setCancelable(cancelable);
		if (cancelListener != null)
			progressDialog.setOnCancelListener(cancelListener);
		super.onStart();
	}

	@Override
	public void onFinish() {
		try {
			// The isShowing check skips the cancel when onStart never ran or the dialog was
			// already closed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		super.onFinish();
	}

	public void setDialogCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * 取消弹出框是否可用
	 * 
	 * @param cancelable
	 *            :True if the dialog is cancelable, false otherwise.
	 * */
	public void setDialogCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * 显示弹出框
	 */
	public void showDialog() {
		// Does nothing until onStart has created the dialog.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public abstract void onSuccessHandledException(String responseJson);

	public void onSuccess(String responseJson) {
		// Any exception from onSuccessHandledException goes to onFailure.
		try {
			onSuccessHandledException(responseJson);
		} catch (Exception e) {
			onFailure(0, null, null, e);
		}
	}

	@Override
	public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
		// The body is decoded with the platform default charset. An empty body is sent on as null.
		if(responseBody != null && responseBody.length>0) {
			onSuccess(new String(responseBody));
		} else {
			onSuccess(null);
		}
	}
}
