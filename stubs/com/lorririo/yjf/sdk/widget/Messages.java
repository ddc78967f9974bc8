// Stand-in for the yjf offer wall SDK's message texts.
package com.lorririo.yjf.sdk.widget;

public class Messages {
    public static final String loadFailed = "加载失败";
}
