/*
 * Passes the avd template layout to the TaskStepBase constructor and leaves initStep,
 * restoreHistoryAnswer and bindStepEvents empty, so the step adds no setup, restored value or
 * disabling of its own.
 */
package com.brarara.wcs.util.steps;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

public class StepAvd extends TaskStepBase {

    public StepAvd(AnswerQuestionActivity activity, JsonObject question, int stepMode,
                   JsonObject historyAnswer, int sequence, int jobid) {
        super(activity, question, R.layout.taskstep_avd_template, stepMode, historyAnswer, sequence, jobid);
    }

    @Override
    protected void initStep() {

    }

    @Override
    protected void restoreHistoryAnswer() {

    }

    @Override
    protected void bindStepEvents() {

    }
}
