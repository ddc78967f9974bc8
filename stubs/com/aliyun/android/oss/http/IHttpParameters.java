// Stand-in for the old Aliyun OSS SDK's query parameter names (none used by the tasks here).
package com.aliyun.android.oss.http;

public interface IHttpParameters {
}
