/*
 * Turns the library's byte-array success callback into a String and passes it to
 * onSuccessHandledException. The class can also remember a request's URL and parameters as
 * strings.
 */
package com.brarara.wcs.persistence.http.asynchttp;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	protected static final String TAG = "BaseAsyncHttpResponseHandler";

	protected Context context;

    /**
     * Only stored and returned by the accessors; nothing in this class reads them.
     */
    private String httpUrl;
    private String httpParams;

	/**
	 * onSuccess(String) wraps onSuccessHandledException so a subclass parse failure never escapes
	 * the callback: it goes to onFailure instead.
	 */
	public BaseAsyncHttpResponseHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Passes the looper to the library handler, which delivers callbacks on that looper.
	 */
	public BaseAsyncHttpResponseHandler(Context context, Looper looper) {
		super(looper);
		this.context = context;
	}

	/**
	 * Leaves context null, so subclasses that need a Context must set it themselves.
	 */
	public BaseAsyncHttpResponseHandler() {
		super();
	}

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getHttpParams() {
        return httpParams;
    }

    public void setHttpParams(String httpParams) {
        this.httpParams = httpParams;
    }

    public abstract void onSuccessHandledException(String responseJson);

	public void onSuccess(String responseJson) {
		try {
			onSuccessHandledException(responseJson);
		} catch (Exception e) {
			// Status 0 with null headers and body marks this as a local failure, not an HTTP one.
			onFailure(0, null, null, e);
		}
	}

	@Override
	public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
		// A null or empty body reaches onSuccessHandledException as null, not as "". Subclasses
		// must handle null.
		if(responseBody != null && responseBody.length>0) {
			// Decodes with the platform default charset.
			onSuccess(new String(responseBody));
		} else {
			onSuccess(null);
		}
	}
}
