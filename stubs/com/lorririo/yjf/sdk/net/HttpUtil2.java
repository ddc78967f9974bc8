// Stand-in for the yjf offer wall SDK's HTTP client. The ad server can't be had here: every
// request goes unanswered (null).
package com.lorririo.yjf.sdk.net;

import android.content.Context;

public class HttpUtil2 {
    public static byte[] post(Context context, String url, String params) {
        return null;
    }
}
