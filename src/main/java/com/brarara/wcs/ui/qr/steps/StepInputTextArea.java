/*
 * A form step with a multi-line edit text whose full contents become the answer after every edit,
 * without trimming. Restoring puts the saved text back into the field.
 */
package com.brarara.wcs.ui.qr.steps;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

public class StepInputTextArea extends TaskStepBase {

	private EditText editTextArea;

	public StepInputTextArea(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
							 SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber,
							 int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_inputtextarea_template, aqType, historyAnswer,
				sequenceNumber, taskType);
	}

	@Override
	protected void initView() {
		editTextArea = (EditText) stepView.findViewById(R.id.questionEditTextArea);

		activity.getListViews().add(stepView);

		editTextArea.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the single-line step, the text is not trimmed, so leading and trailing
				// whitespace and blank lines are kept in the answer.
				setValue(editTextArea.getText().toString());
			}
		});
	}

	@Override
	protected void loadSavedAnswer() {
		// setText then fires the watcher, which sets the value again from the field's contents, so
		// the final answer is whatever the editor holds.
		setValue(savedValue);
		editTextArea.setText(savedValue);
	}

	@Override
	protected void disableInput() {
		editTextArea.setEnabled(false);
	}
}
