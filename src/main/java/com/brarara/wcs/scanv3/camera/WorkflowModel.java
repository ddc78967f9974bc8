package com.brarara.wcs.scanv3.camera;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * The scanning screen's state: where the workflow is, whether the camera runs, and the last code
 * found with the picture it was found in.
 */
public class WorkflowModel extends ViewModel {

    public enum WorkflowState {
        NOT_STARTED,
        DETECTING,
        CONFIRMING,
        DETECTED,
        SEARCHING,
        SEARCHED
    }

    /** A code found in a frame, with the frame. */
    public static class BarcodeInfo {
        public final Barcode barcode;
        public final Bitmap bitmap;

        public BarcodeInfo(Barcode barcode, Bitmap bitmap) {
            this.barcode = barcode;
            this.bitmap = bitmap;
        }
    }

    public final MutableLiveData<WorkflowState> workflowState = new MutableLiveData<>();
    public final MutableLiveData<BarcodeInfo> detectedBarcode = new MutableLiveData<>();
    public final MutableLiveData<Bitmap> detectedImage = new MutableLiveData<>();

    private boolean cameraLive = false;

    public void setWorkflowState(WorkflowState state) {
        workflowState.setValue(state);
    }

    public void markCameraLive() {
        cameraLive = true;
    }

    public void markCameraFrozen() {
        cameraLive = false;
    }

    public boolean isCameraLive() {
        return cameraLive;
    }
}
