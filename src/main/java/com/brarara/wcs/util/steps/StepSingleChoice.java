/*
 * Renders the question's taskDetailAnswers as radio buttons. A user check either stores that
 * option's text and moves to the next page or, for the option whose 1-based position equals
 * taskDetailDeathResp, rejects the task application instead. Restoring history re-checks the saved
 * option while a flag tells the listener to skip it, and bindStepEvents disables every option.
 */
package com.brarara.wcs.util.steps;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class StepSingleChoice extends TaskStepBase {	
	
	/**
	 * True only while restoreHistoryAnswer clicks the saved option, so the check listener ignores
	 * that click.
	 */
	private boolean restoringHistoryAnswer;

	public StepSingleChoice(AnswerQuestionActivity activity, JsonObject question, int aqType, JsonObject userAnswerHistory, int stepSequence, int totalStep){
		super(activity, question, R.layout.taskstep_singlechoice_template, aqType, userAnswerHistory, stepSequence, totalStep);
	}	

	@Override
	protected void initStep() {
		activity.getListViews().add(stepView);
		// Compared with each option's 1-based position; e.g. a value of 2 makes the second option
		// the rejecting one.
		final int taskDetailDeathResp = AndroidUtil.jsonElementToInteger(question.get("taskDetailDeathResp"));
		JsonArray jsonArray = question.get("taskDetailAnswers").getAsJsonArray();
		RadioGroup radioGroup = (RadioGroup)stepView.findViewById(R.id.stepRadioGroup);
		for(int i=0; i<jsonArray.size(); i++){
			String radioButtonText = jsonArray.get(i).getAsString();
			final int counter = i+1;
			final RadioButton radioButton = new RadioButton(activity);
			radioButton.setText(radioButtonText);
			radioGroup.addView(radioButton);
			radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking, and the check a restore makes, do nothing. Any option but the
					// rejecting one stores its text and moves on.
					if( isChecked && !restoringHistoryAnswer ){
						if( taskDetailDeathResp == counter ){
							activity.rejectTaskApplication(stepSequence, "");
						} else {
							String text = radioButton.getText().toString();
							setValue(text);
							activity.gotoNextPage();
						}
					}
				}
			});
		}
	}	

	@Override
	protected void restoreHistoryAnswer() {
		setValue(historyValue);
		RadioGroup radioGroup = (RadioGroup)stepView.findViewById(R.id.stepRadioGroup);
		for(int i=0; i<radioGroup.getChildCount(); i++){
			RadioButton radioButton = (RadioButton)radioGroup.getChildAt(i);
			// Matches on exact option text, since the listener stores the text; the first match is
			// clicked and the loop stops.
			if( radioButton.getText().equals(historyValue) ){
				restoringHistoryAnswer = true;
				radioButton.performClick();
				restoringHistoryAnswer = false;
				break;
			}
		}
	}

	@Override
	protected void bindStepEvents() {
		RadioGroup radioGroup = (RadioGroup)stepView.findViewById(R.id.stepRadioGroup);
		for(int i=0; i<radioGroup.getChildCount(); i++){
			RadioButton radioButton = (RadioButton)radioGroup.getChildAt(i);
			radioButton.setEnabled(false);
		}
	}
}
