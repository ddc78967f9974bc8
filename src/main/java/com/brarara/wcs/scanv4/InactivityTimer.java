package com.brarara.wcs.scanv4;

import android.app.Activity;

/**
 * The scanv2 InactivityTimer, for the scanv4 screen.
 */
public class InactivityTimer extends com.brarara.wcs.scanv2.InactivityTimer {

    public InactivityTimer(Activity activity) {
        super(activity);
    }
}
