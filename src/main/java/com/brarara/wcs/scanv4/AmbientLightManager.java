package com.brarara.wcs.scanv4;

import android.content.Context;

/**
 * The scanv2 AmbientLightManager, for the scanv4 screen.
 */
public class AmbientLightManager extends com.brarara.wcs.scanv2.AmbientLightManager {

    public AmbientLightManager(Context context) {
        super(context);
    }
}
