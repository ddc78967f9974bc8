/*
 * Handles the tap that starts answering a task from DetailActivity. When the task details are
 * loaded and the user is logged in, it reads the locally stored history answer, which has two
 * versions, content and catchContent. It picks which version to pass to AnswerQuestionActivity and
 * asks the user, through up to two dialogs, when the versions differ. Each dialog choice also
 * starts UpdataAssignmentTask to overwrite the other stored version in the background, so the two
 * match. A logged-out user is sent to LoginActivity instead.
 */
package com.brarara.wcs.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.util.AndroidUtil;

import org.apache.commons.lang3.StringUtils;

public class AnswerNowListener implements View.OnClickListener {
    private DetailActivity detailActivity;

    public AnswerNowListener(DetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    @Override
    public void onClick(View v) {
        final JsonObject jsonObject = detailActivity.getDetailJsonObject();
        // Until the detail JSON has loaded, a tap does nothing.
        if (jsonObject != null) {
            if (AndroidUtil.isLogin(detailActivity)) {
                Intent intent = new Intent(detailActivity, AnswerQuestionActivity.class);
                // Only task status 3 adds the startWorking extra.
                if (detailActivity.taskStatus == 3) {
                    intent.putExtra("startWorking", true);
                }
                JsonObject historyAnswer = AndroidUtil.getHistoryAnswer(detailActivity, detailActivity.assignmentId);
                // StringUtils.isEmpty below treats both null and "" as empty, so an absent value
                // and a blank value take the same branch.
                String content = AndroidUtil.jsonElementToString(historyAnswer.get("content"));
                String catchContent = AndroidUtil.jsonElementToString(historyAnswer.get("catchContent"));
                String oldQuestion = AndroidUtil.jsonElementToString(historyAnswer.get("question"));
                intent.putExtra("oldQuestion", oldQuestion);
                // The choice works like this. If both versions are empty, no historyAnswer extra
                // is added. If only one is non-empty, that one is used. If both are equal, content
                // is used. If both are non-empty and differ, the user is asked. For example,
                // content "A" with catchContent "" passes "A", and content "A" with catchContent
                // "B" opens the dialog.
                if (StringUtils.isEmpty(content)) {
                    if (StringUtils.isEmpty(catchContent)) {
                        startAnswerActivity(jsonObject, intent);
                    } else {
                        intent.putExtra("historyAnswer", catchContent);
                        startAnswerActivity(jsonObject, intent);
                    }
                } else {
                    if (StringUtils.isEmpty(catchContent)) {
                        intent.putExtra("historyAnswer", content);
                        startAnswerActivity(jsonObject, intent);
                    } else {
                        if (content.equals(catchContent)) {
                            intent.putExtra("historyAnswer", content);
                            startAnswerActivity(jsonObject, intent);
                        } else {
                            confirmHistoryAnswer(jsonObject, content, catchContent, intent);
                        }
                    }
                }

            } else {
                Intent intent = new Intent(detailActivity, LoginActivity.class);
                detailActivity.startActivity(intent);
            }
        }
    }

    /**
     * Every path that opens the answer screen ends here. It adds the assignment id and reads
     * taskId and taskTitle from the detail JSON. If either key is absent, Gson's get returns null
     * and the call throws before the activity starts.
     */
    private void startAnswerActivity(JsonObject jsonObject, Intent intent) {
        intent.putExtra("assignmentId", detailActivity.assignmentId);
        intent.putExtra("taskId", jsonObject.get("taskId").getAsLong());
        intent.putExtra("taskTitle", jsonObject.get("taskTitle").getAsString());
        detailActivity.startActivity(intent);
    }

    /**
     * Shown when the two stored versions differ. The neutral button keeps catchContent and copies
     * it into content. The positive button opens confirmClearProgress. The negative button only
     * closes the dialog: nothing is updated and no activity starts.
     */
    private void confirmHistoryAnswer(final JsonObject jsonObject, final String content, final String catchContent, final Intent intent) {
        String msg = "上次退出异常，您是否需要从上次的工作进度继续工作?";
        AlertDialog.Builder builder = new AlertDialog.Builder(detailActivity);
        builder.setTitle("提示");
        builder.setNeutralButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                intent.putExtra("historyAnswer", catchContent);
                // The task runs in the background; only the field named by the update type is read,
                // so the other is passed as null.
                new UpdataAssignmentTask(detailActivity, catchContent, null, UpdataAssignmentTask.UpdateType.UPDATE_CONTENT).execute();
                // The update runs asynchronously, so the answer screen can open before the stored
                // copy is rewritten. The intent already carries the chosen text.
                startAnswerActivity(jsonObject, intent);
            }
        });

        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                confirmClearProgress(jsonObject, content, catchContent, intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setMessage(msg);
        builder.show();
    }

    /**
     * Second-level choice. Confirming keeps content and overwrites catchContent with it.
     * Cancelling gives the same result as the first dialog's neutral button: catchContent is kept
     * and copied into content. Both buttons open the answer screen.
     */
    private void confirmClearProgress(final JsonObject jsonObject, final String content, final String catchContent, final Intent intent) {
        String msg = "上次的工作进度将被清除，从之前您保存退出时的进度开始，确定吗?";
        AlertDialog.Builder builder = new AlertDialog.Builder(detailActivity);
        builder.setTitle("提示");
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                intent.putExtra("historyAnswer", content);
                new UpdataAssignmentTask(detailActivity, null, content, UpdataAssignmentTask.UpdateType.UPDATE_CATCH_CONTENT).execute();
                startAnswerActivity(jsonObject, intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                intent.putExtra("historyAnswer", catchContent);
                new UpdataAssignmentTask(detailActivity, catchContent, null, UpdataAssignmentTask.UpdateType.UPDATE_CONTENT).execute();
                startAnswerActivity(jsonObject, intent);
            }
        });

        builder.setMessage(msg);
        builder.show();
    }

    /**
     * Writes one stored answer version in the background for the activity's current assignment;
     * updateType picks which version. The class is static, so it keeps no reference to the
     * listener, only to the activity passed in.
     */
    public static class UpdataAssignmentTask extends AsyncTask<Void, Void, Void> {

        private DetailActivity detailActivity;
        private String content;
        private String catchContent;
        private UpdateType updateType;

        @Override
        protected Void doInBackground(Void... params) {
            // The result is always null, so nothing is handed back to the UI thread afterwards.
            return updateAssignment(params);
        }

        public UpdataAssignmentTask(DetailActivity detailActivity, String content, String catchContent, UpdateType updateType) {
            this.detailActivity = detailActivity;
            this.content = content;
            this.catchContent = catchContent;
            this.updateType = updateType;
        }

        /**
         * assignmentId is read from the activity when the background thread runs, not when the
         * task is built.
         */
        protected Void updateAssignment(Void... params) {
            if (updateType == UpdateType.UPDATE_CONTENT) {
                AndroidUtil.updateAssignmentContent(detailActivity, detailActivity.assignmentId, content);
            } else if (updateType == UpdateType.UPDATE_CATCH_CONTENT) {
                AndroidUtil.updateAssignmentCatchContent(detailActivity, detailActivity.assignmentId, catchContent);
            } else if (updateType == UpdateType.ALL) {

            }
            return null;
        }

        /**
         * Chooses which stored field the task writes.
         */
        public static enum UpdateType {
            UPDATE_CONTENT,
            UPDATE_CATCH_CONTENT,
            ALL
        }
    }
}
