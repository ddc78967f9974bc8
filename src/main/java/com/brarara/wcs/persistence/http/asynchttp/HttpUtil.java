/*
 * Sends GET and POST requests through two shared static clients: asyncClient for background
 * requests and syncClient for blocking ones. Each call turns its header map into an array,
 * configures the shared client, and then issues the request through the matching client with the
 * caller's handler. Because the clients are static, settings made by one call remain for later
 * calls. If anything throws along the way, the method returns null instead of a RequestHandle.
 */
package com.brarara.wcs.persistence.http.asynchttp;

import android.content.Context;
import android.webkit.URLUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicHeader;

public class HttpUtil {

	/**
	 * Shared by every caller in the process, so timeout, user agent and socket factory changes
	 * apply to all later requests.
	 */
	public static AsyncHttpClient asyncClient = new AsyncHttpClient();
	public static SyncHttpClient syncClient = new SyncHttpClient();
	
	/**
	 * The value is in milliseconds and is used for both the request timeout and the retry setting.
	 */
	private static int timeout = 20000;

	public static RequestHandle get(String url, RequestParams params, Map<String, Object> headers, String userAgent, Context ctx, AsyncHttpResponseHandler responseHandler) {
		// Stays null if building the headers, configuring the client or issuing the request
		// throws, because the exception is swallowed.
		RequestHandle handle = null;
		try {
			Header[] headersArray = toHeaders(headers);
			
			configureClient(asyncClient, url, userAgent, responseHandler);

			handle = asyncClient.get(ctx, url, headersArray ,params, responseHandler);
		} catch (Exception e) {

		}
		return handle;
	}

	public static RequestHandle post(String url, RequestParams params, Map<String, Object> headers, String userAgent, Context ctx, AsyncHttpResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			Header[] headersArray = toHeaders(headers);
			
			configureClient(asyncClient, url, userAgent, responseHandler);
			
			handle = asyncClient.post(ctx, url, headersArray, params, null, responseHandler);
		} catch (Exception e) {
		
		}
		return handle;
	}
	
	/**
	 * SyncHttpClient runs the request on the calling thread, so the handler's callbacks finish
	 * before this returns.
	 */
	public static RequestHandle syncGet(final String url, RequestParams params, Map<String, Object> headers, final String userAgent, Context ctx, AsyncHttpResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			Header[] headersArray = toHeaders(headers);
			
			configureClient(syncClient, url, userAgent, responseHandler);
			
			handle = syncClient.get(ctx, url, headersArray, params, responseHandler);
			
		} catch (Exception e) {
		}
		return handle;
	}

	public static RequestHandle syncPost(final String url, RequestParams params, Map<String, Object> headers, final String userAgent, Context ctx, AsyncHttpResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			Header[] headersArray = toHeaders(headers);
			
			configureClient(syncClient, url, userAgent, responseHandler);
			
			// The content type is passed as null.
			handle = syncClient.post(ctx, url, headersArray, params, null, responseHandler);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handle;
	}

	private static void configureClient( final AsyncHttpClient asyncHttpClient,final String url, final String userAgent, final AsyncHttpResponseHandler responseHandler) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
		if (URLUtil.isHttpsUrl(url)) {
			installTrustAllSsl(responseHandler);
		}
		// setMaxRetriesAndTimeout then sets 3 retries, passing the same 20000 value as its timeout
		// argument.
		asyncHttpClient.setTimeout(timeout);
		asyncHttpClient.setMaxRetriesAndTimeout(3, timeout);

		// A user agent is set only when the argument is non-empty. An empty argument keeps
		// whatever agent an earlier call set on the shared client.
		if (StringUtils.isNotEmpty(userAgent)) {
			asyncHttpClient.setUserAgent(userAgent);
		}
	}

	/**
	 * Returns null for a null map. Otherwise it makes one BasicHeader per entry in the map's
	 * iteration order, with each value turned into text by toString. For example, {"Id": 7}
	 * becomes the header Id: "7". A null value throws NullPointerException, which the calling
	 * method catches, so it returns null.
	 */
	private static Header[] toHeaders(Map<String, Object> headers) {
		if (headers == null) {
			return null;
		} else {
			Header[] array = new Header[headers.size()];
			int i = 0;
			for(Iterator<String> it = headers.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				Object value = headers.get(key);
				array[i] = new BasicHeader(key, value.toString());
				i++;
			}
			return array;
		}
	}

	public static void cancelAllRequest(Context ctx) {
		cancelAllRequest(ctx, true) ;
	}

	/**
	 * Cancels the requests tied to ctx on both clients. The one-argument overload passes true, so
	 * requests already running may be interrupted.
	 */
	public static void cancelAllRequest(Context ctx, boolean mayInterruptIfRunning) {
		asyncClient.cancelRequests(ctx, mayInterruptIfRunning);
		syncClient.cancelRequests(ctx, mayInterruptIfRunning);
	}

	// The socket factory is always installed on the async client, also for sync requests.
	private static void installTrustAllSsl(AsyncHttpResponseHandler responseHandler) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
		// Gets the Apache default SSLSocketFactory. It is installed on every HTTPS call, replacing
		// the factory each time.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

		asyncClient.setSSLSocketFactory(sf);
	}
}
