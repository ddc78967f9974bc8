/*
 * Answers a single-date question. Each click on the select button opens a fresh DatePickerFragment
 * and hands it the date TextView and this step. The date picked becomes both the visible text and
 * the step value, formatted as year-month-day without zero padding. Restoring history copies
 * historyValue into the same view and value, and bindStepEvents disables the button.
 */
package com.brarara.wcs.util.steps;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

import java.util.Calendar;

public class StepDatePicker extends TaskStepBase {

    private TextView dateTextView;
    private Button selectButton;

    public StepDatePicker(AnswerQuestionActivity activity, JsonObject question, int stepMode,
                          JsonObject historyAnswer, int sequence, int jobid) {
        super(activity, question, R.layout.taskstep_dateselect_template, stepMode, historyAnswer, sequence, jobid);
    }

    @Override
    protected void initStep() {
        selectButton = (Button) stepView.findViewById(R.id.selectDateButton);
        dateTextView = (TextView) stepView.findViewById(R.id.dateSelectedTextView);
        activity.getListViews().add(stepView);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment per click carries no state over between picks; both setters must
                // run before show, or onDateSet drops the date.
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setDateTextview(dateTextView);
                datePickerFragment.setTaskStepBase(StepDatePicker.this);
                datePickerFragment.show(activity.getSupportFragmentManager(), "");
            }
        });
    }

    @Override
    protected void restoreHistoryAnswer() {
        // Mirrors onDateSet: the history string becomes both the visible text and the value.
        dateTextView.setText(historyValue);
        dateTextView.setVisibility(View.VISIBLE);
        setValue(historyValue);
    }

    @Override
    protected void bindStepEvents() {
        // Only the button is disabled; any restored text stays on screen.
        selectButton.setEnabled(false);
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Both stay null in a fragment that never had its setters called.
         */
        private TextView dateTextView;
        private TaskStepBase taskStep;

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

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so monthOfYear 11 with dayOfMonth 3 gives a string ending
            // in -12-3.
            int realMonth = monthOfYear + 1;
            final String date = year + "-" + realMonth + "-" + dayOfMonth;
            // Without both references there is nowhere to write the date, so the pick is ignored.
            if (dateTextView == null || taskStep == null) {
                return;
            }
            dateTextView.setText(date);
            dateTextView.setVisibility(View.VISIBLE);
            taskStep.setValue(date);
        }

        public TaskStepBase getTaskStepBase() {
            return taskStep;
        }

        public void setTaskStepBase(TaskStepBase taskStepBase) {
            this.taskStep = taskStepBase;
        }

        public TextView getDateTextview() {
            return dateTextView;
        }

        public void setDateTextview(TextView dateTextview) {
            this.dateTextView = dateTextview;
        }
    }
}
