/*
 * Photo step: the take-photo button and the photo area both open a CapturePhotoDialog, passing
 * takePhotoOnly. The answer is a comma-separated list of image paths; restoring it shows each
 * non-empty path on this step's page, and bindStepEvents disables both click targets.
 */
package com.brarara.wcs.util.steps;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.dialog.CapturePhotoDialog;

import org.apache.commons.lang3.StringUtils;

public class StepTakePhoto extends TaskStepBase {	
	
	private LinearLayout photoLayout;
	private Button takePhotoButton;
	/**
	 * Set by the constructor, false through the shorter one, and read each time a dialog opens, so
	 * setTakePhotoOnly affects only later clicks.
	 */
	private boolean takePhotoOnly;
	
	public StepTakePhoto(AnswerQuestionActivity activity, JsonObject question, int aqType, JsonObject userAnswerHistory, int stepSequence, int totalStep){
		this(activity, question, false, aqType, userAnswerHistory, stepSequence, totalStep);
	}
	
	public StepTakePhoto(AnswerQuestionActivity activity, JsonObject question, boolean takePhotoOnly, int aqType, JsonObject userAnswerHistory, int stepSequence, int totalStep){
		super(activity, question, R.layout.taskstep_photo_template, aqType, userAnswerHistory, stepSequence, totalStep);
		this.takePhotoOnly = takePhotoOnly;
	}
	
	@Override
	protected void initStep() {
		takePhotoButton = (Button) stepView.findViewById(R.id.takePhoto);
		photoLayout = (LinearLayout) stepView.findViewById(R.id.photoLayoutWrapper);
		activity.getListViews().add(stepView);
		
		takePhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CapturePhotoDialog(activity, takePhotoOnly);
			}
		});
		
		// The photo area opens the same dialog as the button, so tapping either target behaves
		// alike.
		photoLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new CapturePhotoDialog(activity, takePhotoOnly);
			}
		});
		
	}
	
	
	

	public boolean isTakePhotoOnly() {
		return takePhotoOnly;
	}

	public void setTakePhotoOnly(boolean takePhotoOnly) {
		this.takePhotoOnly = takePhotoOnly;
	}

	@Override
	protected void bindStepEvents() {
		takePhotoButton.setEnabled(false);
		photoLayout.setEnabled(false);
	}

	@Override
	protected void restoreHistoryAnswer() {
		setValue(historyValue);
		// Empty pieces from doubled or leading commas are skipped; e.g. "a.jpg,,b.jpg" shows two
		// photos.
		String[] imagePathArray = historyValue.split(",");
		for(int i=0; i< imagePathArray.length; i++){
			String imagePath = imagePathArray[i];
			if(StringUtils.isNotEmpty(imagePath)){	
				activity.showPhotoOnPage(null, imagePath, stepView, stepSequence);
			}
		}		
	}

}
