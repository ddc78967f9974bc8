package com.brarara.service.http.okhttp;

/**
 * Receives upload progress: the total length and the bytes written so far.
 */
public interface ProgressListener {
    void transferred(long total, long written);
}
