/*
 * Asks whether to save answers when leaving a task, with save, don't-save and cancel buttons. Save
 * copies the web view's answers into the activity and runs SaveAnswerTask with savedAnswer and
 * true. Don't-save runs the task with the activity's historyAnswer in both answer slots and false.
 * It also opens the home screen when the activity came from the register page. Cancel only closes
 * the dialog.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.asynctask.SaveAnswerTask;

public class NeedSaveQuestionDialog extends AlertDialog.Builder {

	private AnswerQuestionActivity answerActivity;
	/**
	 * This stays empty unless the two-argument constructor supplies it. The save button reads this
	 * field, not the argument passed to initDialog.
	 */
	private String savedAnswer = "";

	public NeedSaveQuestionDialog(AnswerQuestionActivity activity) {
		super(activity);
		this.answerActivity = activity;
		initDialog("");
	}

	public NeedSaveQuestionDialog(AnswerQuestionActivity activity, String savedAnswer) {
		super(activity);
		this.answerActivity = activity;
		this.savedAnswer = savedAnswer;
		initDialog(savedAnswer);
	}

	private void initDialog(String currentAnswer) {
		this.setTitle("提示");
		this.setCancelable(false);
		this.setMessage("您将退出此任务答题,需要保存吗?");
		this.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answerActivity.setWebViewAnswer();
				// savedAnswer holds the value captured at construction; it is not read again after
				// setWebViewAnswer runs.
				new SaveAnswerTask(answerActivity, savedAnswer, null, true).execute();
				dialog.cancel();
			}
		});

		this.setNeutralButton("不保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new SaveAnswerTask(answerActivity, answerActivity.historyAnswer, answerActivity.historyAnswer, false)
						.execute();
				// Only a flow that started from the register page is sent on to HomeActivity;
				// otherwise no navigation happens here.
				if (answerActivity.isFromRegisterPage()) {
					Intent intent = new Intent(answerActivity, HomeActivity.class);
					answerActivity.startActivity(intent);
				}
				dialog.cancel();
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}
}
