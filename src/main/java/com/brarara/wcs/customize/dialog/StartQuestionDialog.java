/*
 * Shows a non-cancelable notice after an application succeeds, giving the hours allowed to finish
 * and offering to start now. Both buttons replace the detail screen's action text with a start-now
 * label and attach an AnswerNowListener, so the screen stops offering to apply. Confirming also
 * opens the answering activity with the assignment id, plus the task id and title read from the
 * detail JSON.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.listener.AnswerNowListener;

public class StartQuestionDialog extends AlertDialog.Builder {
	private DetailActivity detailActivity;
	private long assignmentId;
	private int taskSubmitDuration;

	public StartQuestionDialog(DetailActivity activity, long assignmentId, int taskSubmitDuration) {
		super(activity);
		this.detailActivity = activity;
		this.assignmentId = assignmentId;
		this.taskSubmitDuration = taskSubmitDuration;
		initDialog();
	}

	private void initDialog() {
		this.setTitle("申请成功");
		this.setCancelable(false);
		// taskSubmitDuration is shown as a number of hours; for example, 24 gives a message asking
		// to finish within 24 hours.
		this.setMessage("请在 " + taskSubmitDuration + " 小时内完成差事。\n现在就开始答题嘛?");
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JsonObject jsonObject = detailActivity.getDetailJsonObject();
				// If the detail JSON is missing, confirming does nothing, not even the button
				// change, though the platform still closes the dialog.
				if (jsonObject != null) {
					showAnswerNowButton();
					Intent intent = new Intent(detailActivity, AnswerQuestionActivity.class);
					// Status 3 adds startWorking as true, and any other status leaves that extra
					// absent.
					if (detailActivity.taskStatus == 3) {
						intent.putExtra("startWorking", true);
					}
					intent.putExtra("assignmentId", assignmentId);
					// Gson's get returns null for a missing key, so the detail JSON must contain
					// both taskId and taskTitle.
					intent.putExtra("taskId", jsonObject.get("taskId").getAsLong());
					intent.putExtra("taskTitle", jsonObject.get("taskTitle").getAsString());
					detailActivity.startActivity(intent);
				}
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showAnswerNowButton();
				dialog.cancel();
			}
		});
	}

	/**
	 * 不显示"申请"，显示"现在开始"
	 */
	private void showAnswerNowButton() {
		TextView detailActionTextView = detailActivity.getDetailActionTextView();
		detailActionTextView.setText("现在开始");
		detailActionTextView.setOnClickListener(new AnswerNowListener(detailActivity));
	}

}
