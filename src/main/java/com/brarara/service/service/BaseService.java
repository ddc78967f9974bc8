/*
 * Gives service subclasses shared handles to the network service, system config, disk cache and
 * application context, plus thin wrappers that forward GET, POST and synchronous calls to
 * WcsNetworkService. The constructor fills all four fields, so they are ready before a subclass
 * constructor body runs, as LocationService relies on when it reads sysConfig. No wrapper adds
 * handling of its own: each returns the network service's Observable or Response unchanged.
 */
package com.brarara.service.service;

import android.content.Context;

import com.brarara.service.WcsService;
import com.brarara.service.cache.ACache;
import com.brarara.service.config.SysConfig;
import com.brarara.service.http.Response;
import com.brarara.service.http.exception.NetworkConnectionException;
import com.brarara.service.http.exception.RequestFailureException;

import io.reactivex.Observable;

import java.util.Map;

public class BaseService {

    public WcsNetworkService networkService;

    public SysConfig sysConfig;

    public ACache cache;

    public Context context;

    public BaseService() {

        networkService = WcsNetworkService.getInstance();
        sysConfig = networkService.getSysConfig();
        context = WcsService.getContext();
        cache = ACache.get(context);
    }

    /**
     * Sends no parameters and turns caching off, so this is getWithOptions(url, null, false).
     */
    public Observable<Response> request(String url){
        return networkService.getWithOptions(url,null,false);
    }

    public Observable<Response> requestWithParams(String url, Map<String, Object> params) {
        return networkService.get(url, params);
    }

    public Observable<Response> requestCached(String url, Map<String, Object> params, boolean useCache){
        // useCache goes straight to getWithOptions unchanged.
        return networkService.getWithOptions(url,params,useCache);
    }

    /**
     * Goes through getCached rather than getWithOptions, so any caching here is whatever getCached
     * applies.
     */
    public Observable<Response> requestPlain(String url, Map<String, Object> params){
        return networkService.getCached(url,params);
    }

    public Observable<byte[]> requestBytes(String url, Map<String, Object> params){
        return networkService.getBytes(url,params);
    }


    public Observable<Response> requestEncoded(String method, Map<String, Object> params){
        return networkService.postRequest(method,params);
    }

    public Observable<Response> requestEncrypted(String method, Map<String, Object> params){
        return networkService.postData(method,params);
    }

    /**
     * Returns the Response itself instead of an Observable, so the request completes on the
     * calling thread and failures surface as the two checked exceptions.
     */
    public Response executeSync(String url, Map<String, Object> params) throws RequestFailureException, NetworkConnectionException {
        return networkService.getSync(url, params);
    }

    /**
     * Despite the name, this forwards to postSync, so it issues a synchronous POST, not a repeated
     * GET.
     */
    public Response executeSyncRetry(String url, Map<String, Object> params) throws RequestFailureException, NetworkConnectionException {
        return networkService.postSync(url, params);
    }
}
