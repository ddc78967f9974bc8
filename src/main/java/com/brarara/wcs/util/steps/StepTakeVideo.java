/*
 * Video step: its button opens a TakeVideoDialog on the activity, bindStepEvents disables that
 * button, and restoring history hands the saved value to setValue without updating the view.
 */
package com.brarara.wcs.util.steps;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.dialog.TakeVideoDialog;

public class StepTakeVideo extends TaskStepBase {

    public StepTakeVideo(AnswerQuestionActivity activity, JsonObject question,
                         int aqType, JsonObject userAnswerHistory, int stepSequence,
                         int totalStep) {
        super(activity, question, R.layout.taskstep_takevideo_template, aqType,
                userAnswerHistory, stepSequence, totalStep);
    }

    /**
     * Assigned in initStep, so bindStepEvents must run after it or the button is still null.
     */
    private Button takeVideoButton;

    @Override
    protected void initStep() {
        takeVideoButton = (Button) stepView.findViewById(R.id.takeVideoButton);

        activity.getListViews().add(stepView);

        takeVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new TakeVideoDialog(activity);
            }
        });
    }

    @Override
    protected void bindStepEvents() {
        takeVideoButton.setEnabled(false);
    }

    @Override
    protected void restoreHistoryAnswer() {
        // Unlike the photo steps, nothing is shown for the restored value; only the answer is set.
        setValue(historyValue);
    }

}
