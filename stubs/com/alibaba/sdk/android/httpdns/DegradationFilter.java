// Stand-in for the Aliyun httpdns filter: true sends the host to the system resolver instead.
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
