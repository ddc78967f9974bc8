/*
 * Video capture step: a button opens a TakeVideoDialog, and a saved answer is restored as its raw
 * string.
 */
package com.brarara.wcs.ui.qr.steps;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.dialog.TakeVideoDialog;

public class StepTakeVideo extends TaskStepBase {

    private Button takeVideoButton;

    public StepTakeVideo(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject, SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int seqNumber, int taskType) {
        super(taskWorkingActivity, jsonObject, R.layout.taskstep_takevideo_template, aqType, historyAnswer, seqNumber, taskType);

    }

    @Override
    protected void initView() {
        takeVideoButton = (Button) stepView.findViewById(R.id.takeVideoButton);
        this.activity.getListViews().add(stepView);
        takeVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Creating the dialog is the whole action; the step keeps no reference to it.
                new TakeVideoDialog(activity);

            }
        });

    }

    @Override
    protected void loadSavedAnswer() {
        setValue(savedValue);
    }

    @Override
    protected void disableInput() {
        // Only the button is locked in look-back and preview modes.
        takeVideoButton.setEnabled(false);

    }

}
