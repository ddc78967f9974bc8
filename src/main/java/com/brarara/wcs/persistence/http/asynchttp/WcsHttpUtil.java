/*
 * Sends GET and POST requests to the WCS server through HttpUtil after checking connectivity. Each
 * request first gets a header map from getHeaders, then a user-agent string from buildUserAgent.
 * getHeaders, buildUserAgent and the device helpers read the application context from
 * ApplicationContextManager. The login token from UserService decides how getHeaders
 * authenticates: it passes the token as is for HTTPS, or builds an AES signature from it for plain
 * HTTP. Every request method returns null without sending when the device is offline.
 */
package com.brarara.wcs.persistence.http.asynchttp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.URLUtil;

import com.brarara.common.Connectivity;
import com.brarara.common.ManifestMetaDataUtils;
import com.brarara.wcs.persistence.cache.memory.MemoryCache;
import com.brarara.wcs.persistence.cache.memory.impl.WeakMemoryCache;
import com.brarara.wcs.persistence.service.UserService;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * 专为WCS服务服务端的
 */
public class WcsHttpUtil {

    private static final String ACCEPT_JSON = "application/json";
    /**
     * Sent as the string "2" in the Source header of every request.
     */
    public static final int SOURCE = 2;
    /**
     * Read only by syncPost, which stores its built user agent here and reuses it on later calls.
     */
    private static MemoryCache userAgentCache = new WeakMemoryCache();
    private static final String USER_AGENT_KEY = "userAgent";

    /**
     * Get Method
     *
     * @param url                    请求地址，绝对地址
     * @param param                  参数
     * @param context                上下文
     * @param responseHandler        回调接口
     */
    public static RequestHandle get(String url,
                                    RequestParams param,
                                    Context context,
                                    AsyncHttpResponseHandler responseHandler) {
        // Passing a null header map sends only the headers from getHeaders.
        return get(url, param, context, null, responseHandler);
    }

