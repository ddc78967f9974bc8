/*
 * Shows a non-cancelable prompt asking whether to save an offline task in the answering activity.
 * Saving pushes the web view's answers into the activity and checks them. Only when the check
 * passes does it update the stored offline answer and finish; a failed check leaves the activity
 * open. Cancelling sets the offline answer flag to 0 and finishes.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.AnswerQuestionActivity;

public class NeedSaveOfflineAnswerDialog extends AlertDialog.Builder {

	private AnswerQuestionActivity answerActivity;

	public NeedSaveOfflineAnswerDialog(AnswerQuestionActivity activity) {
		super(activity);
		this.answerActivity = activity;
		initDialog();
	}

	private void initDialog() {
		this.setTitle("提示");
		this.setCancelable(false);
		this.setMessage("是否保存此离线任务?");
		this.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This must run before the check, so that the check sees the answers currently in
				// the web view.
				answerActivity.setWebViewAnswer();
				boolean isSubmitSuccess = answerActivity.checkSubmitAsnwer();

				if (isSubmitSuccess) {
					answerActivity.updateOfflineAnswer();
					answerActivity.finish();
					dialog.cancel();
				}
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				answerActivity.updateOfflineAnswerFlag(0);
				answerActivity.finish();
			}
		});
	}
}
