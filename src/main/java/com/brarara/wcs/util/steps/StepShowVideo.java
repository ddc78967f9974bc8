/*
 * Video step whose initStep only adds its view to the activity's step list; restoring history
 * hands the saved value to setValue, and setPhotoType writes the type number into the stepType
 * label.
 */
package com.brarara.wcs.util.steps;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.webInterface.WebAppInterface;

public class StepShowVideo extends TaskStepBase {

	public StepShowVideo(AnswerQuestionActivity activity, JsonObject question,
			int aqType, JsonObject userAnswerHistory, int stepSequence,
			int totalStep) {
		super(activity, question, R.layout.taskstep_show_video_template, aqType, userAnswerHistory, stepSequence, totalStep);
	}
	
	/**
	 * Only type 41 also exposes a WebAppInterface to the question web view's JavaScript under the
	 * name WatchVideo; any other value only changes the label.
	 */
	public void setPhotoType(int photoType){
		TextView stepType = (TextView) stepView.findViewById(R.id.stepType);
		stepType.setText(String.valueOf(photoType));
		if(photoType == 41){
			WebAppInterface webInterface = new WebAppInterface(activity, questionWebView, activity, 41);
			questionWebView.addJavascriptInterface(webInterface, "WatchVideo");
		}
	}

	@Override
	protected void initStep() {
		activity.getListViews().add(stepView);
	}

	@Override
	protected void bindStepEvents() {
		
	}

	@Override
	protected void restoreHistoryAnswer() {
		setValue(historyValue);
	}

}
