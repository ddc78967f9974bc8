// Stand-in for the one-click sign-in SDK's request callback: status 1 with a response body, or
// another status with an error text.
package com.mobile.auth.net;

public interface RequestCallback {
    void onResult(int status, String body);
}
