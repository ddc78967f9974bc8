package com.brarara.wcs.listener;

/**
 * Called when a scan started for a task came back with a result.
 */
public interface ScanOverListener {
    void scanOver();
}
