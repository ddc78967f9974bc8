/*
 * Photo step. The take-photo button and the photo row both open a CapturePhotoDialog, passing the
 * takePhotoOnly flag set through setTakePhotoOnly. No answer is set here. restoreHistoryAnswer
 * splits a comma-separated path list and asks the activity to show each non-empty path on this
 * step's view.
 */
package com.brarara.wcs.util.steps;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.dialog.CapturePhotoDialog;

import org.apache.commons.lang3.StringUtils;

public class StepMultiPhoto extends TaskStepBase {
	
	private Button takePhotoButton;
	private LinearLayout photoRowLayout;
	/**
	 * Read when the dialog is created on a tap, so setting it any time before a tap takes effect;
	 * it defaults to false.
	 */
	private boolean takePhotoOnly;

	public StepMultiPhoto(AnswerQuestionActivity activity, JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_multiphoto_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		activity.getListViews().add(stepView);
		takePhotoButton = (Button) stepView.findViewById(R.id.takePhoto);
		photoRowLayout = (LinearLayout) stepView.findViewById(R.id.rowPhotoWrapper);
		// Each call builds its own listener instance, and both instances do the same thing.
		photoRowLayout.setOnClickListener(createWebViewClient());
		takePhotoButton.setOnClickListener(createWebViewClient());
	}

	private View.OnClickListener createWebViewClient() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new CapturePhotoDialog(activity, takePhotoOnly);
			}
		};
	}
	
	public boolean isTakePhotoOnly() {
		return takePhotoOnly;
	}

	public void setTakePhotoOnly(boolean isTakePhotoOnly) {
		this.takePhotoOnly = isTakePhotoOnly;
	}

	@Override
	protected void restoreHistoryAnswer() {
		// For example, "a.jpg,,b.jpg" gives three entries and the empty middle one is skipped.
		// Trailing empty entries are already dropped by String.split.
		String[] imagePathArray = historyValue.split(",");
		for (int j = 0; j < imagePathArray.length; j++) {
			if (StringUtils.isNotEmpty(imagePathArray[j])) {
				// The activity receives stepSequence minus one as the index, so step 1 maps to
				// index 0.
				activity.showPhotoOnPage(null, imagePathArray[j], stepView, (stepSequence - 1));
			}
		}
	}

	@Override
	protected void bindStepEvents() {
		takePhotoButton.setEnabled(false);
		// Both ways into the photo dialog are turned off.
		photoRowLayout.setEnabled(false);
	}
}
