package com.brarara.wcs.scanv4;

import android.app.Activity;

/**
 * The scanv2 FinishListener, for the scanv4 screen.
 */
public class FinishListener extends com.brarara.wcs.scanv2.FinishListener {

    public FinishListener(Activity activity) {
        super(activity);
    }
}
