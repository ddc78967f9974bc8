package com.brarara.wcs.receiver.eventbus;

/**
 * Either "a new version is there" (update) or the free-task flag (isFree "0", "1", "2").
 */
public class UpDate {
    private boolean update;
    private String isFree = "";

    public UpDate(boolean update) {
        this.update = update;
    }

    public UpDate(String isFree) {
        this.isFree = isFree;
    }

    public boolean getUpdate() {
        return update;
    }

    public String getIsFree() {
        return isFree;
    }
}
