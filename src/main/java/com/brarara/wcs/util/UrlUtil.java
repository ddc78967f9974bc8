/*
 * Builds request URLs from string resources or raw strings. Every getHttpUrl overload ends in
 * WcsNetworkService.getHttpUrl(isAdd, url), with isAdd false unless given and the application
 * context used when none is passed. Two helpers test URL schemes by case-insensitive prefix.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.utils.ApplicationContextManager;

public class UrlUtil {

    private static final String ENV_DEV = "dev";
    private static final String ENV_STAGE = "stage";
    private static final String ENV_PRD_KEYS = "prd_keys";

    

    public static String getHttpUrl(boolean isAdd, int urlId) {
        return getHttpUrl(ApplicationContextManager.getApplicationContextInstance(), isAdd, urlId);
    }

    public static boolean isAliUrl(String url) {
        return (url != null && url.length() > 10 && url.substring(0, 10).equalsIgnoreCase("alipays://"));
    }

    public static boolean isWCSUrl(String url) {
        return (url != null && url.length() > 6 && url.substring(0, 6).equalsIgnoreCase("wcs://"));
    }

    public static String getHttpUrl(Context context, boolean isAdd, int urlId) {
        // The id is resolved to its string first, then follows the string path.
        return getHttpUrl(context, isAdd, ResourceReader.readString(context, urlId));
    }

    public static String getHttpUrl(Context context, int urlId) {
        return getHttpUrl(context, false, ResourceReader.readString(context, urlId));
    }

    public static String getHttpUrl(int urlId) {
        String urlString = ResourceReader.readString(ApplicationContextManager.getApplicationContextInstance(), urlId);
        return getHttpUrl(ApplicationContextManager.getApplicationContextInstance(), false, urlString);
    }

    public static String getHttpUrl(boolean isAdd, String url) {
        return getHttpUrl(ApplicationContextManager.getApplicationContextInstance(), isAdd, url);
    }

    public static String getHttpUrl(Context context, boolean isAdd, String url) {
        // All overloads reach this one, and WcsNetworkService builds the URL entirely.
        return WcsNetworkService.getInstance().getHttpUrl(isAdd, url);
    }

    public static String getHttpUrl(String url) {
        return getHttpUrl(ApplicationContextManager.getApplicationContextInstance(), url);
    }

    public static String getHttpUrl(Context context, String url) {
        return getHttpUrl(context, false, url);
    }
}
