/*
 * Drives the legacy Camera API for the scan screen. start opens the back camera on a preview
 * surface, works out how far frames must turn to match the display, and installs a preview
 * callback that passes each frame's bytes to the current frame processor. stop detaches that
 * callback and releases the camera. start, stop and updateFlashMode all hold the object's lock,
 * and a null camera marks the stopped state, so a repeated start or stop does nothing.
 */
package com.brarara.wcs.scanv3.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on a surface and hands every preview frame to the
 * frame processor, turned to match the screen.
 */
public class CameraSource {

    private final Context context;
    private Camera camera;
    private ImageProcessorBase frameProcessor;
    private int rotationDegrees;

    public CameraSource(GraphicOverlay graphicOverlay) {
        context = graphicOverlay.getContext();
    }

    synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Falls back to camera 0 when no camera reports facing back.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // Reloads the info for the chosen id, because if no back camera was found the loop leaves
        // info holding the last camera it examined.
        Camera.getCameraInfo(cameraId, info);
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        if (camera == null) {
            throw new IOException("Could not open the camera");
        }
        int displayDegrees = 0;
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: displayDegrees = 90; break;
            case Surface.ROTATION_180: displayDegrees = 180; break;
            case Surface.ROTATION_270: displayDegrees = 270; break;
        }
        // Example: a sensor mounted at 90 degrees on a display turned 270 gives (90 - 270 + 360) %
        // 360 = 180. Adding 360 keeps the value from going negative before the modulo.
        rotationDegrees = (info.orientation - displayDegrees + 360) % 360;
        camera.setDisplayOrientation(rotationDegrees);

        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only where the device lists it; otherwise the default
        // focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // The preview size is captured once here, so the callback always uses the size in force
        // when start ran.
        final Camera.Size size = parameters.getPreviewSize();
        camera.setPreviewCallback((data, cam) -> {
            // Reads the field into a local so that a concurrent setFrameProcessor(null) or release
            // cannot null it between the check and the call.
            ImageProcessorBase processor = frameProcessor;
            if (processor != null && data != null) {
                processor.process(data, size.width, size.height, rotationDegrees);
            }
        });
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
    }

    synchronized void stop() {
        if (camera == null) {
            return;
        }
        // The callback is removed before the preview stops and the camera is released, so frames
        // stop being handed on first.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void release() {
        stop();
        frameProcessor = null;
    }

    public void setFrameProcessor(ImageProcessorBase processor) {
        frameProcessor = processor;
    }

    public synchronized void updateFlashMode(String flashMode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Modes the device does not list, and calls made while the camera is closed, are ignored
        // without error.
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }
}
