/*
 * Offers three static calls to TaskService. applyForTask builds its request from the task JSON and
 * the device location, subscribes, and acts on the reply. restartWorking and recoveryAssignment
 * only wrap an assignment id into params and return the Observable unsubscribed. For those two,
 * the caller chooses the schedulers and subscribes.
 */
package com.brarara.wcs.common;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.http.Response;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Apply for a task, restart a rejected assignment, recover a cancelled one.
 */
public class ApplyTools {

    /**
     * Applies for the task in jsonObject ("id"), with the answer to its approval question as
     * comment. The task's assignmentId and assignmentStatus are updated in place; status 4 opens
     * the answering screen, status 2 (waiting for approval) says so.
     */
    public static void applyForTask(final Context ctx, final Button button, final JsonObject jsonObject, String comment) {
        // The task id is read from the "id" field and sent as "taskId".
        final long taskId = JsonUtil.jsonElementToLong(jsonObject.get("id"));
        Map<String, Object> values = new HashMap<>();
        values.put("taskId", taskId);
        // Index 0 of the location array is sent as longitude and index 1 as latitude. With no
        // location, both keys are left out.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            values.put("longitude", location[0]);
            values.put("latitude", location[1]);
        }
        String district = LocationService.getInstance().getDistrict();
        if (StringUtils.isNotEmpty(district)) {
            values.put("district", district);
        }
        // An empty or null comment is left out instead of being sent blank.
        if (StringUtils.isNotEmpty(comment)) {
            values.put("comments", comment);
        }
        // The scan fields are copied only when present and not JSON null, and they are renamed on
        // the way: "scanBarcodeType" becomes "barcodeType" and "scanBarCode" becomes "barcode".
        if (jsonObject.get("scanBarcodeType") != null && !jsonObject.get("scanBarcodeType").isJsonNull()) {
            values.put("barcodeType", jsonObject.get("scanBarcodeType").getAsString());
        }
        if (jsonObject.get("scanBarCode") != null && !jsonObject.get("scanBarCode").isJsonNull()) {
            values.put("barcode", jsonObject.get("scanBarCode").getAsString());
        }
        // The button is disabled to block repeat taps while the request runs. Both the error path
        // and the success path enable it again.
        if (button != null) {
            button.setEnabled(false);
        }
        // subscribeOn(io) runs the request off the main thread, whatever its position in the
        // chain. observeOn(mainThread) delivers the reply on the main thread, so the button, the
        // toast and the screen switch are touched there.
        TaskService.getInstance().applyForTaskV2(ctx, values)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    if (button != null) {
                        button.setEnabled(true);
                    }
                })
                .subscribe(new WcsSubscriber(ctx) {
                    @Override
                    public void success(JsonObject response) {
                        if (button != null) {
                            button.setEnabled(true);
                        }
                        // The new status and assignment id come from the reply, not from the task
                        // JSON.
                        int status = JsonUtil.jsonElementToInteger(response.get("assignmentStatus"));
                        long assignmentId = JsonUtil.jsonElementToLong(response.get("assignmentId"));
                        // The status is written into the caller's own JsonObject, so any screen
                        // holding that object sees the new state.
                        jsonObject.addProperty("assignmentStatus", status);
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, status));
                        // put after the event, as the detail screen's handler writes its own (older) id into the task
                        jsonObject.addProperty("assignmentId", assignmentId);
                        // The answering screen receives jsonObject, which by now carries both the
                        // new status and the new assignmentId. Any status other than 4 or 2 does
                        // nothing here beyond the event.
                        if (status == 4) {
                            CommonSwitch.switchToAQActivity(ctx, jsonObject);
                        } else if (status == 2) {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.msg_apply_hint1), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Only builds the call. Nothing is subscribed here.
     */
    public static Observable<Response> restartWorking(Context ctx, long assignmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        return TaskService.getInstance().restartWorkingV2(ctx, params);
    }

    /**
     * Unlike restartWorking, this call passes no Context to TaskService.
     */
    public static Observable<Response> recoveryAssignment(long assignmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        return TaskService.getInstance().recoveryAssignment(params);
    }
}
