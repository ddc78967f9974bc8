/*
 * Event holding a single message string, which stays null until setMsg is called.
 */
package com.valbetia.mundo.eventbus;

/**
 * 离线地图数据更新失败
 */
public class DownloadOfflineDataFailureEvent {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
