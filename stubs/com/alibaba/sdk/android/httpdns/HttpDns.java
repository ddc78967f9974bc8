// Stand-in for the Aliyun httpdns entry point: the httpdns servers can't be reached here, so
// hosts are resolved with the platform resolver, and the answers are kept in the HostManager
// cache for a minute.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDns {
    private static final long TTL_SECONDS = 60;
    private static Service service;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            HttpDnsConfig.setAccountId(accountId);
            PersistenceStorage.getInstance().initialize(context.getApplicationContext());
            service = new Service();
        }
        return service;
    }

    private static class Service implements HttpDnsService {
        private final ExecutorService executor = Executors.newFixedThreadPool(HttpDnsConfig.DEFAULT_THREAD_COUNT);
        private volatile boolean expiredIpEnabled;
        private volatile DegradationFilter filter;

        @Override
        public String getIpByHost(String hostName) {
            if (degraded(hostName)) {
                return null;
            }
            HostObject cached = HostManager.getInstance().getHostObject(hostName);
            if (cached != null && cached.getIp() != null && !cached.isExpired()) {
                return cached.getIp();
            }
            return resolve(hostName);
        }

        @Override
        public String getIpByHostAsync(final String hostName) {
            if (degraded(hostName)) {
                return null;
            }
            HostObject cached = HostManager.getInstance().getHostObject(hostName);
            if (cached == null || cached.isExpired()) {
                executor.execute(() -> resolve(hostName));
            }
            if (cached == null || (cached.isExpired() && !expiredIpEnabled)) {
                return null;
            }
            return cached.getIp();
        }

        @Override
        public void setPreResolveHosts(ArrayList<String> hostNames) {
            for (final String hostName : hostNames) {
                executor.execute(() -> resolve(hostName));
            }
        }

        @Override
        public void setExpiredIPEnabled(boolean enable) {
            expiredIpEnabled = enable;
        }

        @Override
        public void setDegradationFilter(DegradationFilter filter) {
            this.filter = filter;
        }

        @Override
        public void setLogEnabled(boolean enable) {
            HttpDnsLog.setEnabled(enable);
        }

        private boolean degraded(String hostName) {
            DegradationFilter f = filter;
            return f != null && f.shouldDegradeHttpDNS(hostName);
        }

        /** Looks the host up with the platform resolver; null when it can't be resolved. */
        private String resolve(String hostName) {
            try {
                String ip = InetAddress.getByName(hostName).getHostAddress();
                JSONObject answer = new JSONObject().put("host", hostName)
                        .put("ips", new JSONArray().put(ip)).put("ttl", TTL_SECONDS);
                HostManager.getInstance().putHostObject(hostName, new HostObject(answer.toString()));
                return ip;
            } catch (Exception e) {
                HttpDnsLog.a(e);
                return null;
            }
        }
    }
}
