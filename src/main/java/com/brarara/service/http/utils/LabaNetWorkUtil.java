/*
 * Forwards to Connectivity.isConnected to tell whether the device has a network connection.
 */
package com.brarara.service.http.utils;

import android.content.Context;

import com.brarara.common.Connectivity;

public class LabaNetWorkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return Connectivity.isConnected(context);
    }
}
