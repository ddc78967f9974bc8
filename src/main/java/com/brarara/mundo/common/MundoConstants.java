package com.brarara.mundo.common;

/**
 * File names and request codes shared across the mundo module.
 */
public class MundoConstants {

    public static final String platformName = "android";

    public static final String staticDirName = "static";
    public static final String staticZipFileName = "static.zip";

    public static final String kayleZipFileName = "kayle.zip";

    public static final String offlineDirName = "offline";
    public static final String offlineJsonFileName = "offline.json";
    public static final int REQUEST_CODE_1000 = 1000;
    /**
     * CodeController launches its scan screen with this code and checks it on return.
     */
    public static final int REQUEST_CODE_SCAN_QRCODE = 1001; // 扫一扫二维码
    public static final int REQUEST_CODE_1003 = 1003;
}
