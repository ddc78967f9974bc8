/*
 * Static front end over one shared async client and one shared sync client of the async HTTP
 * library. Each request turns a header map into Header objects and reconfigures the chosen client.
 * That means default SSL for https URLs, a 20-second timeout with 3 retries, and the user agent
 * when one is given. It then issues a GET or POST with the caller's handler. Because the clients
 * are shared, settings from one call stay in effect for later calls.
 */
package com.brarara.service.http.asynchttp;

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
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicHeader;

public class HttpUtil {

    /**
     * Shared by every caller; cancelAllRequest cancels by the Context that was passed when each
     * request was made.
     */
    public static AsyncHttpClient asyncClient = new AsyncHttpClient();
    public static SyncHttpClient syncClient = new SyncHttpClient();
    /**
     * Milliseconds, so 20000 is a 20-second timeout.
     */
    private static int timeout = 20000;

    private static void applyClientConfig(AsyncHttpClient asyncClient, String requestUrl, String userAgent, AsyncHttpResponseHandler resposneHandler) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {

        if (URLUtil.isHttpsUrl(requestUrl)){
            configureSsl(resposneHandler);
        }

        //超时设置
        asyncClient.setTimeout(timeout);
        // Allows up to 3 retries and passes the same 20000 value as the retry timeout.
        asyncClient.setMaxRetriesAndTimeout(3, timeout);

        //userAgent
        if (StringUtils.isNotEmpty(userAgent)) {
            asyncClient.setUserAgent(userAgent);
        }
    }

    /**
     * A null map yields null, meaning no extra headers. Each value goes through toString, so a
     * null value throws, and the public callers catch it. For example, {"Accept":
     * "application/json"} becomes one BasicHeader.
     */
    private static Header[] toHeaders(Map<String, Object> headers) {
        if (headers == null) {
            return null;
        }
        Header[] hdrs = new Header[headers.size()];
        int i = 0;
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            Object obj = headers.get(key);
            hdrs[i] = new BasicHeader(key, obj.toString());
            i++;
        }
        return hdrs;

    }

    private static void configureSsl(AsyncHttpResponseHandler resposneHandler) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
        //https with platform default ssl
        asyncClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    public static void cancelAllRequest(Context context) {

        // Defaults to interrupting requests that are already running.
        cancelAllRequest(context, true);

    }

    public static void cancelAllRequest(Context context, boolean mayInterruptIfRunning) {
        // Cancels the requests tied to this Context on both shared clients.
        asyncClient.cancelRequests(context, mayInterruptIfRunning);
        syncClient.cancelRequests(context, mayInterruptIfRunning);
    }

    public static RequestHandle get(String requestUrl, RequestParams params, Map<String, Object> headers, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        try {
            Header[] hdrs = toHeaders(headers);
            applyClientConfig(asyncClient, requestUrl, userAgent, responseHandler);
            return asyncClient.get(context, requestUrl, hdrs, params, responseHandler);
        } catch (Exception ex) {
            // Setup failures reach the handler as a failure with status 0 and no headers or body.
            // A finish message follows so that onFinish hooks, such as dialog hiding, still run.
            if (responseHandler != null) {
                responseHandler.sendFailureMessage(0, null, null, ex);
                responseHandler.sendFinishMessage();
            }
        }
        return null;
    }

    public static RequestHandle post(String requestUrl, RequestParams params, Map<String, Object> headers, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        try {
            Header[] hdrs = toHeaders(headers);
            applyClientConfig(asyncClient, requestUrl, userAgent, responseHandler);
            return asyncClient.post(context, requestUrl, hdrs, params, null, responseHandler);
        } catch (Exception ex) {
            if (responseHandler != null) {
                // Same failure path as get: a failure with status 0, then finish.
                responseHandler.sendFailureMessage(0, null, null, ex);
                responseHandler.sendFinishMessage();
            }
        }
        return null;
    }

    public static RequestHandle syncGet(String requestUrl, RequestParams params, Map<String, Object> headers, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        try {
            Header[] hdrs = toHeaders(headers);
            applyClientConfig(syncClient, requestUrl, userAgent, responseHandler);
            return syncClient.get(context, requestUrl, hdrs, params, responseHandler);
        } catch (Exception ex) {

        }
        return null;
    }

    public static RequestHandle syncPost(String requestUrl, RequestParams params, Map<String, Object> headers, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        try {
            Header[] hdrs = toHeaders(headers);
            applyClientConfig(syncClient, requestUrl, userAgent, responseHandler);
            return syncClient.post(context, requestUrl, hdrs, params, null, responseHandler);
        } catch (Exception ex) {
            // Setup exceptions are only printed and the handler gets no callback.
            ex.printStackTrace();
        }
        return null;
    }


}
