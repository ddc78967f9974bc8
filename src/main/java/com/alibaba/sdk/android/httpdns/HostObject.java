/*
 * Holds one resolution result: the host, the first address from the "ips" array, the TTL and the
 * second at which the object was built. The JSON constructor records that second, and isExpired
 * compares query time plus TTL against the current second. It is Serializable so HostManager can
 * write it to storage and read it back.
 */
package com.alibaba.sdk.android.httpdns;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 域名信息封装，包括 hostName 和 IP 的映射关系，以及 ttl
 */

class HostObject implements Serializable {

    private String hostName;
    private String ip;
    private long ttl;
    private long queryTime;

    /**
     * Parse failures are logged, not thrown. A missing or empty "ips" array leaves ip null; a
     * missing "host" or "ttl" stops parsing there, so later fields keep their defaults, for
     * example queryTime stays 0.
     */
    HostObject(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            hostName = jsonObject.getString("host");
            try {
                JSONArray ipsArray = jsonObject.getJSONArray("ips");
                ip = ipsArray.getString(0);
            } catch (Exception e) {
                ip = null;
            }
            ttl = jsonObject.getLong("ttl");
            queryTime = System.currentTimeMillis() / 1000;

        } catch (Exception e) {
            HttpDnsLog.a(e);
        }
    }

    void setHostName(String hostName) {
        this.hostName = hostName;
    }

    void setIp(String ip) {
        this.ip = ip;
    }

    void setTtl(long ttl) {
        this.ttl = ttl;
    }

    void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    String getHostName() {
        return this.hostName;
    }

    String getIp() {
        return this.ip;
    }

    long getTtl() {
        return this.ttl;
    }

    long getQueryTime() {
        return this.queryTime;
    }

    @Override
    public String toString() {
        return "host: " + hostName + " ip: " + ip + " ttl: " + ttl;
    }

    /**
     * Example: query time 1000 and TTL 60 make the entry expired once the current second passes
     * 1060.
     */
    boolean isExpired() {
        return (getQueryTime() + getTtl() < System.currentTimeMillis() / 1000);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null && obj instanceof HostObject) {
            HostObject compared = (HostObject) obj;

            // All four fields must match, including query time, so two results for the same host
            // built in different seconds are not equal.
            result = (this.hostName.equals(compared.hostName)
                    && this.ip.equals(compared.ip)
                    && this.ttl == compared.ttl
                    && this.queryTime == compared.queryTime);
        }

        return result;
    }
}
