// Stand-in for the old Aliyun OSS SDK's error answer: code, message, request and host ids.
package com.aliyun.android.oss.model;

public class HttpResponseError {
    private String code;
    private String message;
    private String requestId;
    private String hostId;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getHostId() { return hostId; }
    public void setHostId(String hostId) { this.hostId = hostId; }
}
