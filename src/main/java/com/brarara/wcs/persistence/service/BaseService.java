/*
 * Base for the service singletons. It turns relative API paths into absolute URLs and routes GET
 * and POST calls to OkHttpUtils. Overloads differ only in which of headers, the cache flag and the
 * scheme they pass. Those without an isHttps argument use HTTPS, and plain get and the getHttps
 * overloads never cache. It also keeps a small string cache in memory that each instance clears on
 * a LowMemoryEvent from the default EventBus.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;
import android.webkit.URLUtil;

import com.brarara.wcs.persistence.cache.memory.MemoryCache;
import com.brarara.wcs.persistence.cache.memory.impl.WeakMemoryCache;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.http.okhttp.OkHttpUtils;
import com.brarara.wcs.persistence.task.event.LowMemoryEvent;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;

import de.greenrobot.event.EventBus;

import java.util.Map;

import rx.Observable;

public class BaseService {

	/**
	 * Per-instance, so each service subclass has its own cache.
	 */
	private MemoryCache memoryCache = new WeakMemoryCache();

	/**
	 * Set in the constructor from the application context; the Context parameters on the request
	 * methods shadow it inside those methods.
	 */
	protected Context context;

	public BaseService(){
		context = ApplicationContextManager.getApplicationContextInstance();
		// Registration lets EventBus deliver LowMemoryEvent to onEvent. It happens in every
		// subclass constructor, once per singleton.
		EventBus.getDefault().register(this);
	}
	/**
	 * The overloads without isHttps go through the two-argument getHttpUrl and so use HTTPS.
	 */
	protected Observable<Response> post(Context context, String url, Map<String, Object> params, Map<String, Object> headers, boolean isHttps){
		return OkHttpUtils.post(context, getHttpUrl(context, isHttps, url), params, headers);
	}

	protected Observable<Response> post(Context context, String url, Map<String, Object> params, Map<String, Object> headers){
		return OkHttpUtils.post(context, getHttpUrl(context, url), params, headers);
	}

	protected Observable<Response> post(Context context, String url, Map<String, Object> params, boolean isHttps){
		return OkHttpUtils.post(context, getHttpUrl(context,isHttps, url), params);
	}

	protected Observable<Response> post(Context context, String url, Map<String, Object> params){
		return OkHttpUtils.post(context, getHttpUrl(context, url), params);
	}
	/**
	 * Only the getCached and getCacheHttps overloads forward a caller-chosen cache flag; every
	 * other GET passes false.
	 */
	protected Observable<Response> getCached(Context context, String url, Map<String, Object> params, Map<String, Object> headers, boolean cache, boolean isHttps){
		return OkHttpUtils.get(context, getHttpUrl(context, isHttps, url), params, headers, cache);
	}

	protected Observable<Response> getCached(Context context, String url, Map<String, Object> params, Map<String, Object> headers, boolean cache){
		return OkHttpUtils.get(context, getHttpUrl(context, url), params, headers, cache);
	}

	protected Observable<Response> getHttps(Context context,String url, Map<String, Object> params,Map<String, Object> headers, boolean isHttps){
		return OkHttpUtils.get(context, getHttpUrl(context,isHttps, url), params,headers, false);
	}
	
	protected Observable<Response> getWithHeaders(Context context, String url, Map<String, Object> params, Map<String, Object> headers) {
		return OkHttpUtils.get(context, getHttpUrl(context, url), params, headers, false);
	}

	protected Observable<Response> getCacheHttps(Context context, String url, Map<String, Object> params, boolean cache, boolean isHttps){
		return OkHttpUtils.get(context, getHttpUrl(context, isHttps, url), params, null, cache);
	}

	protected Observable<Response> getCached(Context context, String url, Map<String, Object> params, boolean cache){
		return OkHttpUtils.get(context, getHttpUrl(context, url), params, null, cache);
	}

	protected Observable<Response> getHttps(Context context,String url, Map<String, Object> params, boolean isHttps){
		return OkHttpUtils.get(context, getHttpUrl(context,isHttps, url), params, null, false);
	}

	/**
	 * Simplest GET: no headers, no caching, HTTPS base URL.
	 */
	protected Observable<Response> get(Context context, String url, Map<String, Object> params){
		return OkHttpUtils.get(context, getHttpUrl(context, url), params, null, false);
	}

	public String getHttpUrl(Context context, String path) {
		// HTTPS is the default scheme for relative paths.
		return getHttpUrl(context, true, path);
	}

	public String getHttpUrl(Context context, boolean isHttps, String path) {
		if (!URLUtil.isHttpsUrl(path) && !URLUtil.isHttpUrl(path)) {
			path = buildBaseUrl(context,isHttps) + "/" + path;
		}

		return path;
	}

	private String buildBaseUrl(Context context,boolean isHttps) {
		// The scheme is the only thing that changes; host and path prefix are the same for both.
		return isHttps ? "https://api.service.example" : "http://api.service.example";
	}

	protected String getFromCache(String key){
		return memoryCache.get(key);
	}

	protected void removeFromCache(String key){
		memoryCache.remove(key);
	}

	protected void putToCache(String key,String value){
		memoryCache.put(key, value);
	}

	/**
	 * Called by EventBus for each posted LowMemoryEvent and empties this instance's memory cache.
	 */
	public void onEvent(LowMemoryEvent event){
		memoryCache.clear();
	}
}
