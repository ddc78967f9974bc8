/*
 * A form step whose button launches CaptureActivity for a result under request code 7. When the
 * question's definition asks for an image, it also passes a directory for the scan image.
 * showScanResult puts a scan text into the result view and makes it the answer; here it is called
 * when a saved answer is restored. Disabling only turns off the scan button.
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

public class StepScanQrcode extends TaskStepBase {

	private Button scanButton;
	/**
	 * Defaults to false and only becomes true when the definition text parses to an object whose
	 * "needImage" converts to true.
	 */
	private boolean needImage;

	public StepScanQrcode(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
						  SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber,
						  int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_scanqrcode_template, aqType, historyAnswer, sequenceNumber,
				taskType);

		// The definition is JSON text stored inside a string field, so it is parsed a second time:
		// "{\"needImage\":true}" sets needImage. Non-object text makes getAsJsonObject throw from
		// the constructor.
		String definition = JsonUtil.jsonElementToString(question.get("definition"));
		if (StringUtils.isNotEmpty(definition)) {
			needImage = JsonUtil.jsonElementToBoolean(new JsonParser().parse(definition).getAsJsonObject()
					.get("needImage"));
		}
	}

	@Override
	protected void initView() {

		scanButton = (Button) stepView.findViewById(R.id.scanCodeButton);

		activity.getListViews().add(stepView);

		scanButton.setOnClickListener(this::launchScanner);
	}

	final void launchScanner(View view) {
        Intent scanQRCode = new Intent(activity, CaptureActivity.class);
        if (needImage) {
            // The directory is keyed by the assignment id turned into a string, so assignment 15
            // asks for getImageFilesDir("15").
            String savePath = MediaService.getInstance().getImageFilesDir(activity.getAssignmentId()+"").getPath();
            scanQRCode.putExtra("scanSavePath", savePath);
        }
        // The request code goes back to the activity with the result, so the activity has to match
        // 7 to pick up this scan.
        activity.startActivityForResult( scanQRCode, 7);
    }

	@Override
	protected void loadSavedAnswer() {
		// Restoring only displays the saved text and stores it again; no scan is started.
		showScanResult(stepView, savedValue, 7, sequenceNumber);
	}

	@Override
	protected void disableInput() {
		scanButton.setEnabled(false);
	}


	private void showScanResult(View view, String scanResult, int requestCode, int sequenceNumber) {
		// The result view starts hidden and is made visible only once there is text to show.
		final TextView scanResultTextView = (TextView) view.findViewById(R.id.scanResultTextView);
		scanResultTextView.setVisibility(View.VISIBLE);
		scanResultTextView.setText(scanResult);
		setValue(scanResult);
	}

}
