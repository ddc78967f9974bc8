// Stand-in for the old WeChat SDK's IWXAPI (the part the code calls), handed on to the served
// opensdk.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
