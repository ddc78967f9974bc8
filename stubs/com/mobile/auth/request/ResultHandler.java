// Stand-in for the one-click sign-in SDK's result handler of one auth request: it keeps the
// outcome it is told of (the SDK's callers read it back) and logs failures.
package com.mobile.auth.request;

import com.mobile.auth.monitor.SdkLogger;
import com.mobile.auth.task.TaskConfig;

public class ResultHandler {
    private TaskConfig config;
    private boolean success;
    private String message;
    private String data;

    public void setConfig(TaskConfig config) {
        this.config = config;
    }

    public void onSuccess(String msg, String data) {
        this.success = true;
        this.message = msg;
        this.data = data;
    }

    public void onFailure(String msg, String data) {
        this.success = false;
        this.message = msg;
        this.data = data;
        SdkLogger.logError(msg);
    }

    public void onError(String msg) {
        this.success = false;
        this.message = msg;
        SdkLogger.logError(msg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
