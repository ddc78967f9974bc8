/*
 * A mutable event payload carrying a message string and an integer duration, where the
 * one-argument constructor sets the duration to -1.
 */
package com.brarara.base.eventbus;

public class MessageEvent {

    private int duration;
    private String msg;

    public MessageEvent(String msg) {
        this(-1, msg);
    }

    public MessageEvent(int duration, String msg) {
        this.duration = duration;
        this.msg = msg;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
