package com.brarara.wcs.scanv3.barcodedetection;

import android.graphics.Bitmap;

import com.brarara.wcs.scanv3.camera.ImageProcessorBase;
import com.brarara.wcs.scanv3.camera.WorkflowModel;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * Decodes a picked picture; when it holds a code, the picture is posted as the detected image.
 */
public class ImageBarcodeProcessor extends ImageProcessorBase {

    private final WorkflowModel workflowModel;

    public ImageBarcodeProcessor(WorkflowModel workflowModel) {
        this.workflowModel = workflowModel;
    }

    @Override
    protected void onSuccess(Bitmap bitmap, List<Barcode> barcodes) {
        if (!barcodes.isEmpty()) {
            workflowModel.detectedImage.setValue(bitmap);
        }
    }
}
