/*
 * Builds app-specific headers and a user-agent string, then forwards GET and POST calls to
 * HttpUtil. When Connectivity reports no connection it sends nothing and returns null. getHeaders
 * always adds version, source, JSON accept and language headers. When a user is present it also
 * adds a token, sent as is over https; over plain http it is replaced by a base64 customer id plus
 * an AES signature. The user agent joins app version, device model, OS release, locale, network
 * type, operator and channel. Only syncPost caches the agent; the other calls rebuild it each
 * time.
 */
package com.brarara.service.http.asynchttp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.URLUtil;

import com.brarara.common.Connectivity;
import com.brarara.wcs.util.ManifestMetaDataUtils;
import com.brarara.service.WcsService;
import com.brarara.wcs.persistence.cache.memory.MemoryCache;
import com.brarara.wcs.persistence.cache.memory.impl.WeakMemoryCache;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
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

public class WcsHttpUtil {

    /**
     * Holds only the user-agent string that syncPost builds; a missing or empty entry triggers a
     * rebuild.
     */
    private static MemoryCache cache = new WeakMemoryCache();
    private static final String contentTypeJson = "application/json";
    /**
     * Sent as the Source header value.
     */
    public static final int sourceId = 2;
    private static final String userAgentKey = "userAgent";

    private static String buildUserAgent() {
        Context context = WcsService.getContext();
        Locale locale = context.getResources().getConfiguration().locale;
        //版本;机型;系统版本;语言;网络类型;网络运营商;渠道号
        String umengChannelName = ManifestMetaDataUtils.getString(context, "UMENG_CHANNEL");
        // isNumeric is false for null, empty or non-digit values, so any such channel is replaced
        // by "20".
        if (!StringUtils.isNumeric(umengChannelName))
            umengChannelName = "20";
        // Only the first element, the network type, is used here.
        String[] networkType = getNetworkStatus();
        // Seven fields joined by ';', for example "1.0;ModelX;9;en_US;WiFi;op;20".
        String userAgent = String.format(Locale.getDefault(), "%s;%s;%s;%s;%s;%s;%s", getVersionName(), android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, locale.toString(), networkType[0], getNetworkOperatorName(), umengChannelName);

        return userAgent;

    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @SuppressLint("TrulyRandom")
    public static String encrypt(String message, byte[] rawKey) throws Exception {
        // The key length sets the AES key size; getHeaders passes 16 bytes, which gives AES-128.
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");

        // Instantiate the cipher
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        byte[] encrypted = cipher.doFinal(message.getBytes("utf-8"));
        // Base64.DEFAULT inserts line breaks and a trailing newline, which is why getHeaders trims
        // the signature.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static RequestHandle get(String requestUrl, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        return get(requestUrl, params, context, null, responseHandler);
    }


    @TargetApi(Build.VERSION_CODES.FROYO)
    public static Map<String, Object> getHeaders(String requestUrl) throws Exception {
        String token;
        Map<String, Object> headers = null;
        // Sent as Accept-Language.
        String languange = SystemService.getInstance().getLanguage();
        headers = new HashMap<String, Object>();
        headers.put("Version", getVersionName());
        headers.put("Source", String.valueOf(sourceId));
        headers.put("Accept", contentTypeJson);
        headers.put("Accept-Language", languange);
        UserV2 user = UserService.getInstance().getUser();
        // Without a user, only the four base headers are sent and no token is added.
        if (user == null) {
            return headers;
        }
        token = user.getToken();

        // Over https the stored token is sent unchanged; over plain http only values derived from
        // it are sent.
        if (URLUtil.isHttpsUrl(requestUrl)) {
            headers.put("Token", token);
        } else if (URLUtil.isHttpUrl(requestUrl)) {
            long userId = UserService.getInstance().getUserId();
            // The key is bytes 8 to 23 of the decoded token, so the token must decode to at least
            // 24 bytes. Otherwise arraycopy throws, and the exception propagates to the caller.
            byte[] tokenBytes = Base64.decode(token, Base64.DEFAULT);
            byte[] rawKey = new byte[16];
            System.arraycopy(tokenBytes, 8, rawKey, 0, 16);
            String sign;
            // For user id 42, the string "42" is encrypted with that key and then base64-encoded.
            sign = encrypt(String.valueOf(userId), rawKey);
            sign = sign.trim();

            // NO_WRAP keeps the header value on one line; for example, "customerId=42" becomes a
            // single base64 string.
            String base64 = Base64.encodeToString(("customerId=" + userId).getBytes(), Base64.NO_WRAP);
            headers.put("Token", base64);
            headers.put("Signature", sign);
        }
        return headers;
    }

    public static String getNetworkOperatorName() {
        Context context = WcsService.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String NetworkOperatorName = tm.getNetworkOperatorName();
        // URL-encoding turns characters such as ';' into escapes, which keeps the
        // semicolon-separated agent format intact.
        return URLEncoder.encode(NetworkOperatorName);
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static String[] getNetworkStatus() {
        Context context = WcsService.getContext();
        // Index 0 holds the network type; nothing here changes index 1.
        String[] netStatus = {"Unknown", "Unknown"};
        try {
            PackageManager pm = context.getPackageManager();
            boolean canGetState = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()));
            // Without the ACCESS_NETWORK_STATE permission, ConnectivityManager is never queried
            // and the type stays "Unknown".
            if (canGetState) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取手机网络信息
                if (cm == null) {
                    netStatus[0] = "Unknown";
                } else {
                    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State wifiState = ni.getState();
                    // Wi-Fi takes priority. Mobile is reported by its subtype name only when Wi-Fi
                    // is not connected; otherwise the type stays "Unknown".
                    if (wifiState == NetworkInfo.State.CONNECTED) {
                        netStatus[0] = "WiFi";
                    } else {
                        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo.State ms = ni.getState();
                        if (ms == NetworkInfo.State.CONNECTED) {
                            netStatus[0] = ni.getSubtypeName();
                        }
                    }
                }
            } else {
                netStatus[0] = "Unknown";
            }
        } catch (Exception ex) {
            // Any failure is printed, and whatever was set so far is returned.
            ex.printStackTrace();

        }

