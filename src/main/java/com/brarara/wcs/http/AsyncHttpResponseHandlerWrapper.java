/*
 * Routes HTTP results from the base async handler into this app's error handling. On failure it
 * wraps the status code, body and cause in a CommonException, attaches the request URL and
 * parameters, and lets that exception handle itself. reportRequestError separately builds a
 * plain-text report of a request error for ReportErrorUtil.
 */
package com.brarara.wcs.http;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.brarara.service.http.asynchttp.BaseAsyncHttpResponseHandlerWrapper;
import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.wcs.common.CommonException;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandlerWrapper extends BaseAsyncHttpResponseHandlerWrapper {


    public AsyncHttpResponseHandlerWrapper(Context context) {
        super(context);
    }

    /**
     * Sets the inherited dialogMessage and makes that dialog non-cancelable. The one-argument
     * constructor leaves both at the base class values.
     */
    public AsyncHttpResponseHandlerWrapper(Context context, String dialogMessage) {
        super(context);
        this.dialogMessage = dialogMessage;
        this.dialogCancelable = false;
    }

    public void reportRequestError(Throwable e) {
        String url = getHttpUrl();
        String message = Log.getStackTraceString(e);
        StringBuilder sb = new StringBuilder();

        sb.append("request url:" + url + "\n");
        if (URLUtil.isHttpUrl(url)) {
            sb.append("request params:" + getHttpParams() + "\n");
        }
        sb.append(message);
        // The whole report text becomes the message of a new Exception, because that is the form
        // ReportErrorUtil takes.
        ReportErrorUtil.reportError(context, new Exception(sb.toString()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Replaces the base onFailure without calling super, so CommonException.handle is the only
        // failure handling here.
        CommonException errorException = new CommonException(context, statusCode, responseBody, error);
        errorException.setUrl(this.getHttpUrl());
        errorException.setParams(this.getHttpParams());
        errorException.handle();
    }

}
