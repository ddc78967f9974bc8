package com.brarara.wcs.scanv4.camera;

import android.content.Context;
import android.graphics.Rect;

import com.brarara.wcs.scanv4.CaptureActivity;

/**
 * The scanv2 camera, limited to the scanv4 screen's crop box.
 */
public class CameraManager extends com.brarara.wcs.scanv2.camera.CameraManager {

    public CameraManager(Context context) {
        super(context);
    }

    @Override
    protected Rect getFramingRect() {
        return ((CaptureActivity) context).getFramingRect();
    }
}
