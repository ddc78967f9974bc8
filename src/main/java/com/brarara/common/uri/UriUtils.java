package com.brarara.common.uri;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UriUtils {

    private static final String TAG = "UriUtils";

    private UriUtils(){}

    /**
     * Retrieve a set of query parameter names from the supplied URI, for
     * platforms where {@link Uri#getQueryParameterNames()} is not available.
     *
     * @param uri - the uri the get the query parameters from
     * @return a set if query parameter names.
     */
    private static Set<String> parseQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            // Parse the query parameter name and ignore the value.
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }
            //if no value, still use name
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Move start to end of name.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    @SuppressWarnings("deprecation")
    /**
     * <p>获取URI连接的参数列表</p>
     * @param uri      要解析的Uri对象
     * @return      如果是合法的URI，返回参数列表。否则，返回null
     */
    public static List<NameValuePair> getQuery(Uri uri) {
        try {
            URI javaUri = new URI(uri.toString());
            return URLEncodedUtils.parse(javaUri, "utf8");
        } catch (URISyntaxException e) {
            Log.e(TAG, "Invalid URI format: "+uri);
        }
        return null;
    }

    /**
     * <p>获取URI连接的参数名集合</p>
     * <p>API 11 及以上调用官方的{@link Uri#getQueryParameterNames()}方法</p>
     * @param uri      要解析的Uri对象
     * @return      参数名的有序不重复集合
     */
    @TargetApi(11)
    public static Set<String> getQueryParameterNames(Uri uri) {
        if (Build.VERSION.SDK_INT >= 11) {
            return uri.getQueryParameterNames();
        } else {
            return parseQueryParameterNames(uri);
        }
    }
}
