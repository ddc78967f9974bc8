/*
 * Two-choice step. The first two strings of "taskDetailAnswers" label two buttons, and
 * "taskDetailDeathResp" selects which button, 1 or 2, rejects the task instead of answering. A
 * normal pick stores the button text, swaps the backgrounds to mark the choice and moves to the
 * next page. Restore replays a click on the button whose label equals the stored value.
 */
package com.brarara.wcs.util.steps;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class StepOneInTwo extends TaskStepBase {
	
	private Button firstButton;
	private Button secondButton;

	public StepOneInTwo(AnswerQuestionActivity activity, JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_oneintwo_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		firstButton = (Button) stepView.findViewById(R.id.selectedOneBtn);
		secondButton = (Button) stepView.findViewById(R.id.selectedTwoBtn);
		
		JsonArray jsonArray = question.get("taskDetailAnswers").getAsJsonArray();
		// The array needs at least two entries; with fewer, building the step throws.
		firstButton.setText(jsonArray.get(0).getAsString());
		secondButton.setText(jsonArray.get(1).getAsString());
		
		// A value of 1 makes the first button reject and 2 the second; any other value lets both
		// buttons answer.
		final int taskDetailDeathResp = AndroidUtil.jsonElementToInteger(question.get("taskDetailDeathResp"));
		
		activity.getListViews().add(stepView);
		
		firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (taskDetailDeathResp == 1) {//抽销任务
					// A rejecting tap stores no answer and does not advance the page; it passes an
					// empty string to the activity.
					activity.rejectTaskApplication(stepSequence, "");
				} else {
					setValue(firstButton.getText().toString());
					// The chosen button gets the red selector and the other gets green, so
					// switching the choice swaps them back.
					firstButton.setBackgroundResource(R.drawable.red_button_selector);
					secondButton.setBackgroundResource(R.drawable.green_button_selector);
					gotoNextPage();
				}
			}
		});
		
		secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (taskDetailDeathResp == 2) {
					activity.rejectTaskApplication(stepSequence, "");
				} else {
					setValue(secondButton.getText().toString());
					secondButton.setBackgroundResource(R.drawable.red_button_selector);
					firstButton.setBackgroundResource(R.drawable.green_button_selector);
					gotoNextPage();
				}
			}
		});
	}

	@Override
	protected void restoreHistoryAnswer() {
		// Stored first so that a value matching neither label is still kept. The replayed click
		// runs the full handler, including gotoNextPage or, for the rejecting button,
		// rejectTaskApplication.
		setValue(historyValue);
		if (historyValue.equals(firstButton.getText().toString())) {
			firstButton.performClick();
		} else if (historyValue.equals(secondButton.getText().toString())) {
			secondButton.performClick();
		}
	}

	@Override
	protected void bindStepEvents() {
		firstButton.setEnabled(false);
		secondButton.setEnabled(false);
	}
}
