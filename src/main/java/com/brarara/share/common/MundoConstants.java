package com.brarara.share.common;

/**
 * 项目常量类。
 */
public class MundoConstants {

    // 跳转到分享页面的参数，传递一个json字符串
    public static final String SHARE_PARAMS = "shareParams";
}
