/*
 * An immutable record of one edited item, identified by seq, with either an int value or a string
 * value plus a comment.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * An edited profile item: an option index, or -1 with the value as text (dates).
 */
public class InputInfoEvent {
    private int seq;
    /**
     * The string constructor leaves this at -1, so getIntValue() == -1 tells a reader to use
     * strValue; the int constructor leaves strValue null.
     */
    private int intValue = -1;
    private String strValue;
    private String strComment;

    public InputInfoEvent(int seq, int intValue, String strComment) {
        this.seq = seq;
        this.intValue = intValue;
        this.strComment = strComment;
    }

    public InputInfoEvent(int seq, String strValue, String strComment) {
        this.seq = seq;
        this.strValue = strValue;
        this.strComment = strComment;
    }

    public int getSeq() {
        return seq;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getStrValue() {
        return strValue;
    }

    public String getStrComment() {
        return strComment;
    }
}