        return netStatus;

    }

    public static String getVersionName() {
        Context context = WcsService.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Returned unchanged when the package info cannot be found.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionName;
    }

    public static RequestHandle post(String requestUrl, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        return post(requestUrl, params, context, null, responseHandler);
    }

    public static RequestHandle syncGet(String requestUrl, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        // With no connection, no request is made, the handler gets no callback, and null is
        // returned.
        if(!Connectivity.isConnected(context))
            return null;

        try {
            return HttpUtil.syncGet(requestUrl, params, getHeaders(requestUrl), buildUserAgent(), context, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;

    }

    public static RequestHandle syncPost(String requestUrl, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        if(!Connectivity.isConnected(context))
            return null;

        try {
            String userAgent;
            Map<String, Object> headers = getHeaders(requestUrl);
            //读取缓存的userAgent
            userAgent = cache.get("");
            // Built once and reused until the cache no longer holds a value.
            if (StringUtils.isEmpty(userAgent)) {
                userAgent = buildUserAgent();
                cache.put("", userAgent);
            }
            return HttpUtil.syncPost(requestUrl, params, headers, userAgent, context, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static RequestHandle get(String requestUrl, RequestParams params, Context context, Map<String, Object> plus, AsyncHttpResponseHandler responseHandler) {

        if(!Connectivity.isConnected(context))
            return null;

        String userAgent;
        Map<String, Object> headers = null;
        try {
            // If getHeaders throws, headers stays null and the request is still sent without any
            // of these headers.
            headers = getHeaders(requestUrl);
            if(plus != null){
                // Applied after the defaults, so entries in plus override default headers with the
                // same name.
                headers.putAll(plus);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        userAgent = buildUserAgent();
        // The user agent is rebuilt on every call here, unlike in syncPost.
        return HttpUtil.get(requestUrl, params, headers, userAgent, context, responseHandler);

    }

    public static RequestHandle post(String requestUrl, RequestParams params, Context context, Map<String, Object> plus, AsyncHttpResponseHandler responseHandler) {
        if(!Connectivity.isConnected(context))
            return null;
        try {
            String userAgent;
            Map<String, Object> headers = getHeaders(requestUrl);
            if(plus != null){
                headers.putAll(plus);
            }
            userAgent = buildUserAgent();
            return HttpUtil.post(requestUrl, params, headers, userAgent, context, responseHandler);
        } catch (Exception ex) {
            // Here a getHeaders failure aborts the request: it is printed, the handler gets no
            // callback, and null is returned.
            ex.printStackTrace();
        }
        return null;

    }

}
