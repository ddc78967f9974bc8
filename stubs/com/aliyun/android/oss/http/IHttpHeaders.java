// Stand-in for the old Aliyun OSS SDK's header names.
package com.aliyun.android.oss.http;

public interface IHttpHeaders {
    String AUTHORIZATION = "Authorization";
    String CONTENT_TYPE = "Content-Type";
    String DATE = "Date";
    String ETAG = "ETag";
}
