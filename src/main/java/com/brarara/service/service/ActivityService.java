/*
 * Serves the activity list and activity detail calls through requestCached with its flag set to
 * true. The detail call wraps a single activityId in a new map. getInstance returns the instance
 * created when the nested holder class is first initialised.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ActivityService extends BaseService {

    public synchronized static ActivityService getInstance() {

        // 使用内部类获取单例，线程安全
        return ActivityServiceHolder.INSTANCE;
    }

    public Observable<Response> getActivitiesV2(Map<String, Object> params) {

        String url = "2/activities/getActivities";
        return requestCached(url, params, true);
    }

    public Observable<Response> getActivityDetailV2(long activityId) {

        String url = "2/activities/getActivityDetail";
        Map<String, Object> params = new HashMap<>();
        // The id is stored as a boxed long, so the request helper receives a Long value.
        params.put("activityId", activityId);
        return requestCached(url, params, true);
    }

    public static final class ActivityServiceHolder {
        public static final ActivityService INSTANCE = new ActivityService();

        private ActivityServiceHolder() { }
    }
}
