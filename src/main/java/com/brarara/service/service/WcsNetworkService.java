/*
 * Central HTTP gateway that turns relative API paths into https URLs on the configured host,
 * attaches one of two prebuilt header maps chosen by URL scheme, and sends GET or POST through the
 * shared DefaultOkHttp3 client. Async methods wrap each request in a cold Observable that runs on
 * the io scheduler and delivers on the main thread; the sync methods return or throw directly. GET
 * replies that parse as JSON are stored in ACache under an MD5 key of the URL plus sorted
 * parameters, and the same key is read back when the device is offline. Both header maps are built
 * once from the user, language and manifest config, and are rebuilt only by setUser or
 * setDefaultLanguage.
 */
package com.brarara.service.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.URLUtil;

import com.akexorcist.localizationactivity.LanguageSetting;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.android.persistent.http.DefaultOkHttp3;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.util.ManifestMetaDataUtils;
import com.brarara.service.WcsService;
import com.brarara.service.cache.ACache;
import com.brarara.service.config.SysConfig;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.http.exception.NetworkConnectionException;
import com.brarara.service.http.exception.RequestFailureException;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.service.utils.SpUtils;
import com.onehilltech.metadata.ManifestMetadata;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared through getInstance. The constructor is public, so any extra instance reads the context,
 * user and manifest config again and keeps its own headers.
 */
public class WcsNetworkService {
    /**
     * 源头
     */
    public final static int SOURCE_APP_ID = 2;

    /**
     * Value of the Accept-Language header. It comes from LanguageSetting or
     * sysConfig.defaultLanguage at construction and is replaced by setDefaultLanguage.
     */
    private String language;

    private Context context;
    /**
     * Built by buildTokenHeaders (signed customer id) and used for every URL that is not https.
     */
    private Map<String, String> defaultHeaders;
    /**
     * Built by buildGuestHeaders (raw token) and used for https URLs. Relative paths resolve to
     * https, so those requests carry this map.
     */
    private Map<String, String> httpsHeaders;
    /**
     * Filled from manifest metadata in the constructor; it supplies apiBaseUrl, edition, version
     * and defaultLanguage.
     */
    public SysConfig sysConfig = new SysConfig();
    private final static String JSON_CONTENT_TYPE = "application/json";

    /**
     * Meta message for network successes, and also for the 400 replies rewritten into code 300
     * responses.
     */
    public static final String SUCCESS_MESSAGE = "请求成功";

    public static final String NO_NETWORK_REQUEST_FAILED_MESSAGE = "无网络,请求失败";
    /**
     * Meta message on every response read from the cache, and the error text when a sync or
     * fromCache lookup finds nothing.
     */
    public static final String NO_NETWORK_LOCAL_DATA_MESSAGE = "无网络,本地数据";

    public DefaultOkHttp3 httpClient;

    /**
     * Snapshot taken from UserCenter at construction. Its token and id feed the headers; replace
     * it through setUser so the headers follow.
     */
    public UserV2 user;

    public static final class NetworkServiceHolder {

        /**
         * Created on first access of the holder class; JVM class initialisation makes this a
         * single construction.
         */
        public static final WcsNetworkService INSTANCE = new WcsNetworkService();

        private NetworkServiceHolder() {

        }
    }

    public static synchronized WcsNetworkService getInstance() {
        return NetworkServiceHolder.INSTANCE;
    }

