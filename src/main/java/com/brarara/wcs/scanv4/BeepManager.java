package com.brarara.wcs.scanv4;

import android.app.Activity;

/**
 * The scanv2 BeepManager, for the scanv4 screen.
 */
public class BeepManager extends com.brarara.wcs.scanv2.BeepManager {

    public BeepManager(Activity activity) {
        super(activity);
    }
}
