package com.brarara.wcs.scanv2.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.brarara.wcs.scanv2.CaptureActivity;

import java.io.IOException;

/**
 * Opens the back camera in portrait, hands single preview frames to the decoder and takes photos.
 * Preview frames are landscape NV21; the framing rect is given in screen pixels by the activity and
 * mapped onto the frame turned 90 degrees to portrait.
 */
public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    protected final Context context;
    private Camera camera;
    private boolean previewing;
    private Point screenResolution;
    private Point cameraResolution;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(90);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = theCamera.getParameters();
        try {
            Point wanted = new Point(Math.max(screenResolution.x, screenResolution.y), Math.min(screenResolution.x, screenResolution.y));
            Point best = CameraConfigurationUtils.findBestPreviewSizeValue(parameters, wanted);
            parameters.setPreviewSize(best.x, best.y);
            CameraConfigurationUtils.setFocus(parameters, true, false, false);
            theCamera.setParameters(parameters);
        } catch (RuntimeException re) {
            // Some cameras reject the settings; the camera's own defaults are kept then.
            Log.w(TAG, "Camera rejected parameters", re);
        }
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        framingRectInPreview = null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with arg1/arg2 the frame's width and
     * height and obj the NV21 bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera theCamera) {
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Drops the pending frame request, so decoding pauses until the next requestPreviewFrame.
     */
    public synchronized void stopScan() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    /**
     * Takes a JPEG photo. The preview stops while the photo is taken and is started again before
     * the callback runs.
     */
    public synchronized void takePictureNow(final PictureCallback callback) {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera theCamera) {
                Camera.Size size = theCamera.getParameters().getPictureSize();
                synchronized (CameraManager.this) {
                    previewing = false;
                    if (camera != null) {
                        startPreview();
                    }
                }
                callback.onPictureTaken(data, size.width, size.height);
            }
        });
    }

    public synchronized void setTorch(boolean newSetting) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            CameraConfigurationUtils.setTorch(parameters, newSetting);
            camera.setParameters(parameters);
        }
    }

    public void zoomIn() {
        changeZoom(1);
    }

    public void zoomOut() {
        changeZoom(-1);
    }

    private synchronized void changeZoom(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * The screen rect decoding is limited to; null means the whole frame.
     */
    protected Rect getFramingRect() {
        if (context instanceof CaptureActivity) {
            return ((CaptureActivity) context).getFramingRect();
        }
        return null;
    }

    /**
     * Null makes the next decode map the activity's framing rect again.
     */
    public synchronized void setFramingRectInPreview(Rect rect) {
        framingRectInPreview = rect;
    }

    /**
     * The framing rect in the coordinates of the preview frame turned to portrait.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null && cameraResolution != null) {
            int width = cameraResolution.y;
            int height = cameraResolution.x;
            Rect screenRect = getFramingRect();
            if (screenRect == null) {
                framingRectInPreview = new Rect(0, 0, width, height);
            } else {
                Rect rect = new Rect(screenRect.left * width / screenResolution.x, screenRect.top * height / screenResolution.y,
                        screenRect.right * width / screenResolution.x, screenRect.bottom * height / screenResolution.y);
                if (!rect.intersect(0, 0, width, height)) {
                    rect.set(0, 0, width, height);
                }
                framingRectInPreview = rect;
            }
        }
        return framingRectInPreview;
    }

    /**
     * Turns the luminance plane of a landscape NV21 frame to portrait and cuts out the framing rect.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            rect = new Rect(0, 0, height, width);
        }
        return new PlanarYUVLuminanceSource(rotated, height, width, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
