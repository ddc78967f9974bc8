package com.brarara.common;

/**
 * The app's own URL schemes, opened as intents rather than web pages.
 */
public class LabaURLUtil {

    public static boolean isWCSUrl(String url) {
        return url != null && url.regionMatches(true, 0, "wcs://", 0, 6);
    }

    public static boolean isWeiChaiShiUrl(String url) {
        return url != null && url.regionMatches(true, 0, "weichaishi://", 0, 13);
    }
}