    /**
     * 单例处理
     */
    public WcsNetworkService() {
        // Context and client come first. The metadata must be loaded before resolveLanguage, whose
        // fallback reads sysConfig.defaultLanguage. If any of the caught exceptions is thrown,
        // language stays null and is sent as a null Accept-Language value.
        context = WcsService.getContext();
        httpClient = new DefaultOkHttp3(context);
        user = UserCenter.getInstance().getUser();
        try {
            ManifestMetadata.get(context).initFromMetadata(sysConfig);
            language = resolveLanguage();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, so both header maps exist once construction returns.
        initHeaders();
    }

    /**
     * Derives the ACache key shared by cacheResponse, doNetworkRequest and getCachedResponse; the
     * same URL and parameters always give the same key.
     */
    public static class Md5CacheKeyGenerator {

        private static final String ALGORITHM = "MD5";

        private static final int RADIX = 36;

        /**
         * Returns the MD5 digest of the bytes, or null when MessageDigest offers no MD5.
         */
        private byte[] digest(byte[] bytes) {
            byte[] digestBytes = null;

            try {
                MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
                messageDigest.update(bytes);
                digestBytes = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                // Do nothing here.
            }

            return digestBytes;
        }

        private Md5CacheKeyGenerator() {

        }

        public static final class Md5CacheKeyGeneratorHolder {

            public static final Md5CacheKeyGenerator INSTANCE = new Md5CacheKeyGenerator();

            private Md5CacheKeyGeneratorHolder() {

            }
        }

        public static synchronized Md5CacheKeyGenerator getInstance() {
            return Md5CacheKeyGeneratorHolder.INSTANCE;
        }

        /**
         * Generate the key for the given resource URL. This method will apply the MD5
         * algorithm to the URL given. The hash value will be in the radix of 36.
         *
         * @param url            URL to a resource
         * @param requestParams 附加请求参数
         * @return Hash value for the given URL
         */

        public String generate(String url, Map<String, Object> requestParams) {
            // Builds the key in three steps. The parameters are appended sorted, the 16 digest
            // bytes are read as a signed BigInteger and its absolute value is taken, and the
            // result is written in base 36 (at most 25 characters). For example, path p with {z=1,
            // a=2} hashes the string p?a=2&z=1.
            url = getUrlWithQueryString(url, requestParams);
            // getBytes uses the platform default charset, so keys depend on that charset for
            // non-ASCII URLs.
            byte[] digestBytes = digest(url.getBytes());
            BigInteger bigInteger = new BigInteger(digestBytes).abs();

            return bigInteger.toString(RADIX);
        }

        /**
         * A null map returns the URL unchanged, while an empty map appends a bare "?". Keys are
         * sorted by natural String order, so parameter insertion order does not change the result.
         * Values are appended with toString and are not URL-encoded.
         */
        public String getUrlWithQueryString(String url, Map<String, Object> params) {
            if (params != null) {
                //构建一个treeMap，让key保持alpha排序,最后保留所有排序后的字母
                Map<String, Object> sortedParams = new TreeMap<String, Object>(params);

                Set<Map.Entry<String, Object>> entrys = sortedParams.entrySet();

                StringBuilder builder = new StringBuilder();

                for (Map.Entry<String, Object> param : entrys) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(param.getKey()).append('=').append(param.getValue()); //假定表单数据
                }
                url += "?" + builder.toString();
            }

            return url;
        }
    }

    /**
     * 异步访问网络get请求
     */
    public Observable<Response> get(String url) {
        // GET with no parameters; the path is resolved against the https base URL in
        // getWithOptions.
        return getWithOptions(url, null, false);
    }

    public Observable<Response> postData(String url, Map<String, Object> params) {
        return postRequest(url, params);
    }

    public Observable<Response> get(String url, Map<String, Object> params) {
        return getWithOptions(url, params, false);
    }

    public Observable<byte[]> getBytes(String url, Map<String, Object> params) {
        return getBytesWithFlag(url, params, false);
    }

    /**
     * Absolute http or https URLs pass through unchanged; anything else is prefixed with the base
     * URL before the POST.
     */
    public Observable<Response> postRequest(String url, final Map<String, Object> params) {
        return fromNetwork(getHttpUrl(true, url), params, HTTPMethod.POST);
    }

    public Observable<Response> get(String url, Map<String, Object> params, boolean h5) {
        return fromNetwork(getHttpUrl(true, url), params, HTTPMethod.GET);
    }

