/*
 * Reacts to a new Firebase messaging token by reading the instance's token, id and creation time.
 * It then registers the device with the user service, but only while no device id is stored
 * locally.
 */
package com.brarara.wcs.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;

public class WcsFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String LOG_TAG = "FirebaseIIDService";

    @Override
    public void onNewToken(String token) {
        FirebaseInstanceId firInstance = FirebaseInstanceId.getInstance();
        // The token registered is the one read back from FirebaseInstanceId, not the token
        // argument.
        String refreshedToken = firInstance.getToken();
        String instanceIdString = firInstance.getId();
        long createTime = firInstance.getCreationTime();
        String fcmToken = FirebaseInstanceId.getInstance().getId();
        registerDeviceIfNeeded(refreshedToken, instanceIdString, createTime);
    }

    private void registerDeviceIfNeeded(String refreshedToken, String instanceIdString, long createTime) {
        // A stored id of 0, or no stored id at all since 0 is the default, means the device is not
        // registered yet. Any other value skips the call.
        Long deviceId = SpUtils.decodeLong("deviceId", 0L);
        if (deviceId == 0) {
            UserService.getInstance().registerDeviceV2(refreshedToken, instanceIdString, createTime);
        }
    }
}
