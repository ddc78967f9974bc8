/*
 * Warns that there is no WIFI connection before the answering activity uploads. Both buttons call
 * submitOnlyAnswers on that activity, and only the negative button cancels the dialog first.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.AnswerQuestionActivity;

public class ConfirmUploadVideoDialog extends AlertDialog.Builder {

	private AnswerQuestionActivity answerActivity;

	public ConfirmUploadVideoDialog(AnswerQuestionActivity activity) {
		super(activity);
		this.answerActivity = activity;
		initUploadDialog();
	}

	private void initUploadDialog() {
		this.setMessage("检测到您当前没有连接WIFI,确定-继续上传,取消-当下次连接WIFI时自动上传");
		// The message offers to upload now or later, but each choice leads to the same
		// submitOnlyAnswers call.
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answerActivity.submitOnlyAnswers();
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				answerActivity.submitOnlyAnswers();
			}
		});
	}
}
