// Stand-in for the Aliyun httpdns service.
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {
    String getIpByHost(String hostName);

    String getIpByHostAsync(String hostName);

    void setPreResolveHosts(ArrayList<String> hostNames);

    void setExpiredIPEnabled(boolean enable);

    void setDegradationFilter(DegradationFilter filter);

    void setLogEnabled(boolean enable);
}
