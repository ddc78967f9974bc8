/*
 * Syncs assignment status descriptions and requests splash-screen ads, keeping local state in
 * shared preferences. The status sync sends the last stored release number, then on success stores
 * the server's new release and adds any returned descriptions to the local StatusDescTable. The ad
 * request reads the id of the ad already saved as JSON in preferences, so the server can compare
 * it with its current one.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.persistence.common.WcsConstants;
import com.brarara.wcs.persistence.http.DefaultSubscriber;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.sqlite.StatusDescTable;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 管理员服务
 */
public class AdminService extends BaseService {

    public static synchronized AdminService getInstance() {
        return AdminServiceHolder.INSTANCE;
    }

    /**
     * Fire-and-forget: nothing is returned, and the result is handled only inside the subscriber.
     */
    public void getAssignmentStatusDescV2(final Context context) {
        Map<String, Object> params = new HashMap();
        // Sends the stored release, or 0 when none has been saved yet, such as on first run.
        params.put("assignmentStatusRelease", SharedPrefsUtils.getIntegerPreference(context, WcsConstants.STATUS_DESC_VERSION_KEY, 0));

        get(context, "2/admin/getAssignmentStatusDesc", params).subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber() {
            @Override
            public void success(JsonObject response) {
                int newRelease = JsonUtil.jsonElementToInteger(response.get("assignmentStatusRelease"));
                // The release is stored before the rows are added, so a later call reports this
                // release even if the array below is empty.
                SharedPrefsUtils.setIntegerPreference(context, WcsConstants.STATUS_DESC_VERSION_KEY, newRelease);

                JsonArray arr = JsonUtil.jsonElementToArray(response.get("assignmentStatusDesc"));
                // A missing or empty array leaves the table untouched.
                if (arr != null && arr.size() > 0) {
                    StatusDescTable.getInstance().addNewStatusDesc(arr);
                }
            }
        });
    }

    public Observable<Response> getScreenAd2_2(Context context) {
        // The saved ad JSON, if any, supplies the id of the ad already held on the device.
        String adJson = SharedPrefsUtils.getStringPreference(context, WcsConstants.AD_JSON_KEY);
        // Stays -1 when nothing is saved, or when the saved object has no usable "id" (the -1
        // default in jsonElementToInteger).
        int screenId = -1;
        if (StringUtils.isNotEmpty(adJson)) {
            // A non-empty string that is not a JSON object makes getAsJsonObject throw, so the
            // request is never built.
            JsonObject jsonObject = new JsonParser().parse(adJson).getAsJsonObject();
            screenId = JsonUtil.jsonElementToInteger(jsonObject.get("id"), -1);
        }

        Map<String, Object> params = new HashMap();
        // screenType and deviceType are fixed values and are sent unchanged on every call.
        params.put("screenType", 0);
        params.put("id", screenId);
        params.put("deviceType", 2);
        return get(context, "2.2/admin/getScreenAd", params);
    }

    private static final class AdminServiceHolder {
        public static final AdminService INSTANCE = new AdminService();
    }

}
