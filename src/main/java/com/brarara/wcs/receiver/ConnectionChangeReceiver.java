/*
 * On each connectivity broadcast, asks the task service to submit delayed tasks when all three
 * hold: Wi-Fi is connected, no mobile connection is reported, and the "isAutoSubmit" setting is
 * on, which reads as true when it was never stored.
 */
package com.brarara.wcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brarara.common.Connectivity;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.SpUtils;

/**
 * 网络变化监听广播
 */

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "网络状态改变");
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi state is read here; the mobile check goes through Connectivity.
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();

        // 开启wifi并判断是否wifi联网，则提交数据
        if (NetworkInfo.State.CONNECTED == wifiState
                && SpUtils.decodeBoolean("isAutoSubmit", true) && !Connectivity.isConnectedMobile(context)) {
            TaskService.getInstance().submitDelayTasks();
        }
    }
}
