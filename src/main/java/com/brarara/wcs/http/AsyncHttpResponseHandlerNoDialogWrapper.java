package com.brarara.wcs.http;

import android.app.Activity;

/**
 * Request handler that shows no progress dialog. An exception thrown while handling the response
 * is printed instead of reaching the http library.
 */
public abstract class AsyncHttpResponseHandlerNoDialogWrapper extends BaseAsyncHttpResponseHandler {

    public AsyncHttpResponseHandlerNoDialogWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onSuccess(String response) {
        try {
            onSuccessHandledException(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onSuccessHandledException(String response);
}
