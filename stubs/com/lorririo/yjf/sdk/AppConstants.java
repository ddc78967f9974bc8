// Stand-in for the yjf offer wall SDK's shared settings and tip texts.
package com.lorririo.yjf.sdk;

import com.lorririo.yjf.sdk.widget.WallInfo;

public class AppConstants {
    public static int DOWNLOAD_TYPE = 0;
    public static int IS_DOWNLOAD = 0;
    public static WallInfo currentWallInfo;
    public static final String LOAD_ERROR_TIP = "加载失败，请稍后重试";
    public static final String TIMEOUT_TIP = "网络超时，请稍后重试";
    public static final String networkError = "请检查您的网络！";
}
