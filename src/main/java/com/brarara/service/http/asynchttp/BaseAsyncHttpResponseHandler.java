/*
 * Turns the async HTTP library's byte-array success callback into a String callback. Subclass
 * handling runs inside a try block, so its exceptions are printed instead of reaching the library.
 * The body is decoded with the platform default charset, and an empty or missing body arrives as
 * null. The URL and parameter fields are only carried along for subclasses and callers.
 */
package com.brarara.service.http.asynchttp;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 封装了onSuccess(byte[])方法，防止客户端出现异常
 */
public abstract class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    public static final String TAG = "BaseAsyncHttpResponseHandler";
    public Context context;

    public String getHttpParams() {
        return httpParams;
    }

    public void setHttpParams(String httpParams) {
        this.httpParams = httpParams;
    }

    private String httpParams;

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    private String httpUrl;

    public BaseAsyncHttpResponseHandler(Context context) {
        this.context = context;
    }

    public BaseAsyncHttpResponseHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
    }



    public BaseAsyncHttpResponseHandler() {

    }

    public abstract void onSuccessHandledException(String result);

    public void onSuccess(String response) {
        try {
            onSuccessHandledException(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // An empty array is treated like a missing body, so subclasses see null and never an empty
        // string.
        if (responseBody != null && responseBody.length > 0) {
            String content = new String(responseBody);
            onSuccess(content);
        } else {
            onSuccess(null);
        }
    }
}
