package com.brarara.wcs.scanv3.barcodedetection;

import android.graphics.Bitmap;

import com.brarara.wcs.scanv3.camera.GraphicOverlay;
import com.brarara.wcs.scanv3.camera.ImageProcessorBase;
import com.brarara.wcs.scanv3.camera.WorkflowModel;
import com.brarara.wcs.scanv3.camera.WorkflowModel.WorkflowState;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * Decodes the live camera frames. The first code found while the camera is live moves the
 * workflow to DETECTED and is posted with its frame.
 */
public class BarcodeProcessor extends ImageProcessorBase {

    private final WorkflowModel workflowModel;

    public BarcodeProcessor(GraphicOverlay graphicOverlay, WorkflowModel workflowModel) {
        this.workflowModel = workflowModel;
    }

    @Override
    protected void onSuccess(Bitmap bitmap, List<Barcode> barcodes) {
        if (!workflowModel.isCameraLive() || barcodes.isEmpty()) {
            return;
        }
        // After a lookup that found nothing the camera runs again while the state is still
        // DETECTED; going through DETECTING makes the screen see the new DETECTED and stop again.
        if (workflowModel.workflowState.getValue() != WorkflowState.DETECTING) {
            workflowModel.setWorkflowState(WorkflowState.DETECTING);
        }
        workflowModel.setWorkflowState(WorkflowState.DETECTED);
        workflowModel.detectedImage.setValue(bitmap);
        workflowModel.detectedBarcode.setValue(new WorkflowModel.BarcodeInfo(barcodes.get(0), bitmap));
    }
}
