/*
 * Handles callbacks from the push SDK's base receiver. A shown push is posted again as a local
 * notification, with its tap target chosen from task or project ids found in the push's activity
 * string. A registration result stores the token under "tecentToken" or removes it on failure. Tag
 * and account results broadcast ACTION_TEST with a step number: 3 for set tag, 4 for delete tag, 5
 * for set account and 6 for delete account. Status text goes to showMessage, and custom JSON "key"
 * values are logged.
 */
package com.brarara.wcs.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LOG_TAG = "xg.test";
    /**
     * ACTION_TEST is the action the tag and account callbacks broadcast, each with an int "step"
     * extra.
     */
    public static final String ACTION_UPDATE_LISTVIEW = "com.qq.xgdemo.activity.UPDATE_LISTVIEW";
    public static final String ACTION_TEST = "com.qq.xgdemo.activity.TEST_ACTION";
    /**
     * Fixed id, so each push posted here replaces the one before it in the tray; the channel id is
     * shared by the builder and the created channel.
     */
    private static final int NOTIFY_ID = 0x001;
    private static final String CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String CHANNEL_NAME = "PUSH_NOTIFY_NAME";

    /**
     * skipUrl must be non-null, since its length is read first. An empty string leaves both ids
     * null and leads to the main screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotification(Context context, String content, String title, String skipUrl) {
        // 点击通知跳转
        String taskId = null;
        String projectId = null;
        if (skipUrl.length() > 0 && skipUrl.indexOf("taskId") >= 0) {
            // The task id starts right after the six characters of "taskId" and ends before the
            // next '&' after that point, or at the end of the string; e.g. "taskIdAB12&k=v" gives
            // "AB12".
            int taskEnd = skipUrl.indexOf('&', skipUrl.indexOf("taskId") + 6);
            taskId = skipUrl.substring(skipUrl.indexOf("taskId") + 6, taskEnd >= 0 ? taskEnd : skipUrl.length());
        }
        // Same for "projectId" (9 chars), except that the project id keeps what follows it; the
        // task id text stops at the next '&'.
        if (skipUrl.length() > 0 && skipUrl.indexOf("projectId") >= 0) projectId = skipUrl.substring(skipUrl.indexOf("projectId") + 9, skipUrl.length());
        Intent intent;
        // A task id wins over a project id, and either needs at least four characters, so "AB1"
        // falls through to the project check and then to the main screen.
        if (taskId != null && taskId.length() >= 4) {
            intent = new Intent(context, TaskActivity.class);
            intent.putExtra("id", taskId);
        } else if (projectId != null && projectId.length() >= 4) {
            intent = new Intent(context, ProjectActivity.class);
            intent.putExtra("id", projectId);
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//若栈顶存在此Activity，则不重复创建
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for the same target
        // activity and overwrites its extras, so the latest id is the one a tap delivers.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On API 26 and up the builder gets the channel id in its constructor and again through
        // setChannelId below; older versions use the constructor without a channel.
        Notification.Builder notificationBuilder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context))
                .setAutoCancel(true)
                //设置跳转意图
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker("新消息")
                .setSmallIcon(R.drawable.shortcut)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        Notification notification = notificationBuilder.getNotification();

        // Fields set after building override the builder: defaults narrow from DEFAULT_ALL to
        // sound, vibrate and lights, and the ticker becomes the content instead of "新消息".
        notification.icon = R.drawable.shortcut;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.tickerText = content;

        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and up the channel has to exist before notify, so it is created on every call
        // just ahead of posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        new Random(System.currentTimeMillis());
        if (manager != null) {
            manager.notify(NOTIFY_ID, notification);
        }
    }

    /**
     * 删除账号的回调
     *
     * @param context   上下文
     * @param errorCode 错误码,如果返回XGPushBaseReceiver.SUCCESS表明删除成功
     * @param account   账号
     */
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
        // Step 6 tells receivers of ACTION_TEST that the delete-account callback ran, whatever the
        // error code.
        Intent intent = new Intent(ACTION_TEST);
        intent.putExtra("step", 6);
        context.sendBroadcast(intent);
    }

    /**
     * 删除标签的回调
     *
     * @param context   上下文
     * @param errorCode 错误码,如果返回XGPushBaseReceiver.SUCCESS表明删除标签成功
     * @param tagName   标签
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        // Without a context nothing is shown or broadcast, so step 4 is skipped too.
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"" + "删除成功";
        } else {
            text = "\"" + tagName + "\"" + "删除失败,错误码：" + errorCode;
        }
        showMessage(context, text);

        Intent intent = new Intent(ACTION_TEST);
        intent.putExtra("step", 4);
        context.sendBroadcast(intent);
    }

    /**
     * 通知被点击的回调
     *
     * @param context 上下文
     * @param message 消息对象
     */
    @Override
    public void onNotificationClickedResult(Context context,
                                            XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Only the clicked and delete action types set text; any other type passes an empty string
        // to showMessage.
        if (message.getActionType() == NotificationAction.clicked.getType()) {
            // 通知在通知栏被点击啦。。。。。
            // APP自己处理点击的相关动作
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == NotificationAction.delete.getType()) {
            // 通知被清除啦。。。。
            // APP自己处理通知被清除后的相关动作
            text = "通知被清除 :" + message;
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Only the "key" field of the custom JSON is read, and it is just logged; malformed JSON
        // prints a stack trace and the method still goes on to showMessage.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LOG_TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // APP自主处理的过程。。。
        showMessage(context, text);
    }

    /**
     * 通知被展示的回调
     *
     * @param context 上下文
     * @param message 消息对象
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onNotificationShowedResult(Context context,
                                           XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }

        // The push's activity string is what showNotification parses for task and project ids.
        showNotification(context, message.getContent(), message.getTitle(), message.getActivity());
    }

    /**
     * 查询标签的回调
     *
     * @param context   上下文
     * @param errorCode 错误码,如果返回XGPushBaseReceiver.SUCCESS表明成功
     * @param tags      已经设置的标签
     */
    @Override
    public void onQueryTagsResult(Context context, int errorCode,
                                  String tags, String operateName) {
        // Query results are logged with the operation name and the raw tag string, and nothing
        // else is done.
        Log.i(LOG_TAG, "action - onQueryTagsResult, " + "errorCode:" + errorCode + ", operateName:" + operateName + ", data: " + tags);
    }

    /**
     * 注册的回调
     *
     * @param context   上下文
     * @param errorCode 错误码,如果返回XGPushBaseReceiver.SUCCESS表明注册成功
     * @param message   注册结果
     */
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            // 在这里拿token
            String token = message.getToken();
            // The token is kept under "tecentToken"; a failed registration removes that key so no
            // earlier token remains.
            SpUtils.encode("tecentToken", token);
            text = "注册成功" + "1. token：" + token;
        } else {
            // On failure the text starts with the result object's string form, followed by the
            // error code.
            text = message + "注册失败，错误码：" + errorCode;
            SpUtils.removeKey("tecentToken");
        }
        showMessage(context, text);
    }

    /**
     * 设置账号的回调
     *
     * @param context   上下文
     * @param errorCode 错误码,如果返回XGPushBaseReceiver.SUCCESS表明设置成功
     * @param account   账号
     */
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
        // Step 5 is sent for the set-account result whatever the error code.
        Intent intent = new Intent(ACTION_TEST);
        intent.putExtra("step", 5);
        context.sendBroadcast(intent);
    }

    /**
     * 设置标签的回调
     *
     * @param context   上下文
     * @param errorCode 错误码,如果返回XGPushBaseReceiver.SUCCESS表明设置标签成功
     * @param tagName   标签
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"" + "设置成功";
        } else {
            text = "\"" + tagName + "\"" + "设置失败,错误码：" + errorCode;
        }
        showMessage(context, text);
        Intent intent = new Intent(ACTION_TEST);
        // Step 3 is sent after the status text, for success and failure alike.
        intent.putExtra("step", 3);
        context.sendBroadcast(intent);
    }

    /**
     * 透传消息的回调
     *
     * @param context 上下文
     * @param message 接收到的透传消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "";
        // The whole message's string form is logged here, while the custom "key" value is logged
        // separately below.
        text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LOG_TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // APP自主处理消息的过程...
        Log.d(LOG_TAG, text);
        showMessage(context, text);
    }

    /**
     * 反注册的回调
     *
     * @param context   上下文
     * @param errorCode 错误码 ,如果返回XGPushBaseReceiver.SUCCESS表明反注册成功
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        showMessage(context, text);
    }

    private void showMessage(Context context, String text) {
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String operateName) {

    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String operateName) {

    }
}
