package com.brarara.wcs.scanv4.camera;

/**
 * The photo callback of the scanv4 screen; see the scanv2 camera.
 */
public interface PictureCallback extends com.brarara.wcs.scanv2.camera.PictureCallback {
}
