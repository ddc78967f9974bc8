// Stand-in for the one-click sign-in SDK's request manager: there is no carrier gateway to ask
// here, so every request reports a network failure.
package com.mobile.auth.net;

import android.content.Context;

public class AuthRequestManager {
    private static final AuthRequestManager INSTANCE = new AuthRequestManager();

    public static AuthRequestManager getInstance() {
        return INSTANCE;
    }

    public void request(Context context, int type, String key, RequestCallback callback) {
        callback.onResult(0, "one-click sign-in gateway not reachable");
    }
}
