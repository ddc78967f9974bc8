package com.brarara.wcs.service;

/**
 * Told by DownloadWcsApkService of the download: an Integer percentage while it runs, then
 * "finish" or "cancel".
 */
public interface ICallbackResult {
    void OnBackResult(Object result);
}
