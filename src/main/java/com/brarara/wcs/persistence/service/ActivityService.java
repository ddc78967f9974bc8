/*
 * Exposes the activity list endpoint as a lazily created singleton. Unlike the plain GET calls
 * elsewhere, its request asks the HTTP layer to cache the response.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.brarara.wcs.persistence.http.Response;

import java.util.Map;

import rx.Observable;

/**
 *
 * 活动服务
 *
 *
 */
public class ActivityService extends BaseService{


	private ActivityService() {
	}

	public static synchronized ActivityService getInstance() {
		return ActivityServiceHolder.INSTANCE;
	}

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static final class ActivityServiceHolder {
        public static final ActivityService INSTANCE = new ActivityService();
    }

    /**
     * 获取活动列表
     * @param context
     * @param params
     * @return
     */
    public Observable<Response> getActivitiesV2(Context context, Map<String, Object> params){
    	// Passing true as the cache flag tells OkHttpUtils to cache this response; headers are
    	// null and the URL uses HTTPS.
    	return getCached(context, "2/activities/getActivities", params, true);
    }
}
