/*
 * Cancels every notification this app has posted when the shared Connectivity helper reports no
 * connection; while connected, the broadcast is ignored.
 */
package com.brarara.wcs.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarara.common.Connectivity;

public class ConnectivityChange extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = Connectivity.isConnected(context);
        if (!isConnected) {
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll affects only notifications posted by this app.
            mNotifyManager.cancelAll();
        }
    }

}
