/*
 * Describes one map marker: its position, title, snippet, whether its info window opens on render,
 * and arbitrary JSON extra data that GoogleMapView reads and passes to marker-click listeners.
 */
package com.brarara.android.location.entity;

import com.google.gson.JsonObject;

public class OverlayEntity {
    private double latitude;
    private double longitude;
    private String title;
    private String snippet;
    private boolean infoWindowVisible;
    /**
     * Null until set; GoogleMapView's multi-marker render reads "tasks" and "maxReward" from it,
     * so that path needs it set.
     */
    private JsonObject extraData;

    public JsonObject getExtraData() {
        return extraData;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setExtraData(JsonObject extraData) {
        this.extraData = extraData;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * setShowInfoWindow and showInfoWindow are the setter and getter for infoWindowVisible.
     */
    public void setShowInfoWindow(boolean show) {
        infoWindowVisible = show;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean showInfoWindow() {
        return infoWindowVisible;
    }
}
