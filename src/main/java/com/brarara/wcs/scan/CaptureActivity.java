/*
 * Shows a full-screen camera preview and scans until one code is found inside a square centred on
 * the screen. onResume builds a CameraManager whose framing rect is that square. Once the surface
 * exists and camera permission is granted, initCamera opens the camera and starts a
 * CaptureActivityHandler scan loop. Each decoded frame comes back through onDecoded, which records
 * the frame size and code kind and then calls handleResult. An invalid result restarts scanning,
 * and a valid one ends the activity with the result intent; onPause stops the loop before it
 * releases the camera.
 */
package com.brarara.wcs.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.brarara.service.service.MediaService;
import com.brarara.wcs.scanv2.camera.CameraManager;
import com.brarara.wcs.scanv2.decode.CaptureActivityHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Single scan screen: scans one bar code or QR code with the camera inside a centred square and
 * returns it as scanQrCodeResult with codeType (0 bar code, 1 QR code) and, when scanSavePath is
 * given, imagePath of the scanned frame. Subclasses change what happens with a result through
 * handleResult.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    public static final int BAR_CODE = 0;
    public static final int QR_CODE = 1;

    /**
     * The kind of the last decoded code, reported as codeType. onDecoded sets it before
     * handleResult reads it.
     */
    protected int mode = BAR_CODE;
    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the callback.
     */
    private boolean hasSurface;
    private String savePath;
    /**
     * The size of the landscape frame decoded last. saveFrame needs it because handleResult
     * receives only the frame bytes.
     */
    private int lastFrameWidth;
    private int lastFrameHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        savePath = getIntent().getStringExtra("scanSavePath");
        // This only asks for the permission. initCamera returns early until the permission is
        // granted, so until then no camera is opened and no handler exists.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The square is computed once per resume from the current display size; the overriding
        // getFramingRect hands this screen rect to CameraManager, which maps it into preview
        // coordinates.
        final Rect framingRect = centredSquare();
        cameraManager = new CameraManager(this) {
            @Override
            protected Rect getFramingRect() {
                return framingRect;
            }
        };
        // Cleared so that restartPreviewAfterDelay does nothing until initCamera has built a new
        // loop.
        handler = null;
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        // The loop must stop before the camera closes: quitSynchronously stops the preview and the
        // decode thread, so no frame request reaches a released camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        // If no surface has arrived, the callback added in onResume is removed, so a later
        // surfaceCreated cannot open the camera while the screen is paused.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private Rect centredSquare() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: on a 1080x1920 display, size = 1080*3/4 = 810, left = 135 and top = 555, which
        // gives the rect (135, 555, 945, 1365).
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
        int left = (metrics.widthPixels - size) / 2;
        int top = (metrics.heightPixels - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Returning early when the camera is already open keeps a repeated call from creating a
        // second scan loop.
        if (cameraManager.isOpen() || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler's constructor starts the preview and requests the first frame, so
            // scanning begins here. The null formats, hints and charset leave the reader with its
            // default set of formats.
            handler = new CaptureActivityHandler(null, null, null, cameraManager) {
                @Override
                protected void onDecoded(Result result, Bitmap barcode, byte[] frame, int width, int height, float scaleFactor) {
                    lastFrameWidth = width;
                    lastFrameHeight = height;
                    if (result != null) {
                        mode = is2DCode(result.getBarcodeFormat()) ? QR_CODE : BAR_CODE;
                    }
                    // Frames arrive in landscape while the display is turned 90 degrees, so 90 is
                    // passed as the rotation used when saving; the thumbnail scale is rounded to
                    // an int.
                    handleResult(result, frame, Math.round(scaleFactor), 90, true);
                }
            };
        } catch (Exception e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            // Any failure to open the camera closes the screen without setting a result.
            finish();
        }
    }

    /**
     * Only these four formats count as QR_CODE for codeType; every other format, such as CODE_128,
     * counts as BAR_CODE.
     */
    public boolean is2DCode(BarcodeFormat format) {
        return format == BarcodeFormat.AZTEC || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.MAXICODE || format == BarcodeFormat.QR_CODE;
    }

    protected boolean isResultValid(Result rawResult) {
        return rawResult != null && StringUtils.isNotEmpty(rawResult.getText());
    }

    /**
     * A found code. barcode is the NV21 frame it was found in, rotation the degrees the frame is
     * turned on screen. By default a valid code is returned to the caller and the screen closes.
     */
    public void handleResult(Result rawResult, byte[] barcode, int scaleFactor, int rotation, boolean fromLiveScan) {
        if (!isResultValid(rawResult)) {
            // With a delay of 0, the restart message is handled on the next pass of the main loop,
            // which asks for a new frame.
            restartPreviewAfterDelay(0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("scanQrCodeResult", rawResult.getText());
        intent.putExtra("codeType", mode);
        // The frame is saved only when a save path was given and frame bytes exist.
        if (StringUtils.isNotEmpty(savePath) && barcode != null) {
            intent.putExtra("imagePath", saveFrame(barcode, lastFrameWidth, lastFrameHeight, rotation));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private String saveFrame(byte[] frame, int width, int height, int rotation) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The NV21 frame is first encoded to JPEG at quality 90 so that BitmapFactory can decode
        // it, then it is turned and encoded again.
        new YuvImage(frame, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);
        // With rotation 90, a 1280x720 frame becomes a 720x1280 portrait bitmap; the filter flag
        // smooths the turned pixels.
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Whatever copyInputStreamToFile returns for savePath is put into the intent as imagePath.
        return MediaService.getInstance().copyInputStreamToFile(new ByteArrayInputStream(out.toByteArray()), savePath);
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            // handleMessage turns restart_preview into restartPreviewAndDecode, which does nothing
            // once the loop is DONE.
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is released in onPause.
        hasSurface = false;
    }
}
