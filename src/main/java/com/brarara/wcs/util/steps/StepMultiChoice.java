/*
 * Multiple-choice step with one checkbox per string in the question's "taskDetailAnswers" array. A
 * shared set of checked labels is updated on each check change and stored as Arrays.toString of
 * the set, for example "[A, B]". restoreHistoryAnswer parses that bracketed, comma-space form by
 * matching each label against it and clicking the boxes that match, which rebuilds the answer
 * through the same listener. The order inside the stored string follows HashSet iteration, not
 * checkbox order.
 */
package com.brarara.wcs.util.steps;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StepMultiChoice extends TaskStepBase{
	
	/**
	 * Holds the labels of checked boxes. Two boxes with the same label share one entry, so
	 * unchecking either one removes it.
	 */
	private Set<String> selectedValues;
	private LinearLayout checkboxLayout;
	
	public StepMultiChoice(AnswerQuestionActivity activity, JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_multichoice_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		selectedValues = new HashSet<String>();
		checkboxLayout = (LinearLayout) stepView.findViewById(R.id.checkboxLayout);
		activity.getListViews().add(stepView);
		
		JsonArray jsonArray = question.get("taskDetailAnswers").getAsJsonArray();
		Iterator<JsonElement> arrayIter = jsonArray.iterator();
		while (arrayIter.hasNext()) {
			// Each array entry must be a JSON primitive; getAsString throws for any other element
			// kind.
			String checkboxText = arrayIter.next().getAsString();
			final CheckBox checkbox = new CheckBox(activity);
			checkbox.setText(checkboxText);
			checkboxLayout.addView(checkbox);
			
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					String text = checkbox.getText().toString();
					if (checked) {
						selectedValues.add(text);
					} else {
						selectedValues.remove(text);
					}
					// The whole set is serialised again on every change, so unchecking the last
					// box stores "[]".
					String[] valueSetArray = selectedValues.toArray(new String[0]);
					setValue(Arrays.toString(valueSetArray));
				}
			});
		}//end while
	}

	@Override
	protected void restoreHistoryAnswer() {
		// The raw stored string is set first. Each performClick below fires the listener, which
		// replaces it with the rebuilt set string.
		setValue(historyValue);
		for (int j = 0; j < checkboxLayout.getChildCount(); j++) {
			CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(j);
			// Matches whole entries of the stored list, so a label that only appears inside another
			// stored label is not checked. performClick toggles the box and fires the listener,
			// which rebuilds the answer.
			if (isStoredLabel(historyValue, checkBox.getText().toString())) {
				checkBox.performClick();
			}
		}
	}

	/**
	 * Example: with stored "[A, AB]", the inner text is "A, AB". Label "A" matches through
	 * startsWith("A, "), while label "B" matches no rule and returns false. A label that itself
	 * contains ", " cannot be told apart from an entry boundary.
	 */
	private static boolean isStoredLabel(String stored, String label) {
		String inner = stored;
		if (inner.startsWith("[") && inner.endsWith("]")) {
			inner = inner.substring(1, inner.length() - 1);
		}
		return inner.equals(label) || inner.startsWith(label + ", ") || inner.endsWith(", " + label)
				|| inner.contains(", " + label + ", ");
	}

	@Override
	protected void bindStepEvents() {
		for (int j = 0; j < checkboxLayout.getChildCount(); j++) {
			CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(j);
			checkBox.setEnabled(false);
		}
	}
}
