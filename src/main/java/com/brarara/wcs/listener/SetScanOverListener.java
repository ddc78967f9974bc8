package com.brarara.wcs.listener;

/**
 * A screen that runs a ScanOverListener when its scan request (request code 7) returns.
 */
public interface SetScanOverListener {
    void setScanOverListener(ScanOverListener listener);
}
