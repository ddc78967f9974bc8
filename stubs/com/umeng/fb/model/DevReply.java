// Stand-in for Umeng feedback's developer reply (only the feedback service could send one).
package com.umeng.fb.model;

public class DevReply extends Reply {
    private final String userName;

    DevReply(String content, String appKey, String userId, String feedbackId, String userName) {
        super(content);
        this.userName = userName;
    }
}
