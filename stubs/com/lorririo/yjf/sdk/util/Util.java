// Stand-in for the yjf offer wall SDK's response parsing.
package com.lorririo.yjf.sdk.util;

import org.json.JSONObject;

public class Util {
    public static JSONObject Bytes2Json(byte[] bytes) throws Exception {
        return new JSONObject(new String(bytes, "UTF-8"));
    }
}
