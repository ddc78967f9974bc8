// Stand-in for Umeng feedback: no feedback service is reachable here, so the user's info and
// replies are only kept on the device and nothing is sent or received.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return new Conversation(prefs);
    }

    public UserInfo getUserInfo() {
        String json = prefs.getString("user_info", null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public void setUserInfo(UserInfo info) {
        prefs.edit().putString("user_info", new Gson().toJson(info))
                .putLong("user_info_updated", System.currentTimeMillis()).apply();
    }

    public long getUserInfoLastUpdateAt() {
        return prefs.getLong("user_info_updated", 0);
    }
}
