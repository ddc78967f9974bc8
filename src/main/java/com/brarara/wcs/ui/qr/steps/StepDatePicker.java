/*
 * Implements a date question step: a button opens a date picker dialog fragment, and the picked
 * date is written both to a text view and to the step's value as a year-month-day string. The
 * fragment gets the text view and the step through setters right before it is shown, and writes
 * back to them in onDateSet. A saved answer is shown and set as the value unchanged. disableInput
 * only turns off the button, so the shown date stays visible.
 */
package com.brarara.wcs.ui.qr.steps;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

import java.util.Calendar;

public class StepDatePicker extends TaskStepBase {

	private Button dateButton;
	private TextView dateTextView;

	public StepDatePicker(OldTaskWorkingActivity taskWorkingActivity,
			JsonObject jsonObject, SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer,
			int sequence, int type) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_dateselect_template, aqType, historyAnswer, sequence, type);
	}
	
	@Override
	protected void initView() {
		dateButton = (Button) stepView.findViewById(R.id.selectDateButton);
		dateTextView = (TextView) stepView.findViewById(R.id.dateSelectedTextView);
		activity.getListViews().add(stepView);
		
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerFragment datePickerFragment = new DatePickerFragment();
				datePickerFragment.setDateTextview(dateTextView);
				datePickerFragment.setTaskStepBase(StepDatePicker.this);
				datePickerFragment.show(activity.getSupportFragmentManager(), "");
			}
		});
	}
	
	@Override
	protected void loadSavedAnswer() {
		// savedValue goes to the text and to the value without parsing or reformatting.
		dateTextView.setText(savedValue);
		dateTextView.setVisibility(View.VISIBLE);
		this.setValue(savedValue);
	}
	
	@Override
	protected void disableInput() {
		dateButton.setEnabled(false);
	}
	
	/**
	 * Static so the fragment manager can recreate it without an outer instance; the picker starts
	 * on today's date.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		private TextView dateTextView;
		private TaskStepBase taskStepBase;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months count from 0, so adding 1 gives the calendar month. Numbers are
			// not zero-padded, so month 3 and day 7 come out as -3-7, not -03-07.
			month += 1;
			String date = year + "-" + month + "-" + day;
			if (dateTextView == null || taskStepBase == null) {
				// Recreated by the fragment manager: the step and text view are not restored.
				return;
			}
			dateTextView.setText(date);
			dateTextView.setVisibility(View.VISIBLE);
			taskStepBase.setValue(date);
		}

		public TaskStepBase getTaskStepBase() {
			return taskStepBase;
		}

		public void setTaskStepBase(TaskStepBase taskStepBase) {
			this.taskStepBase = taskStepBase;
		}

		public TextView getDateTextview() {
			return dateTextView;
		}

		public void setDateTextview(TextView dateTextview) {
			this.dateTextView = dateTextview;
		}
	}
}