    /**
     * Get Method
     *
     * @param url                    请求地址，绝对地址
     * @param param                  参数
     * @param context                上下文
     * @param headerMap              Header
     * @param responseHandler        回调接口
     */
    public static RequestHandle get(String url,
                                    RequestParams param,
                                    Context context,
                                    Map<String, Object> headerMap,
                                    AsyncHttpResponseHandler responseHandler) {
        RequestHandle handle = null;
        
        // When offline, no request is made and the handler gets no callback, so callers must
        // accept a null handle.
        if (!Connectivity.isConnected(context)) {
        	return null;
		}

        Map<String, Object> headers = null;
        // Unlike post, a failure here does not stop the request: headers stays null and the GET is
        // still sent.
        try {
            headers = getHeaders(url);
            // Caller headers are merged last, so they replace any default with the same name, such
            // as Accept or Token.
            if (headerMap != null) {
                headers.putAll(headerMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userAgent = buildUserAgent();

        handle = HttpUtil.get(url, param, headers, userAgent,
                context, responseHandler);

        return handle;
    }

    /**
     * POST Method
     *
     * @param url                    请求地址，绝对地址
     * @param param                  参数
     * @param context                上下文
     * @param responseHandler        回调接口
     */
    public static RequestHandle post(String url,
									 RequestParams param,
									 Context context,
									 AsyncHttpResponseHandler responseHandler) {
        return post(url, param, context, null, responseHandler);
    }
    
    /**
     * POST Method
     *
     * @param url                    请求地址，绝对地址
     * @param param                  参数
     * @param context                上下文
     * @param headerMap 			 Header
     * @param responseHandler        回调接口
     */
    public static RequestHandle post(String url,
									 RequestParams param,
									 Context context,
									 Map<String, Object> headerMap,
                                	 AsyncHttpResponseHandler responseHandler) {
        RequestHandle handle = null;
        
        // Offline returns null at once, the same as get.
        if (!Connectivity.isConnected(context)) {
        	return null;
		}

        // Header building, user agent and send share one try, so any exception, including a bad
        // token in getHeaders, returns a null handle.
        try {
            Map<String, Object> headers = getHeaders(url);
            if (headerMap != null) {
                headers.putAll(headerMap);
            }
            String userAgent = buildUserAgent();

            handle = HttpUtil.post(url, param, headers, userAgent,
                    context, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handle;

    }

    /**
     * GET方法（同步方式），调用该方法务必在子线程中完成调用
	 *
     * @param url             请求地址，绝对地址
     * @param param           参数
     * @param context         上下文
     * @param responseHandler 回调接口
     */
    public static RequestHandle syncGet(String url,
                                        RequestParams param,
                                        Context context,
                                        AsyncHttpResponseHandler responseHandler) {
        // Takes no extra header map, so only the headers from getHeaders are sent.
        RequestHandle handle = null;
        
        if (!Connectivity.isConnected(context)) {
        	return null;
		}

        try {
            Map<String, Object> headers = getHeaders(url);
            String userAgent = buildUserAgent();

            // Runs on the calling thread, which is why the doc comment requires a worker thread.
            handle = HttpUtil.syncGet(url, param, headers, userAgent,
                    context, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * POST方法（同步方式），调用该方法务必在子线程中完成调用
	 *
     * @param url             请求地址，绝对地址
     * @param param           参数
     * @param context         上下文
     * @param responseHandler 回调接口
     */
    public static RequestHandle syncPost(String url,
                                         RequestParams param,
                                         Context context,
                                         AsyncHttpResponseHandler responseHandler) {
        RequestHandle handle = null;
        
        if (!Connectivity.isConnected(context)) {
        	return null;
		}

        try {
            Map<String, Object> headers = getHeaders(url);
            // Reuses a stored user agent. It builds and stores a new one only when the stored
            // value is missing or empty, so network and carrier fields may reflect an earlier
            // call.
            String userAgent = userAgentCache.get("");
            if (StringUtils.isEmpty(userAgent)) {
                userAgent = buildUserAgent();
                userAgentCache.put("", userAgent);
            }

            handle = HttpUtil.syncPost(url, param, headers, userAgent,
                    context, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     *
     * [VersionName];[Model];[osVersion];[Locale];[NetworkStatus];[carrierName];[CHANNEL]
     */
    private static String buildUserAgent() {
            // The channel comes from a manifest meta-data string.
            String channel = ManifestMetaDataUtils.getString(ApplicationContextManager.getApplicationContextInstance(), "UMENG_CHANNEL");
            // A missing or non-numeric channel becomes "20".
            if (!StringUtils.isNumeric(channel)) {
                channel = "20";
            }
            // Yields seven semicolon-joined fields, e.g.
            // "3.1.0;ModelX;11;zh_CN;WiFi;SomeCarrier;20". Only index 0 of getNetworkStatus is
            // used.
            String userAgent = String.format(Locale.getDefault(),
                    "%s;%s;%s;%s;%s;%s;%s",
                    getVersionName(),
                    android.os.Build.MODEL,
                    android.os.Build.VERSION.RELEASE,
                    Locale.getDefault(),
                    getNetworkStatus()[0],
                    getNetworkOperatorName(),
                    channel);
        return userAgent;
    }

    /**
     * Returns "WiFi", the mobile subtype name, or "Unknown" in slot 0. Slot 1 is never changed
     * from "Unknown". Any exception leaves the values set so far.
     */
    public static String[] getNetworkStatus() {
        String netStatus[] = new String[2];
        Context ctx = ApplicationContextManager
                .getApplicationContextInstance();
        netStatus[0] = "Unknown";
        netStatus[1] = "Unknown";

        try {
            PackageManager pm = ctx.getPackageManager();
            // A result other than 0 (PackageManager.PERMISSION_GRANTED) means the permission is
            // missing, so no network query is attempted.
            if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                    ctx.getPackageName()) != 0) {
                netStatus[0] = "Unknown";
                return netStatus;
            }
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                netStatus[0] = "Unknown";
                return netStatus;
            }
            // Wi-Fi is checked first, so a device connected to both reports "WiFi".
            NetworkInfo nw = cm.getNetworkInfo(cm.TYPE_WIFI);
            NetworkInfo.State ns = nw.getState();
            if (ns == NetworkInfo.State.CONNECTED) {
                netStatus[0] = "WiFi";
                return netStatus;
            }
            nw = cm.getNetworkInfo(cm.TYPE_MOBILE);
            ns = nw.getState();
            if (ns == NetworkInfo.State.CONNECTED) {
                // Reports the radio subtype name, for example "LTE", instead of a fixed label.
                netStatus[0] = nw.getSubtypeName();
                return netStatus;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return netStatus;
    }

    public static String getNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) ApplicationContextManager
                .getApplicationContextInstance().getSystemService(
                        Context.TELEPHONY_SERVICE);
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        // URL-encoding also escapes any ';' in the carrier name, so it cannot split the user-agent
        // fields.
        return URLEncoder.encode(networkOperatorName);
    }

    public static String getVersionName() {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        PackageManager manager = context.getPackageManager();
        // Stays empty if the package lookup fails, so the Version header and the user-agent field
        // can be blank.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Always sets Version, Source and Accept. Token and Signature depend on having a non-empty
     * stored token and on the URL scheme. A URL that is neither http nor https gets only the three
     * base headers.
     */
    public static Map<String, Object> getHeaders(String url) throws Exception {
        Map<String, Object> headers = new HashMap<>();
        headers.put("Version", WcsHttpUtil.getVersionName());
        headers.put("Source", String.valueOf(SOURCE));
        headers.put("Accept", ACCEPT_JSON);
        String httpsToken = UserService.getInstance().getToken();
        if (!StringUtils.isEmpty(httpsToken)) {

            if (URLUtil.isHttpsUrl(url)) {//请求https 头信息
                // Over HTTPS the stored token is sent unchanged.
                headers.put("Token", httpsToken);
            } else if (URLUtil.isHttpUrl(url)) {//http
                long userId = UserService.getInstance().getUserId();
                // The token must Base64-decode to at least 24 bytes, because the key copy below
                // reads bytes 8 to 23. A shorter token makes arraycopy throw, and the exception
                // reaches the caller.
                byte[] seed = Base64.decode(httpsToken, Base64.DEFAULT);
                byte[] raw = new byte[16];
                System.arraycopy(seed, 8, raw, 0, 16);
                // The user id's decimal text is encrypted with that 16-byte AES key. trim removes
                // the line break that Base64.DEFAULT adds at the end of the output.
                String signature = encrypt(String.valueOf(userId), raw).trim();

                String tokenPair = "customerId=" + userId;
                // For userId 42 this is "customerId=42", encoded as "Y3VzdG9tZXJJZD00Mg==". Over
                // plain HTTP this replaces the stored token in the Token header.
                String accessToken = Base64.encodeToString(tokenPair.getBytes(), Base64.NO_WRAP);
                headers.put("Token", accessToken);
                headers.put("Signature", signature);
            }


        }

        return headers;
    }

    /**
     * Encrypts the UTF-8 bytes of sSrc with AES under the given key and returns the result in
     * Base64. The key length must be valid for AES; getHeaders always passes 16 bytes.
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String sSrc, byte[] raw) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Only the algorithm is named, so the provider chooses its default mode and padding.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] bsrc = sSrc.getBytes("utf-8");
        byte[] encrypted = cipher.doFinal(bsrc);
        // DEFAULT encoding wraps long output and ends with a newline, so callers that need a
        // single line must trim it.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

}
