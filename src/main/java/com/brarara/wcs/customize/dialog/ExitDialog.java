/*
 * Shows a non-cancelable confirmation before the app is left. Confirming finishes the given
 * activity, and cancelling only closes the dialog.
 */
package com.brarara.wcs.customize.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitDialog extends AlertDialog.Builder {
	private Activity activity;

	public ExitDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		initExitDialog();
	}

	private void initExitDialog() {
		this.setTitle("提示");
		// Back press cannot dismiss it, so the user has to choose one of the two buttons.
		this.setCancelable(false);
		this.setMessage("确定要退出微差事");
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}
}
