/*
 * Wraps three project endpoints as Observables of Response, passing the caller's context and
 * argument map straight to the inherited getRequest with the same trailing flag. A single instance
 * exists, built when the nested holder class is first loaded by getInstance.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.brarara.wcs.persistence.http.Response;

import java.util.Map;

import rx.Observable;

public class ProjectService extends BaseService {

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private ProjectService() {

    }

    public static synchronized ProjectService getInstance() {
        return ProjectServiceHolder.instance;
    }


    public Observable<Response> getRecommendProjectsV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/projects/getRecommendProjects", args, true);
    }

    public Observable<Response> searchProjectsByTagV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/projects/searchProjectsByTag", args, true);
    }

    public Observable<Response> getProjectDetailV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/projects/getProjectDetail", args, true);
    }

    private static final class ProjectServiceHolder {
        public static final ProjectService instance = new ProjectService();
    }
}