    /**
     * Byte variant of doNetworkRequest. It picks headers by scheme, sends GET or POST, and emits
     * the whole body as bytes on a success or redirect status. Nothing is parsed or cached.
     */
    private void doBytesRequest(final String url, final HTTPMethod method, final Map<String, Object> params, ObservableEmitter<byte[]> subscriber) throws Exception {
        if (isNetworkAvailable()) {
            try {
                okhttp3.Response httpResponse = null;
                Map<String, String> headers;
                // https URLs get the guest map with the raw token; other schemes get the map with
                // the signed customer id.
                if (URLUtil.isHttpsUrl(url)) {
                    headers = httpsHeaders;
                } else {
                    headers = defaultHeaders;
                }
                // Only GET and POST are sent; the other HTTPMethod values issue no call.
                if (method == HTTPMethod.GET) {
                    httpResponse = httpClient.get(url, params, headers);

                } else if (method == HTTPMethod.POST) {
                    httpResponse = httpClient.post(url, params, headers);
                }

                httpResponse.code();

                // The body is read fully into memory before the status check, so error bodies are
                // consumed as well.
                byte[] bytes = httpResponse.body().bytes();
                // In OkHttp, isSuccessful covers 200 to 299 and isRedirect covers 300, 301, 302,
                // 303, 307 and 308.
                if (httpResponse.isSuccessful() || httpResponse.isRedirect()) {
                    try {
                        subscriber.onNext(bytes);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ReportErrorUtil.reportError(context, e);
                    }
                } else {
                    subscriber.onError(new RequestFailureException("HTTP " + httpResponse.code() + " " + httpResponse.message()));
                }
            } catch (IOException e) {
                ReportErrorUtil.reportError(context, e);
                subscriber.onError(e);
            } catch (Exception e) {
                ReportErrorUtil.reportError(context, e);
                subscriber.onError(e);
            }
        }
    }

    public Observable<byte[]> getBytesWithFlag(final String url, final Map<String, Object> params, final boolean isSsl) {
        return fromNetworkBytes(getHttpUrl(true, url), params, HTTPMethod.GET);
    }

