/*
 * Application subclass adding no startup work beyond BaseApplication's own onCreate.
 */
package com.brarara.wcs;

public class WcsApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
