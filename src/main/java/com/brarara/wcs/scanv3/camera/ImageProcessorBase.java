/*
 * Turns pictures into barcode results. Camera frames arrive as NV21 bytes, become an upright RGB
 * Bitmap and go to the ML Kit scanner, while ready Bitmaps go straight in. The idle flag admits
 * one camera frame at a time and is set back when the scanner's task completes, whether it
 * succeeded or failed. Subclasses receive the Bitmap and its codes in onSuccess.
 */
package com.brarara.wcs.scanv3.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs pictures through the barcode scanner, one at a time: camera frames that come while one is
 * being decoded are dropped. The results come back on the main thread.
 */
public abstract class ImageProcessorBase {

    private static final String TAG = "ImageProcessorBase";

    private final BarcodeScanner scanner = BarcodeScanning.getClient();
    private final AtomicBoolean idle = new AtomicBoolean(true);

    /** A camera preview frame in NV21, turned upright by rotationDegrees before decoding. */
    public void process(byte[] nv21, int width, int height, int rotationDegrees) {
        // compareAndSet both tests the slot and claims it, so two frames arriving together cannot
        // both pass; the frames that lose are dropped, not queued.
        if (!idle.compareAndSet(true, false)) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // NV21 holds a full-size luma plane followed by interleaved V,U pairs, one pair
                // per 2x2 block. For width 640, pixel (5, 3) uses the pair at 640*height + 1*640 +
                // 4.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int lum = nv21[y * width + x] & 0xff;
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Converts with full-range YUV-to-RGB factors, and clamp keeps each channel in
                // 0..255. For example, lum 250 with v 60 gives 334 for red, which is stored as
                // 255.
                pixels[y * width + x] = Color.rgb(clamp(lum + 1.402f * v), clamp(lum - 0.344f * u - 0.714f * v), clamp(lum + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            // For 90 or 270 degrees the rotated copy swaps width and height, and the scanner is
            // then told rotation 0.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        decode(bitmap);
    }

    /**
     * Ready bitmaps skip the idle check, so they are decoded even while a camera frame is being
     * decoded.
     */
    public void process(Bitmap bitmap) {
        decode(bitmap);
    }

    private void decode(final Bitmap bitmap) {
        scanner.process(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener(barcodes -> onSuccess(bitmap, barcodes))
                .addOnFailureListener(e -> Log.e(TAG, "Barcode detection failed!", e))
                .addOnCompleteListener(task -> idle.set(true));
    }

    private static int clamp(float value) {
        // The cast truncates toward zero before the value is clamped.
        return Math.max(0, Math.min(255, (int) value));
    }

    protected abstract void onSuccess(Bitmap bitmap, List<Barcode> barcodes);
}
