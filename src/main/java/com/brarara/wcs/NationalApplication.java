/*
 * Subclass of BaseApplication whose onCreate only runs the inherited startup.
 */
package com.brarara.wcs;

public class NationalApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
