/*
 * QR code step. The button starts the zbar camera activity for a result, and restore shows a
 * stored scan text in the result view and stores it as the answer.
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

public class StepScanQrcode extends TaskStepBase {
	
	private Button scanCodeButton;

	public StepScanQrcode(AnswerQuestionActivity activity, JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_scanqrcode_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		scanCodeButton = (Button) stepView.findViewById(R.id.scanCodeButton);
		activity.getListViews().add(stepView);
		
		scanCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, QrcodeCameraActivity.class);
				// The activity receives the scan in its result callback under request code 3; this
				// class has no result handling of its own.
				activity.startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	protected void restoreHistoryAnswer() {
		// History restore uses the same display-and-store path as a fresh result would.
		showScanResult(stepView, historyValue, 3, stepSequence);
	}

	@Override
	protected void bindStepEvents() {
		scanCodeButton.setEnabled(false);
	}
	
	 /**
	  * The text shown and the answer stored come from the same string, so the display always
	  * matches what is saved.
	  */
	 private void showScanResult(View v, String scanResult, int requestCode,
				int realIndex) {
			TextView scanResultTextView = (TextView) v.findViewById(R.id.scanResultTextView);
			scanResultTextView.setVisibility(View.VISIBLE);
			scanResultTextView.setText(scanResult);
			
			// 存入答案
			setValue(scanResult);
		}
}
