/*
 * Adds a ProgressDialog around the request to the base handler's string dispatch. onStart shows
 * the dialog, and onFinish cancels it. The cancelable flag, the cancel listener and the message
 * are all read in onStart. Set them before the request starts, because later changes do not reach
 * a dialog that is already showing.
 */
package com.brarara.wcs.persistence.http.asynchttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseAsyncHttpResponseHandlerWrapper extends BaseAsyncHttpResponseHandler {
	private DialogInterface.OnCancelListener cancelListener;
	protected String message;
	protected ProgressDialog progressDialog;
	protected boolean cancelable = false;

	public BaseAsyncHttpResponseHandlerWrapper(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * context is assigned by the super constructor, so this only adds the message.
	 */
	public BaseAsyncHttpResponseHandlerWrapper(Context context, String msg) {
		super(context);
		this.message = msg;
	}

	public BaseAsyncHttpResponseHandlerWrapper(Context context, boolean isNeedHandleMultipleLogin) {
		super();
		this.context = context;
	}

	@Override
	public void onStart() {
		// StringUtils.isEmpty treats null and "" alike, so either one shows the built-in default
		// text.
		if (StringUtils.isEmpty(message)) {
			progressDialog = ProgressDialog.show(context, "", "加载中");
		} else {
			progressDialog = ProgressDialog.show(context, "", message);
		}
		progressDialog.setCancelable(cancelable);
		// The listener also fires when onFinish cancels the dialog, because Dialog.cancel calls
		// the OnCancelListener. It therefore runs after a normal completion as well as after a
		// user cancel.
		if (cancelListener != null)
			progressDialog.setOnCancelListener(cancelListener);
		super.onStart();
	}

	@Override
	public void onFinish() {
		try {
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
	 *             True if the dialog is cancelable, false otherwise.
	 * */
	public void setDialogCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * 显示弹出框
	 */
	public void showDialog() {
		// Before onStart has created the dialog this does nothing. Afterwards it re-shows the same
		// dialog.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
}
