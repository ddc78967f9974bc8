/*
 * Video display step whose content comes from the base class's instruction and web view. initView
 * only adds the view to the activity's list, and a saved answer is restored as its raw string.
 */
package com.brarara.wcs.ui.qr.steps;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.webinterface.WebAppInterface;

public class StepShowVideo extends TaskStepBase {

	public StepShowVideo(OldTaskWorkingActivity activity, JsonObject question,
			SuperTaskWorkingActivity.AQType action, JsonObject historyAnswer, int seqNumber, int taskType) {
		super(activity, question, R.layout.taskstep_show_video_template,
				action, historyAnswer, seqNumber, taskType);

	}

	@Override
	protected void initView() {

		activity.getListViews().add(stepView);
	}


	@Override
	protected void loadSavedAnswer() {
		setValue(savedValue);
	}

    /**
     * Overwrites the type the base constructor wrote into stepType. For type 41 it exposes a
     * WebAppInterface to page scripts as WatchVideo; questionWebView is set only when the base
     * class loaded the instruction as a web page.
     */
    public void setPhotoType(int type) {
        TextView stepType = (TextView) stepView.findViewById(R.id.stepType);
        stepType.setText(String.valueOf(type));
        if(type == 41){
            WebAppInterface webAppInterface = new WebAppInterface(activity, this.questionWebView, activity,
                    this.taskType, this.sequenceNumber, this, historyAnswer);

            this.questionWebView.addJavascriptInterface(webAppInterface, "WatchVideo");
        }
    }

	/**
	 * Empty: the step has no input of its own to lock in look-back or preview mode.
	 */
	@Override
	protected void disableInput() {
		
	}

}
