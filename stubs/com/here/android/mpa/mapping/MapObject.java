// Stand-in for the HERE SDK's MapObject: something put on a Map; it stays listed in
// Map.getMapObjects() until removed.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapObject extends ViewObject {
    public enum Type {UNKNOWN, MARKER, CONTAINER, ROUTE, POLYLINE, POLYGON, CIRCLE}

    private boolean visible = true;
    private int zIndex;

    public abstract Type getType();

    public boolean isVisible() {
        return visible;
    }

    public MapObject setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public int getZIndex() {
        return zIndex;
    }

    public MapObject setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
