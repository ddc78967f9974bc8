/*
 * Holds either a toast message or a map-initialization flag. Each constructor sets one field and
 * leaves the other at its default, an empty string or false.
 */
package com.brarara.service.task.event;

public class EventToast {
    private String toast = "";

    private boolean needInitBaiduMap = false;

    public String getToast() {
        return toast;
    }

    public boolean isNeedInitBaiduMap() {
        return needInitBaiduMap;
    }

    public void setNeedInitBaiduMap(boolean needInitBaiduMap) {
        this.needInitBaiduMap = needInitBaiduMap;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public EventToast(String toast) {
        this.toast = toast;
    }

    public EventToast(boolean needInitBaiduMap) {
        this.needInitBaiduMap = needInitBaiduMap;
    }

}
