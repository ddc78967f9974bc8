// Stand-in for the old Aliyun OSS SDK's exception: a failed request, with the service's error
// when it sent one.
package com.aliyun.android.oss;

import com.aliyun.android.oss.model.HttpResponseError;

public class OSSException extends Exception {
    private final HttpResponseError error;

    public OSSException(Throwable cause) {
        super(cause);
        this.error = null;
    }

    public OSSException(HttpResponseError error) {
        super(error == null ? null : error.getCode() + ": " + error.getMessage());
        this.error = error;
    }

    public HttpResponseError getError() {
        return error;
    }
}
