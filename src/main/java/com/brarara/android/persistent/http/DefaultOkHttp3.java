/*
 * Sends blocking GET and POST requests through one OkHttp client whose interceptor logs each call.
 * get puts the non-null params into the query string, post puts them into a form body, and both
 * hand the request builder to execute. execute adds the headers and runs the call on the caller's
 * thread.
 */
package com.brarara.android.persistent.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls on one OkHttp client: GET with the params as the query, POST with the
 * params as a form. Headers are added to each request as given.
 */
public class DefaultOkHttp3 {

    /**
     * One client is shared by every call, so its connection pool and interceptor are shared too.
     */
    private final OkHttpClient client;

    public DefaultOkHttp3(Context context) {
        // The context lets the logging interceptor write its log file in the app's files folder.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT, context))
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Response get(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are skipped; {page: 2, q: null} gives only ?page=2, and other values
                // go through String.valueOf.
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return execute(new Request.Builder().url(urlBuilder.build()).get(), headers);
    }

    public Response post(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()), headers);
    }

    /**
     * header() replaces any earlier value with the same name, and headers with null values are
     * left out.
     */
    private Response execute(Request.Builder builder, Map<String, String> headers) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        // Runs synchronously. On Android this must be off the main thread, and the caller must
        // close the returned Response.
        return client.newCall(builder.build()).execute();
    }
}
