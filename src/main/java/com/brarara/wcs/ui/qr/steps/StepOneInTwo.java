/*
 * A form step that shows the first two strings of "answers" on two buttons. Tapping one stores its
 * label as the answer, marks it red and the other green, and moves to the next page. The
 * "deathResp" value can name one button, 1 or 2, that calls rejectTaskApplication on the activity
 * instead of answering. Restoring replays a click on the button whose label equals the saved
 * value.
 */
package com.brarara.wcs.ui.qr.steps;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

public class StepOneInTwo extends TaskStepBase {
	
	private Button optionOneButton;
	private Button optionTwoButton;

	public StepOneInTwo(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
			SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber, int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_oneintwo_template, aqType, historyAnswer, sequenceNumber,
				taskType);
	}

	@Override
	protected void initView() {

		optionOneButton = (Button) stepView.findViewById(R.id.selectedOneBtn);
		optionTwoButton = (Button) stepView.findViewById(R.id.selectedTwoBtn);

		// Needs at least two entries: JsonArray.get throws IndexOutOfBoundsException on fewer, and
		// any entries after the second are ignored.
		JsonArray answers = question.get("answers").getAsJsonArray();

		optionOneButton.setText(answers.get(0).getAsString());
		optionTwoButton.setText(answers.get(1).getAsString());
		
		// 1 or 2: choosing that option rejects the task application
		final int deathResp = JsonUtil.jsonElementToInteger(question.get("deathResp"));

		// deathResp is read once and captured as final, so the click handlers keep the value from
		// build time.
		activity.getListViews().add(stepView);
		
		optionOneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With deathResp 1 this button only rejects: no value is stored and the page does
				// not advance. Any value other than 1 or 2 lets both buttons answer normally.
				if(deathResp==1) {
					activity.rejectTaskApplication(sequenceNumber,"");
				}else {
					setValue(optionOneButton.getText().toString());
					// Red marks the chosen option and green the other one. Tapping the other
					// button later swaps the colours and overwrites the answer.
					optionOneButton.setBackgroundResource(R.drawable.red_button_selector);
					optionTwoButton.setBackgroundResource(R.drawable.green_button_selector);
					gotoNextPage();
				}
			}
		});
		
		optionTwoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(deathResp==2) {
					activity.rejectTaskApplication(sequenceNumber,"");
				}else {
					setValue(optionTwoButton.getText().toString());
					optionTwoButton.setBackgroundResource(R.drawable.red_button_selector);
					optionOneButton.setBackgroundResource(R.drawable.green_button_selector);
					gotoNextPage();
				}
			}
		});
	}

	@Override
	protected void loadSavedAnswer() {
		setValue(savedValue);
		// A saved value that matches neither label stays as the raw answer with no button
		// highlighted. A match runs the full click handler, including recolouring and
		// gotoNextPage.
		if (savedValue.equals(optionOneButton.getText().toString())) {
			optionOneButton.performClick();
		} else if (savedValue.equals(optionTwoButton.getText().toString())) {
			optionTwoButton.performClick();
		}
	}

	@Override
	protected void disableInput() {
		optionOneButton.setEnabled(false);
		optionTwoButton.setEnabled(false);
	}

}
