/*
 * Single-choice step that adds one radio button per entry of the question's answers array and acts
 * as soon as one is checked. Picking the option whose 1-based position equals deathResp rejects
 * the task through the activity. Any other pick stores the button text as the answer and moves to
 * the next page. loadSavedAnswer re-checks the saved option with loadingSavedAnswer raised, so
 * restoring triggers neither action.
 */
package com.brarara.wcs.ui.qr.steps;

import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

public class StepSingleChoice extends TaskStepBase {

	/**
	 * True only while loadSavedAnswer clicks a button, so the listener skips its reject and
	 * advance logic.
	 */
	private boolean loadingSavedAnswer;

    public StepSingleChoice(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject, SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int seqNumber, int taskType) {
		super(taskWorkingActivity, jsonObject,
				R.layout.taskstep_singlechoice_template, aqType, historyAnswer,
				seqNumber, taskType);

	}

	@Override
	protected void initView() {

		this.activity.getListViews().add(stepView);
		// Compared with 1-based option positions; deathResp 2 matches the second answer, and a
		// value matching no position leaves every option as an ordinary choice.
		final int taskDetailDeathResp = JsonUtil.jsonElementToInteger(question.get("deathResp"));

		JsonArray answers = question.get("answers").getAsJsonArray();

		RadioGroup radioGroup = (RadioGroup) stepView
				.findViewById(R.id.stepRadioGroup);
		for (int i = 0; i < answers.size(); i++) {
			String radioButtonText = answers.get(i).getAsString();
			RadioButton radioButton = new RadioButton(activity);
			radioButton.setText(radioButtonText);

			radioGroup.addView(radioButton);
			// Positions start at 1 to line up with deathResp.
			final int counter = i + 1;
			final RadioButton radioButton2 = radioButton;

			radioButton2
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked == true && !loadingSavedAnswer) {

								if(taskDetailDeathResp == counter){
									activity.rejectTaskApplication(
											sequenceNumber,"");
									
								}else{
									
									   String text = radioButton2.getText().toString();
								        // The answer is the visible text, not the position, which
								        // is what loadSavedAnswer matches on.
								        setValue(text);
									 gotoNextPage();
								}
							}

						}
					});

		}

	}

	@Override
	protected void loadSavedAnswer() {
		setValue(this.savedValue);
		RadioGroup radioGroup  =(RadioGroup) stepView.findViewById(R.id.stepRadioGroup);

        for(int j=0;j<radioGroup.getChildCount();j++)
        {
     	  RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
     	  // Matching is by visible text, so the saved value must equal an answer string exactly;
     	  // the first match wins.
     	  if(radioButton.getText().equals(this.savedValue))
     	  {
     		  loadingSavedAnswer = true;
     		  // performClick checks the button and runs its listener before returning, so the flag
     		  // can be lowered right after.
     		  radioButton.performClick();
     		  loadingSavedAnswer = false;
     		  break;
     	  }
        }
	}

	@Override
	protected void disableInput() {
		RadioGroup radioGroup  =(RadioGroup) stepView.findViewById(R.id.stepRadioGroup);
        for(int j=0;j<radioGroup.getChildCount();j++)
        {
     	  RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
     	   radioButton.setEnabled(false);
        }
		
	}

}
