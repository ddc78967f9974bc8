/*
 * QR code step that also shows an expected value. "taskDetailAnswers" is read as a single string
 * into the stepAnswer view, and the scanner is started under request code 5 instead of 3. Nothing
 * in this class compares a scan with that value. Restore shows and stores a saved scan text, as in
 * the plain QR step.
 */
package com.brarara.wcs.util.steps;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

import net.sourceforge.zbar.QrcodeCameraActivity;

public class StepScanQrcodeNeedCheck extends TaskStepBase {

	private Button scanCodeButton;

	public StepScanQrcodeNeedCheck(AnswerQuestionActivity activity,
			JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_scanqrcode_template,
				taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		scanCodeButton = (Button) stepView.findViewById(R.id.scanCodeButton);

		TextView stepAnswer = (TextView) stepView.findViewById(R.id.stepAnswer);
		// Here "taskDetailAnswers" must be a string or a one-element array, since getAsString
		// throws for a longer array or an object.
		String answer = question.get("taskDetailAnswers").getAsString();
		stepAnswer.setText(answer);
		activity.getListViews().add(stepView);

		scanCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, QrcodeCameraActivity.class);
				// Request code 5 lets the activity's result callback tell this step's scans apart
				// from those of the plain QR step, which uses 3.
				activity.startActivityForResult(intent, 5);
				
			}
		});

	}

	@Override
	protected void restoreHistoryAnswer() {
		showScanResult(stepView, historyValue,
				3, stepSequence);
	}

	@Override
	protected void bindStepEvents() {
		scanCodeButton.setEnabled(false);
	}

	/**
	 * Reveals the result view and stores the same text as the answer, so the display and the saved
	 * value stay equal.
	 */
	private void showScanResult(View v, String scanResult, int requestCode,
			int realIndex) {
		TextView scanResultTextView = (TextView) v
				.findViewById(R.id.scanResultTextView);
		scanResultTextView.setVisibility(View.VISIBLE);
		scanResultTextView.setText(scanResult);

		// 存入答案
		setValue(scanResult);
	}
}
