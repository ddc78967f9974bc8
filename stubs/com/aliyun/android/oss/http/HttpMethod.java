// Stand-in for the old Aliyun OSS SDK's request methods.
package com.aliyun.android.oss.http;

public enum HttpMethod {
    GET, PUT, POST, DELETE, HEAD
}
