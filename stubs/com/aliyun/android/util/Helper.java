// Stand-in for the old Aliyun OSS SDK's string helper.
package com.aliyun.android.util;

public class Helper {
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