    /**
     * Main async path. When online, it sends the request, parses success bodies into JSON, caches
     * GET results and emits a Response whose Meta code is the real HTTP status. A 400 reply is
     * translated from its JSON error body. When offline, it answers from the cache for the same
     * URL and parameters.
     */
    private void doNetworkRequest(final String url, final HTTPMethod method, final Map<String, Object> params, ObservableEmitter<Response> subscriber) throws Exception {
        if (isNetworkAvailable()) {
            try {
                okhttp3.Response httpResponse = null;
                Map<String, String> headers;
                if (URLUtil.isHttpsUrl(url)) {
                    headers = httpsHeaders;
                } else {
                    headers = defaultHeaders;
                }
                if (method == HTTPMethod.GET) {
                    httpResponse = httpClient.get(url, params, headers);

                } else if (method == HTTPMethod.POST) {
                    httpResponse = httpClient.post(url, params, headers);
                }

                // Kept so the Meta code carries the exact status, for example 200 or 304.
                int responseCode = httpResponse.code();

                String responseBody = httpResponse.body().string();
                // For the login endpoint, only the URL and the body length go to the crash log,
                // never the body text.
                if (url.contains("2/customers/login")) {
                    BuglyLog.i("LoginActivity ", "url = " + url);
                    // the login response carries credentials, so only its size is logged
                    BuglyLog.i("LoginActivity ", "responseBody length = " + (responseBody == null ? 0 : responseBody.length()));
                }
                //是否为请求成功HTTP_OK
                if (httpResponse.isSuccessful() || httpResponse.isRedirect()) {
                    try {
                        JsonObject jsonObject = JsonUtils.parseToJsonObject(responseBody);
                        // Only GET replies are stored, under the same key getCachedResponse
                        // computes, so a later offline call with equal URL and parameters finds
                        // them.
                        if (method == HTTPMethod.GET) {
                            Md5CacheKeyGenerator md5CacheKeyGenerator = Md5CacheKeyGenerator.getInstance();
                            String key = md5CacheKeyGenerator.generate(url, params);
                            ACache.get(context).put(key, jsonObject, 63072000); //保存2年
                        }
                        subscriber.onNext(buildResponse(jsonObject, responseCode, SUCCESS_MESSAGE));
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ReportErrorUtil.reportError(context, e);
                        subscriber.onError(e);
                    }
                } else {
                    // A 400 body is read as JSON with error and errorCode fields. The code adds
                    // type and message, so the object can also serve as a response payload.
                    if (responseCode == 400) {
                        if (!StringUtils.isNotEmpty(responseBody)) {
                            return;
                        }
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject simulationObject = parser.parse(responseBody).getAsJsonObject();
                            String error = JsonUtil.jsonElementToString(simulationObject.get("error"));

                            // 后台 server
                            int errorCode = JsonUtil.jsonElementToInteger(simulationObject.get("errorCode"));

                            simulationObject.addProperty("type", "LAlertAndRedirection");
                            simulationObject.addProperty("message", error);
                            // These errorCode values are not raised as errors. They are emitted as
                            // a normal response with Meta code 300 and the rewritten object as
                            // data, so the subscriber handles them in onNext.
                            switch (errorCode) {
                                case 10003:
                                case 10004:
                                case 10005:
                                case 20102:
                                    subscriber.onNext(buildResponse(simulationObject, 300, SUCCESS_MESSAGE));
                                    return;
                                default:
                                    // Other codes fail with a suffixed message. For example, error
                                    // Bad on a login URL becomes Bad|2.
                                    String message = buildErrorMessage(url, error, errorCode);
                                    try {
                                        // Any Throwable raised while delivering the error is
                                        // printed and dropped, so it cannot escape the emitter.
                                        subscriber.onError(new RequestFailureException(message));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    return;
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                            return;
                        }

                    }
                    // Non-400 failures end here. For example, a 500 on an ordinary path gives HTTP
                    // 500 followed by the status message and |1.
                    subscriber.onError(new RequestFailureException(buildErrorMessage(url, "HTTP " + responseCode + " " + httpResponse.message(), responseCode)));
                }
            } catch (IOException e) {
                ReportErrorUtil.reportError(context, e);
                subscriber.onError(e);
            } catch (Exception e) {
                ReportErrorUtil.reportError(context, e);
                subscriber.onError(e);
            }
        } else {
            // Offline path: it looks up the cache with the same key derivation. Any hit is
            // returned with code 200 and the local-data message.
            Response response = getCachedResponse(context, url, params);
            if (response.getData() == null) {
                subscriber.onError(new NetworkConnectionException(NO_NETWORK_REQUEST_FAILED_MESSAGE));
            } else {
                subscriber.onNext(response);
            }
        }
    }

    /**
     * Appends a routing suffix chosen by substring match on the URL. The login, register,
     * checkCode, checkRecommendCode and resetPassword paths get |2. quickLogin with errorCode
     * 20101 gets |20101|20101, for example Wrong|20101|20101. Every other case gets |1. The order
     * of checks matters, because the first matching path wins.
     */
    private String buildErrorMessage(String url, String error, int errorCode) {
        if (url.contains("2/customers/login")) {
            error += "|2";
        } else if (url.contains("2/customers/register") || url.contains("2/customers/checkCode") || url.contains("2/customers/checkRecommendCode")) {
            error += "|2";
        } else if (url.contains("2/customers/resetPassword")) {
            error += "|2";
        } else if (url.contains("2/customers/quickLogin")) {
            if (errorCode == 20101) {
                error += "|" + errorCode + "|" + errorCode;
            } else {
                error += "|1";
            }
        } else {
            error += "|1";
        }
        return error;
    }

    private Observable<Response> fromNetwork(final String url, final Map<String, Object> params, final HTTPMethod method) {

        // Observable.create makes the request lazy: nothing is sent until subscription, and each
        // subscriber triggers its own request. An exception thrown by doNetworkRequest reaches the
        // subscriber as onError.
        return Observable.<Response>create(subscriber -> {
            doNetworkRequest(url, method, params, subscriber);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(error -> {
        });
    }

    /**
     * Cache-only lookup: it never checks connectivity or touches the network. A miss is reported
     * as a NetworkConnectionException with the local-data message.
     */
    private Observable<Response> fromCache(final String url, final Map<String, Object> params, final HTTPMethod method) {

        return Observable.<Response>create(subscriber -> {
            try {
                Response response = getCachedResponse(context, url, params);
                if (response.getData() == null) {
                    subscriber.onError(new NetworkConnectionException(NO_NETWORK_LOCAL_DATA_MESSAGE));
                } else {
                    subscriber.onNext(response);
                }

            } catch (Exception ex) {
                subscriber.onError(ex);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(error -> {
        });
    }

    /**
     * Same threading as fromNetwork, but it emits raw body bytes from doBytesRequest.
     */
    private Observable<byte[]> fromNetworkBytes(final String url, final Map<String, Object> params, final HTTPMethod method) {

        return Observable.<byte[]>create(subscriber -> {
            doBytesRequest(url, method, params, subscriber);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(error -> {
        });
    }

    /**
     * Wraps the JSON in a Response with a Meta carrying the code and message. A null jsonObject is
     * replaced by an empty JsonObject before it is stored.
     */
    private Response buildResponse(JsonObject jsonObject, final int code, String msg) {
        if (jsonObject == null) {
            jsonObject = new JsonObject();
        }
        final Response.Meta meta = new Response.Meta();
        meta.setMsg(msg);
        meta.setCode(code);
        Response response = new Response();
        response.setData(jsonObject);
        response.setMeta(meta);
        return response;
    }


    /**
     * Blocks the calling thread for the full request, so call it off the main thread.
     */
    public Response getSync(String url, Map<String, Object> params) throws RequestFailureException, NetworkConnectionException {
        return doRequest(url, params, HTTPMethod.GET);
    }

    public Response postSync(String url, Map<String, Object> params) throws RequestFailureException, NetworkConnectionException {
        return doRequest(url, params, HTTPMethod.POST);
    }

    /**
     * Synchronous twin of doNetworkRequest. It returns null where the async path would emit an
     * error: parse failures, empty 400 bodies, non-400 error statuses and caught exceptions. A 400
     * body with an unlisted errorCode throws RequestFailureException carrying the bare error text,
     * with no routing suffix.
     */
    private Response doRequest(String url, Map<String, Object> params, HTTPMethod method) throws RequestFailureException, NetworkConnectionException {
        // Resolves the path here, whereas the async path expects callers to resolve it before
        // fromNetwork.
        url = getHttpUrl(true, url);
        if (isNetworkAvailable()) {
            try {
                okhttp3.Response httpResponse = null;
                Map<String, String> headers;
                if (URLUtil.isHttpsUrl(url)) {
                    headers = httpsHeaders;
                } else {
                    headers = defaultHeaders;
                }
                if (method == HTTPMethod.GET) {
                    httpResponse = httpClient.get(url, params, headers);

                } else if (method == HTTPMethod.POST) {
                    httpResponse = httpClient.post(url, params, headers);
                }

                int responseCode = httpResponse.code();

                String responseBody = httpResponse.body().string();

                //是否为请求成功HTTP_OK
                if (httpResponse.isSuccessful() || httpResponse.isRedirect()) {
                    try {
                        JsonObject jsonObject = JsonUtils.parseToJsonObject(responseBody);
                        if (method == HTTPMethod.GET) {
                            // Same key as the async path, so sync and async GETs share cache
                            // entries.
                            cacheResponse(url, params, jsonObject);
                        }
                        return buildResponse(jsonObject, responseCode, SUCCESS_MESSAGE);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    if (responseCode == 400) {
                        if (!StringUtils.isNotEmpty(responseBody)) {
                            return null;
                        }
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject simulationObject = parser.parse(responseBody).getAsJsonObject();
                            String error = JsonUtil.jsonElementToString(simulationObject.get("error"));

                            // 后台 server
                            int errorCode = JsonUtil.jsonElementToInteger(simulationObject.get("errorCode"));

                            simulationObject.addProperty("type", "LAlertAndRedirection");
                            simulationObject.addProperty("message", error);
                            switch (errorCode) {
                                case 10003:
                                case 10004:
                                case 10005:
                                case 20102:
                                    return buildResponse(simulationObject, 300, SUCCESS_MESSAGE);
                                default:
                                    throw new RequestFailureException(error);
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }

                    }
                }
            } catch (RequestFailureException e) {
                throw e;
            } catch (IOException e) {
                ReportErrorUtil.reportError(context, e);
            } catch (Exception e) {
                ReportErrorUtil.reportError(context, e);
            }
            // Reached after a non-400 error status or a caught exception.
            return null;
        } else {
            // Offline: a cached hit is returned with code 200; otherwise the caller gets
            // NetworkConnectionException.
            Response cachedResponse = getCachedResponse(context, url, params);
            if (cachedResponse.getData() != null) {
                return cachedResponse;
            }
            throw new NetworkConnectionException(NO_NETWORK_LOCAL_DATA_MESSAGE);
        }
    }

    /**
     * Must use the same key derivation as getCachedResponse, or stored entries are never found
     * again.
     */
    private void cacheResponse(String url, Map<String, Object> params, JsonObject jsonObject) {
        Md5CacheKeyGenerator md5CacheKeyGenerator = Md5CacheKeyGenerator.getInstance();
        String key = md5CacheKeyGenerator.generate(url, params);
        ACache.get(context).put(key, jsonObject, 63072000); //保存2年
    }

    /**
     * The key uses the already-resolved absolute URL, so a relative path and its full https form
     * hit the same entry.
     */
    private Response getCachedResponse(Context context, String url, Map<String, Object> params) {
        Md5CacheKeyGenerator md5CacheKeyGenerator = Md5CacheKeyGenerator.getInstance();
        String key = md5CacheKeyGenerator.generate(url, params);

        ACache aCache = ACache.get(context);
        JsonObject jsonObject = aCache.getAsJsonObject(key);

        return buildResponse(jsonObject, 200, NO_NETWORK_LOCAL_DATA_MESSAGE);

    }

    /**
     * Resolves the path and reads only the cache, on the io scheduler.
     */
    public Observable<Response> getCached(String url, Map<String, Object> params) {
        return fromCache(getHttpUrl(true, url), params, HTTPMethod.GET);
    }

    /**
     * A network counts as available while it is still connecting, so a request can start before
     * the link is usable.
     */
    public boolean isNetworkAvailable() {
        Context context = WcsService.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public DefaultOkHttp3 getDefaultOkHttp3() {
        return httpClient;
    }

    public enum HTTPMethod {
        DELETE, GET, HEAD, PATCH, POST, PUT
    }

    public String getHttpUrl(String url) {
        return getHttpUrl(true, url);
    }

    public String getHttpUrl(boolean https, String url) {
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            return url;
        }
        return getBaseUrl(https) + "/" + url;
    }

    public SysConfig getSysConfig() {
        return sysConfig;
    }

    /**
     * The stored app language wins; when it is empty or null, the manifest default is used.
     */
    private String resolveLanguage() {
        String language = LanguageSetting.getLanguage(context);
        if (StringUtils.isNotEmpty(language)) {
            return language;
        }
        return getSysConfig().defaultLanguage;
    }

    /**
     * Rebuilding both maps also refreshes their timeStamp values.
     */
    public void setDefaultLanguage(String language) {
        this.language = language;
        initHeaders();
    }

    private String getLocaleLanguage() {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public void setUser(UserV2 user) {
        this.user = user;
        initHeaders();
    }

    /**
     * timeStamp is captured here and reused by every request until the next rebuild.
     */
    private void initHeaders() {
        defaultHeaders = buildTokenHeaders();
        httpsHeaders = buildGuestHeaders();
    }

    @SuppressLint("TrulyRandom")
    private String aesEncrypt(String source, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher;
        cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encrypted = cipher.doFinal(source.getBytes("utf-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Common headers plus, when a user is set, a Token holding Base64 of customerId=<id> and a
     * Signature derived from the stored token. If the decoded token is shorter than 24 bytes,
     * arraycopy throws and the map is returned without Token or Signature.
     */
    private Map<String, String> buildTokenHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Version", getAppVersionName());
        headers.put("User-Agent", getUserAgent());
        headers.put("Source", String.valueOf(SOURCE_APP_ID));
        headers.put("Accept", JSON_CONTENT_TYPE);
        headers.put("Accept-Language", language);
        // The edition is checked before the version. km gives Channel 2, ms gives 1, a lite
        // version gives 3, and no match leaves the Channel header out.
        if ("km".equals(sysConfig.edition)) {
            headers.put("Channel", String.valueOf(2));
        } else if ("ms".equals(sysConfig.edition)) {
            headers.put("Channel", String.valueOf(1));
        } else if ("lite".equals(sysConfig.version)) {
            headers.put("Channel", String.valueOf(3));
        }
        headers.put("timeStamp", System.currentTimeMillis() + "");
        if (user == null) {
            return headers;
        }
        String token = user.getToken();
        long userId = user.getUserId();
        String userIdStr = String.valueOf(userId);

        // signature 是以 token 解码后第 8~24 字节为密钥, AES 加密 String.valueOf(customerId) 得到的数据
        String base64Token;
        String signature;
        try {
            byte[] bytes = Base64.decode(token, Base64.DEFAULT);
            byte[] key = new byte[16];
            System.arraycopy(bytes, 8, key, 0, 16);
            signature = aesEncrypt(userIdStr, key).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return headers;
        }

        String headerValue = "customerId=" + userId;
        // NO_WRAP keeps the header value on one line, with no trailing newline.
        base64Token = Base64.encodeToString(headerValue.getBytes(), Base64.NO_WRAP);
        headers.put("Token", base64Token);
        headers.put("Signature", signature);
        return headers;
    }


    /**
     * Same common headers as buildTokenHeaders, but with the user's token sent unchanged and no
     * Signature; a null user sends no Token.
     */
    private Map<String, String> buildGuestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Version", getAppVersionName());
        headers.put("User-Agent", getUserAgent());
        headers.put("Source", String.valueOf(SOURCE_APP_ID));
        headers.put("Accept", JSON_CONTENT_TYPE);
        headers.put("Accept-Language", language);
        headers.put("timeStamp", System.currentTimeMillis() + "");
        if ("km".equals(sysConfig.edition)) {
            headers.put("Channel", String.valueOf(2));
        } else if ("ms".equals(sysConfig.edition)) {
            headers.put("Channel", String.valueOf(1));
        } else if ("lite".equals(sysConfig.version)) {
            headers.put("Channel", String.valueOf(3));
        }
        if (user == null) {
            return headers;
        }
        headers.put("Token", user.getToken());
        return headers;
    }

    /**
     * Builds seven fields separated by semicolons: app version, model, OS release, locale
     * language, network type, operator and channel. With the operator withheld, the result looks
     * like 1.0;model;13;en;WiFi;;20.
     */
    private String getUserAgent() {
        String channel = ManifestMetaDataUtils.getString(WcsService.getContext(), "UMENG_CHANNEL");
        // A null, empty or non-numeric channel from the manifest becomes 20.
        if (!StringUtils.isNumeric(channel)) {
            channel = "20";
        }

        int privatePolicyUpdateVersion = SpUtils.decodeInt("privatePolicyUpdateVersion", 1);
        int privatePolicyVersion = SpUtils.decodeInt("privatePolicyVersion", 0);
        // The operator is sent only once the accepted policy version has caught up. The defaults 1
        // and 0 mean nothing has been stored yet, so the operator field is empty.
        String operatorName = privatePolicyUpdateVersion > privatePolicyVersion ? "" : getEncodedOperatorName();

        return String.format(Locale.getDefault(), "%s;%s;%s;%s;%s;%s;%s",
                getAppVersionName(),
                Build.MODEL,
                Build.VERSION.RELEASE,
                getLocaleLanguage(),
                getNetworkType()[0],
                operatorName,
                channel
        );
    }

    /**
     * Only element 0 is filled. It is WiFi when wifi is connected, otherwise the mobile subtype
     * name such as LTE when mobile is connected, and Unknown when the permission is missing, no
     * ConnectivityManager exists, nothing is connected or an exception is caught.
     */
    @SuppressLint("WrongConstant")
    private String[] getNetworkType() {
        Context context = WcsService.getContext();
        String[] aNetType = new String[]{"Unknown", "Unknown"};
        try {
            String permission = "android.permission.ACCESS_NETWORK_STATE";
            int res = context.getPackageManager().checkPermission(permission, context.getPackageName());
            if (res != PackageManager.PERMISSION_GRANTED) {
                aNetType[0] = "Unknown";
                return aNetType;
            } else {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == connMgr) {
                    aNetType[0] = "Unknown";
                    return aNetType;
                } else {
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State wifiNetWork = networkInfo.getState();
                    if (NetworkInfo.State.CONNECTED == wifiNetWork) {
                        aNetType[0] = "WiFi";
                        return aNetType;
                    } else {
                        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo.State mobileNetWork = networkInfo.getState();
                        if (NetworkInfo.State.CONNECTED == mobileNetWork) {
                            aNetType[0] = networkInfo.getSubtypeName();
                            return aNetType;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aNetType;
    }

    private String getEncodedOperatorName() {
        Context context = WcsService.getContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();
        // URL-encoding turns separators such as a semicolon into %3B and a space into +, so the
        // operator value cannot split the User-Agent fields.
        return URLEncoder.encode(operatorName);
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getAppVersionName() {
        Context context = WcsService.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return packageInfo.versionName;
    }

    /**
     * Resolves the path against the https base URL and sends a GET through fromNetwork.
     */
    public Observable<Response> getWithOptions(final String url, final Map<String, Object> params,
                                               final boolean isSsl) {
        return fromNetwork(getHttpUrl(true, url), params, HTTPMethod.GET);
    }

    public String getBaseUrl(boolean isSsl) {
        String serverDomain = sysConfig.apiBaseUrl;
        String baseUrl;
        if (isSsl) {
            baseUrl = "https://" + serverDomain;
        } else {
            baseUrl = "https://" + serverDomain;
        }
        return baseUrl;
    }
}
