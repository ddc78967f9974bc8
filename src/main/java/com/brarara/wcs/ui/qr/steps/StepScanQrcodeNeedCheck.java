/*
 * A form step like the plain scan step, with one addition: it shows the expected value from the
 * question's "answers" in the stepAnswer view. Its button launches CaptureActivity with request
 * code 7, adding a save directory when the definition's "needImage" is true. showScanResult fills
 * the result view and sets the answer, and restoring calls it with the saved text. Disabling only
 * turns off the scan button.
 */
package com.brarara.wcs.ui.qr.steps;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.MediaService;
import com.brarara.wcs.R;
import com.brarara.wcs.scan.CaptureActivity;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

import org.apache.commons.lang3.StringUtils;

public class StepScanQrcodeNeedCheck extends TaskStepBase {

	private Button scanButton;
	/**
	 * False unless the definition text holds an object whose "needImage" converts to true.
	 */
	private boolean needImage;

	public StepScanQrcodeNeedCheck(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
								   SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber,
								   int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_scanqrcode_template, aqType, historyAnswer, sequenceNumber,
				taskType);

		// The definition is JSON inside a string, parsed again here; a non-object definition makes
		// the constructor throw.
		String definition = JsonUtil.jsonElementToString(question.get("definition"));
		if (StringUtils.isNotEmpty(definition)) {
			needImage = JsonUtil.jsonElementToBoolean(new JsonParser().parse(definition).getAsJsonObject()
					.get("needImage"));
		}
	}

	@Override
	protected void initView() {

		scanButton = (Button) stepView.findViewById(R.id.scanCodeButton);

		TextView stepAnswer = (TextView) stepView.findViewById(R.id.stepAnswer);
		// Here "answers" is read as a single string rather than an array of options.
		String answer = question.get("answers").getAsString();
		stepAnswer.setText(answer);

		activity.getListViews().add(stepView);

		scanButton.setOnClickListener(this::launchScanner);
	}

	final void launchScanner(View v) {
        Intent scanQRCode = new Intent(activity, CaptureActivity.class);
        if (needImage) {
            // The scan image directory is looked up by the assignment id as a string.
            String savePath = MediaService.getInstance().getImageFilesDir(activity.getAssignmentId()+"").getPath();
            scanQRCode.putExtra("scanSavePath", savePath);
        }
        // The activity receives this request code with the scan result and must match 7 to handle
        // this step.
        activity.startActivityForResult( scanQRCode, 7);
    }

	@Override
	protected void loadSavedAnswer() {
		// Shows the saved text in the result view and stores it as the answer without starting a
		// new scan.
		showScanResult(stepView, savedValue, 6, sequenceNumber);
	}

	@Override
	protected void disableInput() {
		scanButton.setEnabled(false);
	}


	private void showScanResult(View view, String scanResult, int requestCode, int sequenceNumber) {
		// The view is searched again on each call, and the stored answer is exactly the text
		// shown.
		final TextView scanResultTextView = (TextView) view.findViewById(R.id.scanResultTextView);
		scanResultTextView.setVisibility(View.VISIBLE);
		scanResultTextView.setText(scanResult);
		setValue(scanResult);
	}

}
