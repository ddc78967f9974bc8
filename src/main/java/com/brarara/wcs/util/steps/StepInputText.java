/*
 * Single-line answer step. A text watcher copies the trimmed field contents into the answer on
 * every edit. restoreHistoryAnswer puts a saved answer back into the field, and bindStepEvents
 * makes the field read-only.
 */
package com.brarara.wcs.util.steps;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

public class StepInputText extends TaskStepBase {
	
	private EditText questionEditText; 

	public StepInputText(AnswerQuestionActivity activity, JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_inputtext_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		questionEditText = (EditText) stepView.findViewById(R.id.questionEditText);
		// Task type 3 limits the keyboard to digits by setting both the raw and the regular input
		// type.
		if (taskType == 3) {
			questionEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			questionEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		activity.getListViews().add(stepView);
		
		questionEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
			}
			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,int paramInt3) {
			}
			@Override
			public void afterTextChanged(Editable paramEditable) {
				// Trimming means "  42 " stores "42", and whitespace-only input stores an empty
				// answer.
				String text = questionEditText.getText().toString().trim();;
				if (StringUtils.isNotEmpty(text)) {
					setValue(text);
				} else {
					setValue("");
				}
			}
		});
	}

	@Override
	protected void restoreHistoryAnswer() {
		// setText fires afterTextChanged, which stores the trimmed text. The setValue call that
		// follows then replaces it with the history value exactly as saved.
		questionEditText.setText(historyValue);
		setValue(historyValue);
	}

	@Override
	protected void bindStepEvents() {
		questionEditText.setEnabled(false);
	}
}
