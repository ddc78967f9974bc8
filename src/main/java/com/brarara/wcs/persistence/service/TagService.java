/*
 * Exposes three tag and category lookups as GET requests through the inherited getRequest. The
 * top-tags call targets a 2.2 path, and the other two use 2. A single instance lives in the nested
 * TagDaoHolder, created on the first getInstance call.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.brarara.wcs.persistence.http.Response;

import java.util.Map;

import rx.Observable;

public class TagService extends BaseService {

    private TagService() {

    }

    public static synchronized TagService getInstance() {
        return TagDaoHolder.instance;
    }

    public Observable<Response> getTopCategoriesV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/tags/getTopCategories", args, true);
    }

    public Observable<Response> getTopTagsV2_2(Context context, Map<String, Object> args) {
        return getRequest(context, "2.2/tags/getTopTags", args, true);
    }

    public Observable<Response> getCategoryAndSortingV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/tags/getCategoryAndSorting", args, true);
    }

    private static final class TagDaoHolder {
        public static final TagService instance = new TagService();
    }
}
