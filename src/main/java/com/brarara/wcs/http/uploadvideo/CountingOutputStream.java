/*
 * Wraps an output stream so that, after each write, a listener receives the running total of bytes
 * written through the wrapper since it was created.
 */
package com.brarara.wcs.http.uploadvideo;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
    private final ProgressListener listener;
    private long bytesWritten;

    public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
        super(out);
        this.listener = listener;
        this.bytesWritten = 0;
    }

    /**
     * The range is written to the wrapped stream in one call, and the count grows only after that
     * write returns. The listener gets the cumulative total, not the size of this write: writes of
     * 4096 and then 1000 bytes report 4096 and then 5096.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        this.bytesWritten += length;
        this.listener.transferred(this.bytesWritten);
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        this.bytesWritten++;
        this.listener.transferred(this.bytesWritten);
    }
}
