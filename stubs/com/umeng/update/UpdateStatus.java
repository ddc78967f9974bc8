// Stand-in for Umeng auto-update's status codes.
package com.umeng.update;

public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
}
