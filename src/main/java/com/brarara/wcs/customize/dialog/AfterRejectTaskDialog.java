/*
 * Shows a non-cancelable notice that a submitted answer was rejected. Its one button flags the
 * home page to show its center view and then opens HomeActivity.
 */
package com.brarara.wcs.customize.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.common.SharedPrefsUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * After user complete the task and the task is rejected.
 */
public class AfterRejectTaskDialog extends AlertDialog.Builder {
    private Activity activity;

    public AfterRejectTaskDialog(Activity activity, String errorMessage) {
        super(activity);
        this.activity = activity;
        setupMessage(errorMessage);
    }

    private void setupMessage(String errorMessage) {
        // isNotEmpty treats null and "" alike, so either falls back to the built-in rejection
        // message.
        if (StringUtils.isNotEmpty(errorMessage)) {
            this.setMessage(errorMessage);
        } else {
            this.setMessage("抱歉,你的回答不符合该差事的要求,你将退出该差事!");
        }
        // Back cannot dismiss it, so the button is the only way out.
        this.setCancelable(false);
        this.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The calling activity is not finished here; HomeActivity is simply started on top
                // of it.
                final Intent intent = new Intent(activity, HomeActivity.class);
                //show central view
                SharedPrefsUtils.setBooleanPreference(activity,
                        LabaConstants.centerViewInHomePageKey, true);
                activity.startActivity(intent);
            }
        });
    }
}
