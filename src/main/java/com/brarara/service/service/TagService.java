/*
 * Builds read requests for tag, category, filter and keyword endpoints, and sends each through
 * requestCached with the flag set to true. Callers either pass the parameter map or supply values
 * that are put into a new map. The top-tags variants add the currently selected city's id from
 * LocationService when the call is made.
 */
package com.brarara.service.service;

import androidx.annotation.NonNull;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class TagService extends BaseService {

    /**
     * TagDaoHolder builds the instance on the first call.
     */
    @NonNull
    public static synchronized TagService getInstance() {
        return TagDaoHolder.instance;
    }

    /**
     * The tag id is sent as the only parameter.
     */
    public Observable<Response> getTagNameByIdV2(int tagId) {

        String apiName = "2/tags/getTagNameById";

        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("tagId", tagId);

        return requestCached(apiName, requestMap,true);
    }

    public Observable<Response> getCategoryAndSortingV2(Map<String, Object> requestMap) {
        String apiName = "2/tags/getCategoryAndSorting";
        return requestCached(apiName, requestMap,true);
    }

    /**
     * The endpoint is under the tasks path, not tags.
     */
    public Observable<Response> getTagAndSortingV2(Map<String, Object> requestMap) {
        String apiName = "2/tasks/getTaskFilters";
        return requestCached(apiName, requestMap,true);
    }

    public Observable<Response> getTopCategoriesV2(Map<String, Object> requestMap) {
        String apiName = "2/tags/getTopCategories";
        return requestCached(apiName, requestMap,true);
    }

    /**
     * The selected city is read when this is called, so results follow the city chosen at that
     * moment.
     */
    public Observable<Response> getTopTags2(String tagIds) {
        String apiName = "2/tags/getTopTags2";

        Map<String, Object> requestMap = new HashMap<>();

        requestMap.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        requestMap.put("tagIds", tagIds);

        return requestCached(apiName, requestMap,true);
    }

    /**
     * Same parameters as getTopTags2; only the endpoint differs.
     */
    public Observable<Response> getTopTags3(String tagIds) {

        String apiName = "2/tags/getTopTags3";

        Map<String, Object> requestMap = new HashMap<>();

        requestMap.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        requestMap.put("tagIds", tagIds);

        return requestCached(apiName, requestMap,true);
    }

    /**
     * Version 2.2 path that sends only the city id, with no tag ids.
     */
    public Observable<Response> getTopTagsV2_2() {
        String apiName = "2.2/tags/getTopTags";
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());

        return requestCached(apiName, requestMap,true);
    }

    public Observable<Response> getTopKeywordsV2(Map<String, Object> requestMap) {
        String apiName = "2/tags/getTopKeywords";
        return requestCached(apiName, requestMap,true);
    }


    /**
     * Loading this class builds the only TagService.
     */
    public static final class TagDaoHolder {

        @NonNull
        public static final TagService instance = new TagService();

        private TagDaoHolder() {
        }
    }
}
