/*
 * Confirms with the user before taking a crowd-sourced task, then applies for it on the server and
 * moves into the answer screen. crowdSourcing shows a non-cancelable dialog whose buttons lead
 * either to applyTask or to closing the activity. applyTask builds the request from the current
 * location and the task's scanned barcode, runs it on the io scheduler, and on success writes the
 * new assignment into the task JSON before opening TaskWorkingActivity.
 */
package com.brarara.wcs.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CrowdSourcing {
    public static void crowdSourcing(final Activity activity, final long taskId, final JsonObject taskDetail) {
        // setCancelable(false) forces a choice; the negative button carries the OK label and
        // applies, the positive one carries the cancel label and backs out.
        new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.confirmation)).setCancelable(false).setMessage(activity.getResources().getString(R.string.msg_crowd_task)).setNegativeButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                applyTask(activity, taskId, taskDetail);
            }

        }).setPositiveButton(activity.getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Backing out closes the screen and posts SubmitBackRefresh so listeners can
                // reload.
                activity.finish();
                EventBus.getDefault().post(new SubmitBackRefresh());
            }
        }).create().show();
    }

    public static void applyTask(final Activity activity, final long taskId, final JsonObject taskDetail) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("taskId", taskId);

        // Location and district are optional: a null location or empty district leaves those keys
        // out; loc holds longitude at index 0 and latitude at 1.
        double loc[] = LocationService.getInstance().getLocation();
        if (loc != null) {
            values.put("longitude", loc[0]);
            values.put("latitude", loc[1]);
        }

        String district = LocationService.getInstance().getDistrict();
        if (StringUtils.isNotEmpty(district)) {
            values.put("district", district);
        }

        // Barcode fields are sent only when the key exists and is not JSON null, under the request
        // names barcodeType and barcode.
        if (taskDetail.get("scanBarcodeType") != null && !taskDetail.get("scanBarcodeType").isJsonNull())
            values.put("barcodeType", taskDetail.get("scanBarcodeType").getAsString());
        if (taskDetail.get("scanBarCode") != null && !taskDetail.get("scanBarCode").isJsonNull())
            values.put("barcode", taskDetail.get("scanBarCode").getAsString());

        TaskService.getInstance().applyForTaskV2(activity, values)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> {
                    activity.finish();
                    EventBus.getDefault().post(new SubmitBackRefresh());
                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject response) {
                        int assignmentStatus = JsonUtil.jsonElementToInteger(response.get("assignmentStatus"));
                        int assignmentId = JsonUtil.jsonElementToInteger(response.get("assignmentId"));
                        JsonUtil.jsonElementToInteger(response.get("submitDuration"));
                        // taskDetail is the caller's object and is changed in place; the
                        // assignment fields are added before serialization so TaskWorkingActivity
                        // receives them.
                        taskDetail.addProperty("assignmentId", assignmentId);
                        taskDetail.addProperty("assignmentStatus", assignmentStatus);

                        Intent intent = new Intent();
                        Params params = new Params();
                        params.put("taskDetail", taskDetail.toString());
                        params.put("assignmentId", assignmentId);
                        intent.setComponent(new ComponentName(activity, TaskWorkingActivity.class));
                        params.put("id", taskId);
                        ActivityUtility.switchTo(activity, intent, params);

                        // The apply screen closes after starting the answer screen, then
                        // ApplyTaskEvent carries taskId, assignmentId and status to listeners.
                        activity.finish();

                        ApplyTaskEvent event = new ApplyTaskEvent(taskId, assignmentId, assignmentStatus);
                        EventBus.getDefault().post(event);
                    }
                });
    }
}
