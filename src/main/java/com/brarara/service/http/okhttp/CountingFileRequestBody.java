/*
 * Streams a file as an OkHttp request body in chunks of at most BUFFER_SIZE bytes, flushing and
 * reporting progress to an optional listener after each chunk. Each report pairs the bytes sent so
 * far with the file's current length.
 */
package com.brarara.service.http.okhttp;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {

    private final static int BUFFER_SIZE = 2048;

    private final File file;

    private final ProgressListener listener;
    private final String mediaType;

    public CountingFileRequestBody(File file, String mediaType, ProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // Asks the file system on every call, including once per chunk in writeTo. By java.io.File
        // rules, this returns 0 for a missing file.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;
            // A 5000-byte file goes out as 2048, 2048 and 904 bytes, giving reported totals of
            // 2048, 4096 and 5000.
            while ((read = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                total += read;
                sink.flush();
                if (listener != null) {
                    listener.transferred(contentLength(), total);
                }

            }

        } finally {
            // Closes the file source even if a write or the listener throws.
            Util.closeQuietly(source);
        }
    }

}
