// Stand-in for the one-click sign-in SDK's token callback (results are TokenRet JSON).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
