/*
 * Message carrier with a mutable text and duration; the one-argument constructor stores -1 as the
 * duration when none is given.
 */
package com.brarara.core.eventbus;

/**
 * eventbus 事件
 */
public class MessageEvent {
    private String msg;
    private int duration;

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

    public String getMsg() {
        return msg;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
