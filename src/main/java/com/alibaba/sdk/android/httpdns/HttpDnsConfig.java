/*
 * Holds fixed settings for the resolver service and the cache limits, plus an account id that is
 * set through a synchronized setter.
 */
package com.alibaba.sdk.android.httpdns;

/**
 * Web端接口相关配置。若 Web 端接口（服务端）有变动，需要修改此处
 */

class HttpDnsConfig {
    static final String SERVER_ADDRESS = "203.107.1.1:80";
    static final String LOG_TAG = "HttpDnsSDK";
    static final int CONNECT_TIMEOUT_MS = 15000;
    static final int DEFAULT_THREAD_COUNT = 1;

    static final int MAX_HOST_COUNT = 100;
    static final int REFRESH_INTERVAL_MS = 60000;
    /**
     * 172800000 ms is 48 hours; HostManager drops a stored entry only once it is older than this
     * and its TTL has ended.
     */
    static final int HOST_EXPIRE_MS = 172800000;
    static final int MAX_RETRY_COUNT = 3;

    static String accountId;

    static synchronized void setAccountId(String accountID) {
        accountId = accountID;
    }
}
