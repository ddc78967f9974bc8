/*
 * A form step that builds one checkbox for each string in the question's "answers" array. It keeps
 * the checked labels in a JsonArray and passes that array to setValue after every change.
 * Restoring stores the raw saved value, then clicks each checkbox whose label is found in it.
 * Those clicks run the same listener, which rebuilds the array from scratch. Disabling turns off
 * every checkbox.
 */
package com.brarara.wcs.ui.qr.steps;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

import java.util.Iterator;

public class StepMultiChoice extends TaskStepBase {

	private LinearLayout checkboxLayout;
	/**
	 * Holds checked labels in the order they were checked; it is created fresh in initView, so a
	 * restore starts from an empty selection.
	 */
	private JsonArray selectedValues;

	public StepMultiChoice(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
						   SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber,
						   int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_multichoice_template, aqType, historyAnswer,
				sequenceNumber, taskType);
	}

	@Override
	protected void initView() {
		selectedValues = new JsonArray();

		checkboxLayout = (LinearLayout) stepView.findViewById(R.id.checkboxLayout);

		activity.getListViews().add(stepView);

		// Each entry must be a JSON primitive, because getAsString throws on objects and on arrays
		// that do not hold exactly one element.
		JsonArray answers = question.get("answers").getAsJsonArray();
		Iterator<JsonElement> arrayIter = answers.iterator();
		while (arrayIter.hasNext()) {
			String checkboxText = arrayIter.next().getAsString();
			final CheckBox checkbox = new CheckBox(activity);
			checkbox.setText(checkboxText);
			checkboxLayout.addView(checkbox);

			// The lambda captures this loop's checkbox, so each listener reads its own label.
			checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onCheckChanged(checkbox, buttonView, isChecked);
            });
		}
	}

	/**
	 * Checking "A" then "B" gives ["A","B"]; unchecking "A" then gives ["B"]. The whole array is
	 * handed to setValue each time.
	 */
	final void onCheckChanged(CheckBox checkbox, CompoundButton buttonView, boolean isChecked) {
        String text = checkbox.getText().toString();
        if (isChecked) {
            selectedValues.add(text);
        } else {
            removeValue(text);
        }
        setValue(selectedValues);
    }

	private void removeValue(String text) {
		// Only the first matching element is removed, so two checkboxes with the same label share
		// one entry each. The break right after remove is required, because continuing a for-each
		// loop over the changed array would throw ConcurrentModificationException.
		for (JsonElement element : selectedValues) {
			String value = JsonUtils.jsonElementToString(element);
			if (text != null && text.equals(value)) {
				selectedValues.remove(element);
				break;
			}
		}
	}

	@Override
	protected void loadSavedAnswer() {
		// The raw saved value is stored first. Each performClick toggles an unchecked box to
		// checked, which fires onCheckChanged and replaces the answer with the rebuilt array.
		setValue(savedValue);

		for (int j = 0; j < checkboxLayout.getChildCount(); j++) {
			CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(j);
			if (isSavedLabel(checkBox.getText().toString())) {
				checkBox.performClick();
			}
		}
	}

	private boolean isSavedLabel(String label) {
		try {
			// The saved value is parsed again for every checkbox, so an array answer such as
			// ["Red","Blue"] matches only the exact labels "Red" and "Blue".
			JsonElement parsed = new JsonParser().parse(savedValue);
			if (parsed != null && parsed.isJsonArray()) {
				for (JsonElement element : parsed.getAsJsonArray()) {
					if (label.equals(JsonUtils.jsonElementToString(element))) {
						return true;
					}
				}
				return false;
			}
		} catch (JsonParseException e) {
			// Not a JSON array; fall through to the plain text match.
		}
		// Saved text that is not a JSON array is matched by substring, so the label "Red" is found
		// in the plain text "Red, Blue".
		return savedValue.contains(label);
	}

	@Override
	protected void disableInput() {
		for (int j = 0; j < checkboxLayout.getChildCount(); j++) {
			CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(j);
			checkBox.setEnabled(false);
		}
	}
}
