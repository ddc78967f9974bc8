/*
 * Multi-line answer step. Every edit stores the field's full text, untrimmed, as the answer.
 * History restore and read-only mode work as in the single-line input step.
 */
package com.brarara.wcs.util.steps;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

public class StepInputTextArea extends TaskStepBase {
	
	private EditText questionEditTextArea;

	public StepInputTextArea(AnswerQuestionActivity activity, JsonObject question, int taskType,
			JsonObject historyAnswer, int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_inputtextarea_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		questionEditTextArea = (EditText) stepView.findViewById(R.id.questionEditTextArea);
		activity.getListViews().add(stepView);
		
		questionEditTextArea.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
			}
			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,int paramInt3) {
			}
			@Override
			public void afterTextChanged(Editable paramEditable) {
				// Whitespace is kept, so a field holding only spaces stores those spaces as the
				// answer.
				setValue(questionEditTextArea.getText().toString());
			}
		});
	}

	@Override
	protected void restoreHistoryAnswer() {
		// setText then fires the watcher, which stores the same text again, so swapping these two
		// calls would not change the result.
		setValue(historyValue);
		questionEditTextArea.setText(historyValue);
    }

	@Override
	protected void bindStepEvents() {
		// Once the field is disabled, no further edits reach the watcher, so the answer stays
		// fixed.
		questionEditTextArea.setEnabled(false);
	}
}
