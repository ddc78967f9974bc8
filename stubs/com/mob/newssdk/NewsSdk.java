// Stand-in for the Mob news SDK: keeps its settings; no news service is reachable here.
package com.mob.newssdk;

import android.content.Context;

public class NewsSdk {
    private static final NewsSdk INSTANCE = new NewsSdk();

    private NewsConfig config;
    private String userId;

    public static NewsSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, NewsConfig config, Object initListener) {
        this.config = config;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
