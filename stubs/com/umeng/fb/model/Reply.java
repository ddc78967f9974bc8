// Stand-in for Umeng feedback's reply: its text and time.
package com.umeng.fb.model;

import java.util.Date;

public class Reply {
    private final String content;
    private final long datetime;

    Reply(String content) {
        this.content = content;
        this.datetime = System.currentTimeMillis();
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return new Date(datetime);
    }
}
