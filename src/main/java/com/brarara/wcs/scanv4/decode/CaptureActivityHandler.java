/*
 * Builds on the scanv2 decoding handler with the scanv4 camera manager and hands each decoded
 * result to the scanv4 CaptureActivity.
 */
package com.brarara.wcs.scanv4.decode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.brarara.wcs.scanv4.CaptureActivity;
import com.brarara.wcs.scanv4.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * The scanv2 scan loop, handing found codes to the scanv4 screen.
 */
public class CaptureActivityHandler extends com.brarara.wcs.scanv2.decode.CaptureActivityHandler {

    private final CaptureActivity activity;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(decodeFormats, baseHints, characterSet, cameraManager);
        this.activity = activity;
    }

    @Override
    protected void onDecoded(Result result, Bitmap barcode, byte[] frame, int width, int height, float scaleFactor) {
        activity.handleDecode(result, barcode, frame, width, height, scaleFactor);
    }
}
