package com.brarara.service;

import android.content.Context;

/**
 * Holds the application context for the service layer; set once by the Application.
 */
public class WcsService {

    private static Context context;

    private WcsService() {

    }

    public static void init(Context context) {
        WcsService.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
