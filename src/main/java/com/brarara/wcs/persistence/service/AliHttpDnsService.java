/*
 * Wraps the HttpDns SDK service in a lazily created singleton that resolves host names to IP
 * addresses. The nested holder class creates the one instance the first time getInstance is
 * called. Its constructor configures the static SDK service with hosts to pre-resolve and with
 * logging turned on. getIpByHost checks a cache keyed by host name first, then asks the SDK
 * synchronously up to three times and caches the first non-empty answer. The remaining public
 * methods pass straight through to the SDK.
 */
package com.brarara.wcs.persistence.service;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class AliHttpDnsService  extends BaseService {

    private static HttpDnsService httpDnsService;

    private static String cacheIpKey = "CACHE_IP"; // 缓存 IP
    private static String accountId = "YOUR_HTTPDNS_ACCOUNT_ID"; // account_id
    private static final String[] PRE_RESOLVE_HOSTS = new String[]{"apis.example","services.example",
                                                                    "api.example","service.example"}; // 预解析域名

    public static synchronized AliHttpDnsService getInstance() {
       return HttpDnsServiceHolder.INSTANCE;
    }

    private AliHttpDnsService() {
        httpDnsService = HttpDns.getService(context, accountId);
        // Arrays.asList gives a fixed-size view, so the hosts are copied into a separate ArrayList
        // for the SDK.
        httpDnsService.setPreResolveHosts(new ArrayList<String>(Arrays.asList(PRE_RESOLVE_HOSTS)));
        httpDnsService.setLogEnabled(true);
    }

    /**
     * Goes straight to the SDK and skips the local cache that getIpByHost uses.
     */
    public String getIpByHostAsync(String hostName) {
        return httpDnsService.getIpByHostAsync(hostName);
    }

    public String getIpByHost(String hostName) {
        String ip = getCachedIp(hostName);

        if (StringUtils.isEmpty(ip)) {
            // At most three attempts; if every one comes back empty, that empty or null value is
            // returned and nothing is cached.
            for (int i = 0; i < 3; i++) {
                ip = httpDnsService.getIpByHost(hostName);
                if (StringUtils.isNotEmpty(ip)) {
                    saveCachedIp(hostName, ip);
                    break;
                }
            }
        }
        return ip;
    }

    // 缓存IP
    private String getCachedIp(String hostName) {
        return getCache(hostName);
    }

     // 保存IP
    private boolean saveCachedIp(String hostName, String ip) {
        // Stores through the inherited cache helper, with the host name as the key.
        putCache(hostName, ip);
        return true;
    }


    public void setExpiredIPEnabled(boolean enable) {
        httpDnsService.setExpiredIPEnabled(enable);
    }

    public void setDegradationFilter(DegradationFilter filter) {
        httpDnsService.setDegradationFilter(filter);
    }

    /**
     * The JVM initialises INSTANCE once, when getInstance first touches this class.
     */
    private static final class HttpDnsServiceHolder {
        public static final AliHttpDnsService INSTANCE = new AliHttpDnsService();
    }
}
