/*
 * A form step with one edit text whose trimmed contents become the answer after every edit. For
 * task type 3 the field takes numbers only. Restoring writes the saved text into the field and
 * sets it as the answer.
 */
package com.brarara.wcs.ui.qr.steps;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

import org.apache.commons.lang3.StringUtils;

public class StepInputText extends TaskStepBase {

	private EditText editText;

	public StepInputText(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
						 SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber,
						 int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_inputtext_template, aqType, historyAnswer, sequenceNumber,
				taskType);
	}

	@Override
	protected void initView() {
		editText = (EditText) stepView.findViewById(R.id.questionEditText);

		// type 3 takes numeric input only
		if (taskType == 3) {
			// Both calls set the numeric class: the raw call changes only the keyboard type, and
			// setInputType also applies it to the field's behaviour.
			editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		activity.getListViews().add(stepView);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means "  42 " is stored as "42". Whitespace-only input trims to "" and
				// takes the else branch.
				String text = editText.getText().toString().trim();

				if (StringUtils.isNotEmpty(text)) {
					setValue(text);
				} else {
					setValue("");
				}
			}
		});
	}

	@Override
	protected void loadSavedAnswer() {
		// setText fires the watcher, which stores the trimmed text. The next line then overwrites
		// that with the untrimmed saved value, so the saved text wins as long as no further edit
		// is made.
		editText.setText(savedValue);
		setValue(savedValue);
	}

	@Override
	protected void disableInput() {
		editText.setEnabled(false);
	}
}
