/*
 * Callback that receives the running total of bytes written so far.
 */
package com.brarara.wcs.http.uploadvideo;

public interface ProgressListener {
    void transferred(long num);
}
