/*
 * Exposes the 2.4 "available" endpoints as RxJava Observables, each a thin wrapper that picks an
 * endpoint path and one of the inherited request helpers. Reads use requestWithParams, updates use
 * requestEncoded, and the category-and-sorting call uses requestCached. Caller-supplied parameter
 * maps are passed through unchanged. Only updateLocV2_4 builds its own parameters, taking them
 * from the stored location.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AvailableService extends BaseService {

    /**
     * Returns the single instance, which the JVM creates when AvailableHolder is first loaded.
     */
    public static synchronized AvailableService getInstance() {
        return AvailableHolder.instance;
    }

    public static final class AvailableHolder {
        public static final AvailableService instance = new AvailableService();

        private AvailableHolder() {
        }
    }

    /**
     * 获取闲时开关
     */
    public Observable<Response> getAvailableFlagV2_4() {
        Map<String, Object> params = new HashMap<>();
        return requestWithParams("2.4/available/getAvailableFlag", params);
    }

    /**
     * 更新闲时开关
     */
    public Observable<Response> updateAvailableFlagV2_4(Map<String, Object> params) {
        return requestEncoded("2.4/available/updateAvailableFlag", params);
    }

    /**
     * 获取闲时时段类型
     */
    public Observable<Response> getDayAndTimeTypeV2_4() {
        return requestWithParams("2.4/available/getDayAndTimeType", null);
    }

    /**
     * 更新闲时信息
     */
    public Observable<Response> updateAvailableInfoV2_4(Map<String, Object> params) {
        return requestEncoded("2.4/available/updateAvailableInfo", params);
    }

    /**
     * 获取用户闲时信息
     */
    public Observable<Response> getAvailableUserInfoV2_4() {
        return requestWithParams("2.4/available/getAvailableUserInfo", new HashMap<>());
    }

    /**
     * 更新闲时位置信息
     */
    public Observable<Response> updateLocV2_4() {
        Map<String, Object> params = new HashMap<>();
        // Index 0 is sent as longitude and index 1 as latitude, so the array order from
        // getLocation must stay {longitude, latitude}.
        double[] loc = LocationService.getInstance().getLocation();
        params.put("longitude", loc[0]);
        params.put("latitude", loc[1]);
        return requestEncoded("2.4/available/updateLoc", params);
    }

    //===========================Free协议==================
    /*
    * Free 信息流：分类和sorting参数
    * */
    public Observable<Response> getFreeCategory(Map<String, Object> params) {

        // Same parameter map as the other calls, but routed through the inherited cached-request
        // helper with its flag set to true.
        return requestCached("2.4/available/getCategoryAndSorting", params, true);
    }


    //Free 信息流：消息列表
    public Observable<Response> getFreeMessaage(Map<String, Object> params) {
        return requestWithParams("2.4/available/getMessages", params);
    }

    public Observable<Response> updateWillOfflineTaskFlag(Map<String, Object> params) {

        return requestEncoded("2.4/available/updateWillOfflineTaskFlag", params);
    }
    //===========================Free协议==================

}
