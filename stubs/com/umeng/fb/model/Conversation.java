// Stand-in for Umeng feedback's conversation: the user's replies, kept on the device. With no
// feedback service here, a sync sends nothing, so its listener hears of no sent reply and of no
// developer reply.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    private final SharedPreferences prefs;
    private final List<Reply> replies;

    public Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
        List<Reply> saved = new Gson().fromJson(prefs.getString("replies", "[]"),
                new TypeToken<List<Reply>>() {}.getType());
        replies = saved == null ? new ArrayList<Reply>() : saved;
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content));
        prefs.edit().putString("replies", new Gson().toJson(replies)).apply();
    }

    public void sync(SyncListener listener) {
        listener.onSendUserReply(Collections.<Reply>emptyList());
        listener.onReceiveDevReply(Collections.<DevReply>emptyList());
    }

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }
}
