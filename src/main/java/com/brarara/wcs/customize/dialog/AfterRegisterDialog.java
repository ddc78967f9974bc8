/*
 * Shows a non-cancelable dialog built from the register result, offering to apply for the returned
 * task now or later. Either button posts the task id and the last stored location, and reflection
 * keeps the dialog on screen until the request succeeds. On success the handler saves the new
 * to-do count, closes the dialog, and opens the answering screen or home by the flag. It then
 * finishes the current activity.
 */
package com.brarara.wcs.customize.dialog;

import com.brarara.service.http.asynchttp.WcsHttpUtil;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;

import org.apache.http.Header;

/**
 * After user completes register task
 *
 */
public class AfterRegisterDialog extends AlertDialog.Builder {

    private Activity activity;
    /**
     * Register response; it must hold a string 'message' and a numeric 'taskId', which are read
     * when the dialog is built and again when the request parameters are built.
     */
    private JsonObject registerData;

    public AfterRegisterDialog(Activity activity, JsonObject data){
        super(activity);
        this.activity = activity;
        this.registerData = data;
        initDialog(registerData);
    }

    private void initDialog(JsonObject data){
        final String message = data.get("message").getAsString();
        final Long taskId = data.get("taskId").getAsLong();
        this.setMessage(message+"(请在八小时内完成,过期作废)");
        // The positive button sends flag 0 (go home after applying) and the negative one sends
        // flag 1 (start answering at once); both keep the dialog open while the request runs.
        this.setPositiveButton("稍后再说", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                applyForTask(dialog, taskId,0);
                dismissDialog(dialog, false);
            }
        });
        this.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyForTask(dialog, taskId,1);
                dismissDialog(dialog, false);
            }
        });
        // Back cannot close it, so only the two buttons end the dialog.
        this.setCancelable(false);
    }

    /**
     * Builds the endpoint from the app's base URL; the handler gets the dialog to close and the
     * flag that picks the next screen.
     */
    private void applyForTask(DialogInterface dialog, Long taskId, int flag) {
        String url = ((LabawcsApp) activity.getApplication()).getHttpUrl("1/tasks/applyForTask");

        WcsHttpUtil.post(url, buildApplyParams(), activity.getApplication(),
                new ApplyAsyncHttpResponseHandler(activity, dialog, taskId, "正在请求数据", flag));
    }

    private RequestParams buildApplyParams(){
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(activity);
        final RequestParams requestParams = new RequestParams();
        Long taskId = registerData.get("taskId").getAsLong();
        requestParams.put("taskId", taskId + "");
        // Coordinates come from the last location saved in default preferences; an empty string is
        // sent when none was stored.
        requestParams.put("latitude", spf.getString(LabaConstants.lastLocationLatKey, ""));
        requestParams.put("longitude", spf.getString(LabaConstants.lastLocationLongKey, ""));
        return requestParams;
    }


    /**
     * Buttons pass false so their tap leaves the dialog up while the request runs; only success
     * passes true, so dismiss() really closes it. If the field lookup or write fails, the
     * exception is printed and dismiss() is not reached.
     */
    private void dismissDialog(DialogInterface dialog, boolean close){
        // with 'mShowing' set to false, dismiss() leaves the dialog open
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // set 'mShowing' value
            field.set(dialog, close);
            dialog.dismiss();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    private class ApplyAsyncHttpResponseHandler extends AsyncHttpResponseHandlerWrapper {
        private Activity activity;
        private DialogInterface dialog;
        private long taskId;
        private int flag;

        public ApplyAsyncHttpResponseHandler(Activity _activity, DialogInterface dialog, long taskId,
                                             String loadingMsg, int flag) {
            super(_activity, loadingMsg);
            this.activity = _activity;
            this.dialog = dialog;
            this.taskId = taskId;
            this.flag = flag;
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            super.onFailure(arg0, arg1, arg2, arg3);
            AndroidUtil.displayToast(activity, "网络异常，请稍后重试");
            // Keeps the dialog open after a failed request so the user can tap again.
            dismissDialog(dialog, false);
        }

        @Override
        public void onSuccessHandledException(String msg) {
            // The reply body must be a JSON object with an integer 'totalTodo' and a long
            // 'assignmentId'.
            JsonObject jsonObject = new JsonParser().parse(msg).getAsJsonObject();
            int totalTodo = jsonObject.get("totalTodo").getAsInt();
            long assignmentId = jsonObject.get("assignmentId").getAsLong();
            AndroidUtil.saveTodoCountToPref(totalTodo, activity);
            dismissDialog(dialog, true);
            if(flag == 1){
                Intent intent = new Intent(activity, AnswerQuestionActivity.class);
                intent.putExtra("taskId", taskId);
                intent.putExtra(LabaConstants.startWorkingKey, true);
                intent.putExtra(LabaConstants.registerPageFlagKey, true);
                intent.putExtra("assignmentId", assignmentId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }else if(flag == 0){
                Intent intent = new Intent(activity, HomeActivity.class);
                SharedPrefsUtils.setBooleanPreference(activity,
                        LabaConstants.centerViewInHomePageKey, true);
                activity.startActivity(intent);
            }
            // Runs for any flag, so the current activity closes even when neither branch matched.
            activity.finish();
        }
    }
}
