/*
 * Thin facade over the project endpoints. Each method forwards the caller's params to
 * requestCached from BaseService with a versioned path and a true flag, and returns its Observable
 * of Response unchanged. The single instance comes from the holder below.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.Map;

public class ProjectService extends BaseService {
    public static synchronized ProjectService getInstance() {
        return ProjectServiceHolder.instance;
    }

    /**
     * 获取项目详情
     */
    public Observable<Response> getProjectDetailV2(Map<String, Object> params) {
        return requestCached("2/projects/getProjectDetail", params, true);
    }

    /**
     * 获取推荐项目
     */
    public Observable<Response> getRecommendProjectsV2(Map<String, Object> params) {
        return requestCached("2/projects/getRecommendProjects", params, true);
    }

    /**
     * 搜索项目 根据标签检索
     */
    public Observable<Response> searchProjectsByTagV2(Map<String, Object> params) {
        return requestCached("2/projects/searchProjectsByTag", params, true);
    }

    /**
     * 搜索项目 根据多个标签检索
     */
    public Observable<Response> searchProjectsByTagsV2_2(Map<String, Object> params) {
        return requestCached("2.2/projects/searchProjectsByTags", params, true);
    }

    /**
     * Holds the only ProjectService instance, which is created when this class first loads.
     */
    public static final class ProjectServiceHolder {
        public static final ProjectService instance = new ProjectService();

        private ProjectServiceHolder() {
        }
    }
}
