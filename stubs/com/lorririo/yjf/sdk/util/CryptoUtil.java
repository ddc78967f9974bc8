// Stand-in for the yjf offer wall SDK's request sealing. The ad server's key can't be had:
// requests are only Base64-encoded and carry no signature.
package com.lorririo.yjf.sdk.util;

import android.util.Base64;

public class CryptoUtil {
    public static String encrypt(String s) throws Exception {
        return Base64.encodeToString(s.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String getSignature() {
        return "";
    }
}
