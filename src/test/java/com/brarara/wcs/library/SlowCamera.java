package com.brarara.wcs.library;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The phone's camera for the camera tests: the picture comes a moment after the shutter, and a released camera refuses to preview, as on a phone. */
@Implements(Camera.class)
public class SlowCamera extends ShadowCamera {

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(() -> super.takePicture(shutter, raw, jpeg));
    }

    @Implementation
    @Override
    protected void startPreview() {
        if (isReleased()) {
            throw new RuntimeException("Method called after release()");
        }
        super.startPreview();
    }
}
