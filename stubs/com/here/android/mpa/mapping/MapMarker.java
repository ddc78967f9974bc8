// Stand-in for the HERE SDK's MapMarker: an image at a position, with a title and a description;
// the info bubble is only a shown/hidden state here.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

public class MapMarker extends MapObject {
    private GeoCoordinate coordinate;
    private Image icon;
    private String title;
    private String description;
    private boolean draggable;
    private boolean infoBubbleVisible;

    public MapMarker() {
    }

    public MapMarker(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon;
    }

    @Override
    public Type getType() {
        return Type.MARKER;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public MapMarker setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public Image getIcon() {
        return icon;
    }

    public MapMarker setIcon(Image icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MapMarker setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public MapMarker setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public MapMarker setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public void showInfoBubble() {
        infoBubbleVisible = true;
    }

    public void hideInfoBubble() {
        infoBubbleVisible = false;
    }

    public boolean isInfoBubbleVisible() {
        return infoBubbleVisible;
    }
}
