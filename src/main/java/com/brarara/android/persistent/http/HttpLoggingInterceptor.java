/*
 * Times each HTTP call and writes one line of method, URL, status and milliseconds, or the
 * failure, to a Logger. When a context is given, it also appends the line to a file in the app's
 * files folder. File writes are serialized on the class, so lines from concurrent calls do not
 * interleave.
 */
package com.brarara.android.persistent.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method, URL, status and time to the logger and appends the same line to
 * files/httplog.txt.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public static final String LOG_FILE_NAME = "httplog.txt";

    /**
     * Receives each log line; DEFAULT sends it to logcat at debug level.
     */
    public interface Logger {
        void log(String message);

        Logger DEFAULT = new Logger() {
            @Override
            public void log(String message) {
                Log.d("OkHttp", message);
            }
        };
    }

    private final Logger logger;
    private final File logFile;

    public HttpLoggingInterceptor(Logger logger, Context context) {
        this.logger = logger;
        // With a null context there is no file, and lines go only to the logger.
        this.logFile = context == null ? null : new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response;
        try {
            // Failures are logged and then rethrown, so the caller still sees the IOException.
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- " + request.method() + " " + request.url() + " failed: " + e);
            throw e;
        }
        // The time runs until proceed returns, which this code reaches before it reads any
        // response body.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log("<-- " + response.code() + " " + request.method() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }

    private void log(String message) {
        logger.log(message);
        if (logFile == null) {
            return;
        }
        // The lock is on the class, so it also covers separate instances that point at the same
        // file.
        synchronized (HttpLoggingInterceptor.class) {
            // The file is opened in append mode for each line. A failed write only logs a warning
            // and leaves the request unaffected.
            try (Writer writer = new FileWriter(logFile, true)) {
                writer.write(message + "\n");
            } catch (IOException e) {
                Log.w("OkHttp", e);
            }
        }
    }
}
