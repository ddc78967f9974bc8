/*
 * As soon as it is constructed, it shows a titled chooser with two items, camera capture and phone
 * album, built with a separate builder rather than itself. The index of the picked item, 0 for
 * camera and 1 for album, is passed to the answering activity's takeVideo.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.AnswerQuestionActivity;

public class TakeVideoDialog extends AlertDialog.Builder {
	private AnswerQuestionActivity answerActivity;

	public TakeVideoDialog(AnswerQuestionActivity activity) {
		super(activity);
		this.answerActivity = activity;
		showChooseDialog();
	}

	private void showChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(answerActivity);
		builder.setTitle("设置");
		builder.setItems(new CharSequence[] { "相机拍摄", "手机相册" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				answerActivity.takeVideo(item);
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
