/*
 * Configures a non-cancelable exit prompt with three buttons: save a temporary answer and leave,
 * leave without saving, or stay. The constructor only does setup, so the caller still has to
 * create and show the dialog. Both exit paths call finishAndPauseWebView on the activity before
 * closing the dialog.
 */
package com.brarara.wcs.ui.qr.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;

public class NeedSaveQuestionDialog extends AlertDialog.Builder {
	private String placeholder = "";
	private OldTaskWorkingActivity activity;

	public NeedSaveQuestionDialog(OldTaskWorkingActivity activity) {
		super(activity);
		this.activity = activity;
		setupButtons();
	}

	private void setupButtons() {
		setTitle(this.getContext().getResources()
				.getString(R.string.msg_apply_hint));
		// Back presses and taps outside do not dismiss it, so one of the three buttons has to be
		// chosen.
		setCancelable(false);
		setMessage(this.getContext().getResources()
				.getString(R.string.task_hint_exit));
		setNegativeButton(this.getContext().getResources()
				.getString(R.string.alipay_save),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						saveAndExit(dialog, which);
					}
				});
		setNeutralButton(this.getContext().getResources()
				.getString(R.string.alipay_unsave),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						exitWithoutSaving(dialog, which);
					}

				});
		setPositiveButton(this.getContext().getResources()
				.getString(R.string.menu_cancle),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						cancelDialog(dialog, which);
					}
				});
	}

	final void saveAndExit(DialogInterface dialog, int which) {
		// The answer is built and stored before the activity is finished, so buildAnswer runs
		// while the activity is still open.
		AnswerV2 answer = activity.buildAnswer();
		AnswerService.getInstance().saveTempAnswer(answer);
		activity.finishAndPauseWebView();
		dialog.cancel();
	}

	final void exitWithoutSaving(DialogInterface dialog, int which) {
		activity.finishAndPauseWebView();
		dialog.cancel();
	}

	static void cancelDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
