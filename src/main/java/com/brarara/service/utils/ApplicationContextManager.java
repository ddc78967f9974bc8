/*
 * Holds one process-wide Context. Only the first non-null value passed to initializeInstance is
 * kept, and getApplicationContextInstance throws IllegalStateException until then. Both methods
 * synchronize on the class.
 */
package com.brarara.service.utils;

import android.content.Context;

public class ApplicationContextManager {
    private static Context applicationContext = null;

    public static synchronized Context getApplicationContextInstance() {
        if (applicationContext == null) {
            throw new IllegalStateException(ApplicationContextManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return applicationContext;
    }

    public static synchronized void initializeInstance(Context context) {
        if (applicationContext == null) {
            applicationContext = context;
        }
    }

}
