package com.brarara.service.service;

import com.brarara.service.http.Response;

import java.util.Map;

import io.reactivex.Observable;

/**
 * Plain requests to any URL (full or relative to the API base) through the shared network service.
 */
public class ApiService extends BaseService {

    private static ApiService instance;

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    public Observable<Response> get(String url, boolean isSsl, Map<String, Object> params) {
        return networkService.getWithOptions(url, params, isSsl);
    }
}
