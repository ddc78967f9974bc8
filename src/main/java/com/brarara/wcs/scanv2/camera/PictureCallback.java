package com.brarara.wcs.scanv2.camera;

/**
 * Receives the JPEG bytes of a photo taken with CameraManager.takePictureNow, with the picture
 * size the camera was set to.
 */
public interface PictureCallback {

    void onPictureTaken(byte[] data, int width, int height);
}
