/*
 * Presents an in-memory byte array as an OkHttp request body that writes itself in chunks of at
 * most BUFFER_SIZE bytes. It flushes after each chunk and passes the running total to an optional
 * ProgressListener, together with the full length.
 */
package com.brarara.service.http.okhttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingByteArrayRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private final ProgressListener listener;
    private final byte[] data;
    private final String mediaType;

    public CountingByteArrayRequestBody(byte[] data, String mediaType, ProgressListener listener) {
        this.data = data;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return data.length;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(new ByteArrayInputStream(data));
            long total = 0;
            long read;
            // Okio reads up to BUFFER_SIZE bytes straight into the sink's buffer and returns -1 at
            // the end. A 5000-byte array is written as 2048, 2048 and 904 bytes, and the listener
            // is told 2048, 4096 and 5000.
            while ((read = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                total += read;
                // Flushing before each report means the reported total has already been pushed out
                // of the sink's buffer, not just queued in it.
                sink.flush();
                if (listener != null) {
                    listener.transferred(contentLength(), total);
                }
            }
        } finally {
            // Closes the source even when a write or the listener throws.
            Util.closeQuietly(source);
        }
    }

}
