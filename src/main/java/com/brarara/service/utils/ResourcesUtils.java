/*
 * Resolves a string resource ID to its text through the Context from WcsService.getContext.
 */
package com.brarara.service.utils;

import com.brarara.service.WcsService;

public class ResourcesUtils {

    public static String getResourceString(int resId) {
        return WcsService.getContext().getString(resId);
    }
}
