/*
 * Hosts a full-size SurfaceView for the camera source and holds a start request until the surface
 * exists. start records the source and the request, and whichever of start or surfaceCreated comes
 * second actually starts the camera. The two flags are the only state linking the surface
 * callbacks to those calls.
 */
package com.brarara.wcs.scanv3.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows the camera source's preview. A start asked for before the surface exists runs once it is
 * created.
 */
public class CameraSourcePreview extends FrameLayout {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // A failure to open the camera here is only logged, because this callback
                    // cannot throw it.
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The camera is not stopped here. Losing the surface only makes later starts wait
                // until the surface is created again.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // The request is cleared only after a successful start. If start throws, the request
            // stays, and the next surfaceCreated tries again.
            startRequested = false;
        }
    }
}
