/*
 * Lazily created singleton for the latest-version request on the admin endpoint.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.brarara.wcs.persistence.http.Response;

import java.util.Map;

import rx.Observable;

/**
 * 帮助服务
 *
 */
public class HelpService extends BaseService {


    /**
     * Created on the first getInstance call, not by a holder class as in the other services.
     */
    private static HelpService instance;

    /**
     * synchronized keeps two threads that arrive together from each building an instance.
     */
    public static synchronized HelpService getInstance() {
        if (instance == null) {
            instance = new HelpService();
        }
        return instance;
    }

    private HelpService() {
    }

    /**
     * 获取最新版本号
     *
     * @param context
     * @param params
     * @return
     */
    public Observable<Response> getLatestVersion(Context context, Map<String, Object> params) {
        // A plain GET to the HTTPS base URL, with no headers or caching.
        return get(context, "2/admin/getLatestVersion", params);
    }


    public android.database.Observable<String> getScreenAd() {
        return null;

    }
}
