/*
 * Holds permission name strings as constants in a nested class, so other code can refer to them by
 * field name.
 */
package com.brarara.wcs;

public final class Manifest {
    public static final class permission {
        public static final String PERMISSION_C2D_MESSAGE = "com.brarara.wcs.permission.C2D_MESSAGE";
        public static final String PERMISSION_JPUSH_MESSAGE = "com.brarara.wcs.permission.JPUSH_MESSAGE";
        public static final String PERMISSION_WRITE_APN_SETTINGS = "android.permission.WRITE_APN_SETTINGS";
    }
}
