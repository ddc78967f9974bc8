/*
 * Static helpers shared by screens: closing a dialog through reflection, AES string encryption to
 * Base64 text and back, and a per-day flag check in SpUtils storage. Other helpers update task
 * rows held as JsonObject lists in place and then refresh the adapter; these match on the row's id
 * field and change only the first match. There are launchers for image pick, camera capture and
 * crop screens that return a result, and binders for apply and complaint buttons from task JSON.
 * The complaint button either opens a web page or fetches a rejection reason off the main thread
 * and posts it on the EventBus.
 */
package com.brarara.wcs.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.AssignmentComplainEvent;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.mine.CropperActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.FileUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class Common {

    /** 通过反射设置mShowing后关闭Dialog
     * @param dialog 待关闭的dialog
     * @param isClose 写入mShowing字段的值
     */
    public static void closeDialog(DialogInterface dialog, boolean isClose) {
        try {
            // Looks up mShowing on the dialog's direct superclass; if that class does not declare
            // it, the exception is printed and dismiss is skipped, since dismiss is inside the
            // same try.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 设置mShowing变量
            field.set(dialog, isClose);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("TrulyRandom")
    public static String encrypt(String sSrc, String sKey) throws Exception {
        // Key bytes use the platform default charset and must be 16, 24 or 32 bytes long for AES,
        // or init throws; Cipher.getInstance("AES") uses the provider's default mode and padding.
        SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes(), "AES/CBC/PKCS5PADDING");
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

        // Base64.DEFAULT wraps long output and ends it with a newline; decrypt decodes with the
        // same flag, so the two round-trip.
        return Base64.encodeToString(encrypted,Base64.DEFAULT);
    }

    @SuppressLint("TrulyRandom")
    public static String decrypt(String sSrc, String sKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes(), "AES/CBC/PKCS5PADDING");
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // Bad Base64, a wrong key or altered data can make decode or doFinal throw, and the
        // exception goes to the caller.
        byte[] encrypted = cipher.doFinal(Base64.decode(sSrc.getBytes(), Base64.DEFAULT));

        return new String(encrypted, "utf-8");
    }

    /**
     * Reads the date last stored under key; when that date is set and differs from todayDate, the
     * entry stored under that old date is overwritten with an empty string. The result is the
     * boolean stored under todayDate, or false if absent. Example: key holds A and todayDate is B,
     * so entry A is cleared and the flag under B is returned. Nothing here writes key or the
     * todayDate flag.
     */
    public static boolean isTodayDone(Context context, String todayDate, String key) {
        String lastDate = SpUtils.decodeString(key);

        if (!StringUtils.isEmpty(lastDate) && !lastDate.equals(todayDate)) {
            SpUtils.encode(lastDate, "");
        }
        return SpUtils.decodeBoolean(todayDate, false);
    }

    /**
     * Sets assignmentStatus 6 on the first row whose id equals taskId; the adapter is notified
     * even when no row matches.
     */
    public static void refreshStatusForAbort(ArrayList<JsonObject> taskList,
                                             EasyAdapter<JsonObject> adapter, long taskId){
        int size = taskList.size();
        for (int i = 0; i < size; i++){
            long id = JsonUtil.jsonElementToLong(taskList.get(i).get("id"));
            if (id == taskId){
                taskList.get(i).addProperty("assignmentStatus", 6);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void refreshStatusForApply(ArrayList<JsonObject> taskList,
                                             EasyAdapter<JsonObject> adapter, long taskId, JsonObject resTask){
        int size = taskList.size();
        // Status, assignment id, submit duration and update time are read from the server result
        // once and copied onto the matching row.
        int status = JsonUtil.jsonElementToInteger(resTask.get("assignmentStatus"));
        long assignmentId = JsonUtil.jsonElementToLong(resTask.get("assignmentId"));
        int submitDuration = JsonUtil.jsonElementToInteger(resTask.get("submitDuration"));
        String updateTime = JsonUtil.jsonElementToString(resTask.get("assignmentUpdateTime"));
        for (int i = 0; i < size; i++){
            long id = JsonUtil.jsonElementToLong(taskList.get(i).get("id"));
            if (id == taskId){
                taskList.get(i).addProperty("assignmentStatus", status);
                taskList.get(i).addProperty("assignmentId", assignmentId);
                taskList.get(i).addProperty("submitDuration", submitDuration);
                taskList.get(i).addProperty("assignmentUpdateTime", updateTime);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only customerGroupStatus and updateTime are copied onto the row whose id equals taskId.
     */
    public static void refreshStatusForApplyGroup(ArrayList<JsonObject> taskList,
                                                  EasyAdapter<JsonObject> adapter, long taskId, JsonObject resObj) {
        int size = taskList.size();

        int status = JsonUtil.jsonElementToInteger(resObj.get("customerGroupStatus"));
        long groupId = JsonUtil.jsonElementToLong(resObj.get("id"));
        String updateTime = JsonUtil.jsonElementToString(resObj.get("updateTime"));
        for (int i = 0; i < size; i++) {
            long id = JsonUtil.jsonElementToLong(taskList.get(i).get("id"));
            if (id == taskId) {
                taskList.get(i).addProperty("customerGroupStatus", status);
                taskList.get(i).addProperty("updateTime", updateTime);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void refreshTaskList(ArrayList<JsonObject> taskList,
                                       EasyAdapter<JsonObject> adapter, long taskId, int newStatus, long assignmentId){
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            long id = JsonUtil.jsonElementToLong(taskList.get(i).get("id"));
            if (id == taskId) {
                // 状态为9时从列表中移除该任务
                if (newStatus == 9) {
                    taskList.remove(i);
                } else {
                    taskList.get(i).addProperty("assignmentStatus", newStatus);
                    taskList.get(i).addProperty("assignmentId", assignmentId);
                }
                // Breaking right after remove keeps the loop from reading past the shortened list,
                // since size was taken before the loop.
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a picker over external images; the choice comes back through onActivityResult with
     * ReqCode.
     */
    public static void selectImage(Activity context, int ReqCode){
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ActivityUtility.switchTo(context, intent, ReqCode);
    }

    public static void takeFacingPhoto(Activity context, File destination, int requestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // getUriForFile needs the authority to match a provider declared in the manifest and the
        // file to sit under one of its configured paths, else it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                context,
                "com.brarara.wcs.provider",
                destination);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // The camera-facing extra is only a hint that camera apps are free to ignore.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);

        ActivityUtility.switchTo(context, intent, requestCode);
    }

    public static void takePhoto(Activity context, File destination, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = FileProvider.getUriForFile(
                context,
                "com.brarara.wcs.provider",
                destination);
        // With EXTRA_OUTPUT set, the camera writes the image to destination, so the result Intent
        // may carry no data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        ActivityUtility.switchTo(context, intent, requestCode);
    }

    public static void takePhoto(Activity context, int requestCode) {
        // Delegates to the Uri overload with a target from FileUtil, without FileProvider
        // wrapping.
        takePhoto(context, FileUtil.getOutputMediaFileUri(context, 1), requestCode);
    }

    public static void takePhoto(Activity context, Uri fileUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        ActivityUtility.switchTo(context, intent, requestCode);
    }

    public static void cropImage(Activity context, int type, Uri data) {
        Intent intent = new Intent(context, CropperActivity.class);
        intent.putExtra("type", type);
        intent.setData(data);
        // The request code is fixed at 3002, so the calling activity must check that code in
        // onActivityResult.
        ActivityUtility.switchTo(context, intent, 3002);
    }

    /**
     * Passes the task's id and title to TaskActivity as Params.
     */
    public static void switchToTaskDetail(Context context, JsonObject task) {
        long id = JsonUtil.jsonElementToLong(task.get("id"));
        String taskTitle = JsonUtil.jsonElementToString(task.get("title"));
        Params params = new Params();
        params.put("id", id);
        params.put("taskTitle", taskTitle);
        ActivityUtility.switchTo(context, TaskActivity.class, params);
    }

    public static void setGroupStatus(JsonObject task, Button apply) {
        String strApply = ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_apply_get);
        String strApplied = ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_apply_geted);

        String status = JsonUtil.jsonElementToString(task.get("customerGroupStatus"));
        // Both branches set text and enabled state, so the button never keeps a state from an
        // earlier call.
        boolean isGroupHasApply = CommonJsonCheckTools.isGroupHasApply(task);
        if (isGroupHasApply) {
            apply.setText(strApplied);
            apply.setEnabled(false);
        } else {
            apply.setEnabled(true);
            apply.setText(strApply);
        }

    }

    /**
     * Styles the complaint button from complainStatus: 1 disables it with the applied look, 3
     * shows the failure look with a right-hand icon, and other values leave the button as it is.
     * The click handler acts only for 0, opening the complaint web page for this assignment, and
     * for 3, fetching the rejection reason.
     */
    public static void setRejectedTasksStatus(Context context, Button recourse, JsonObject task) {
        long id = JsonUtil.jsonElementToLong(task.get("assignmentId"));
        int complainStatus = JsonUtil.jsonElementToInteger(task.get("complainStatus"));
        if(complainStatus == 1){
            recourse.setEnabled(false);
            recourse.setText(context.getResources().getString(R.string.msg_com1));
            recourse.setTextColor(context.getResources().getColor(R.color.applied));
            recourse.setBackgroundResource(R.drawable.selector_task_yishensuitem_btn);
            recourse.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (complainStatus == 3) {
            recourse.setText(context.getResources().getString(R.string.msg_com_fail));
            recourse.setTextColor(context.getResources().getColor(R.color.apply_fail));
            recourse.setBackgroundResource(R.drawable.selector_task_shensushibaitem_btn);
            recourse.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.icon_task_shensushibai), null);
        }

        recourse.setOnClickListener(view -> {
            if (complainStatus == 0) {
                Params params = new Params();
                params.put("title", context.getResources().getString(R.string.msg_com));
                params.put("url", "https://m.wcs.example/complain/index.html?assignmentId=" + id);
                params.put("isClickShensuButton", true);
                // Request code 1 marks the return from the complaint page in the caller's
                // onActivityResult.
                ActivityUtility.switchTo(context, WebActivity.class, params, 1);
            } else if (complainStatus == 3) {
                // With no assignment id the click does nothing; otherwise the button stays
                // disabled until the request succeeds or fails, which blocks repeat taps.
                if (id != 0) {
                    Map<String, Object> content = new HashMap<>();
                    content.put("assignmentId", id);
                    recourse.setEnabled(false);
                    // subscribeOn runs the request on the io scheduler and observeOn moves
                    // callbacks to the main thread, so doOnError, placed after observeOn, and
                    // success both touch the button on the UI thread.
                    TaskService.getInstance().getComplainRejectedReasonV2_2(context, content)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnError(throwable -> recourse.setEnabled(true) )
                            .subscribe(new WcsSubscriber(context) {
                                @Override
                                public void success(JsonObject task) {
                                    recourse.setEnabled(true);
                                    if (StringUtils.isNotEmpty(task.toString())) {
                                        String reason = JsonUtil.jsonElementToString(task.get("reason"));
                                        // The reason goes to subscribers of
                                        // AssignmentComplainEvent on the default EventBus.
                                        EventBus.getDefault().post(new AssignmentComplainEvent(reason));
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Sets a ListView's height to the sum of its rows' natural heights plus dividers, e.g. three
     * 100 px rows with a 2 px divider give 300 + 2 * 2 = 304; list padding is not added. Returns
     * silently when the list or its adapter is null.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is inflated afresh with no convertView, so the cost grows with the item
            // count.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int i = listView.getDividerHeight();
        // Dividers sit between rows, hence count minus one; max keeps an empty adapter at zero
        // rather than negative.
        int j = Math.max(0, listAdapter.getCount() - 1);
        params.height = totalHeight
                + (i * j);

        listView.setLayoutParams(params);
    }

}
