/*
 * Price photo step: its button starts CameraPriceActivity for a result through the activity, which
 * receives that result. Restoring history stores the comma-separated image paths and shows each
 * non-empty one on this step's page, and bindStepEvents disables the button.
 */
package com.brarara.wcs.util.steps;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CameraPriceActivity;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

public class StepTakePricePhoto extends TaskStepBase {	
	
	private Button takePhotoButton;
	
	public StepTakePricePhoto(AnswerQuestionActivity activity, JsonObject question, int aqType, JsonObject userAnswerHistory, int stepSequence, int totalStep){
		super(activity, question, R.layout.taskstep_pricephoto_template, aqType, userAnswerHistory, stepSequence, totalStep);
	}
	
	@Override
	protected void initStep() {
		takePhotoButton = (Button) stepView.findViewById(R.id.takePhoto);
		
		activity.getListViews().add(stepView);
		
		takePhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// request code 4: price photo result
				activity.startActivityForResult(new Intent(activity, CameraPriceActivity.class),4);
			}
		});
		
	}

	@Override
	protected void bindStepEvents() {
		takePhotoButton.setEnabled(false);
	}

	@Override
	protected void restoreHistoryAnswer() {
		setValue(historyValue);
		// split already drops trailing empty strings, and the emptiness check below skips any
		// inner ones, so only real paths are shown.
		String[] imagePathArray = historyValue.split(",");
		for(int i=0; i< imagePathArray.length; i++){
			String imagePath = imagePathArray[i];
			if(StringUtils.isNotEmpty(imagePath)){	
				activity.showPhotoOnPage(null, imagePath, stepView, stepSequence);
			}
		}		
	}

}
