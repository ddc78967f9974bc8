// Stand-in for ShareSDK's Facebook platform (see Platform).
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook(Context context) {
        super(context, NAME, "com.facebook.katana");
    }
}
