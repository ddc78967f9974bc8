// Stand-in for the HERE SDK's PositionIndicator: the own-position marker of a map, shown or hidden.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

public class PositionIndicator {
    private boolean visible;
    private boolean accuracyIndicatorVisible;
    private Image marker;

    public boolean isVisible() {
        return visible;
    }

    public PositionIndicator setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isAccuracyIndicatorVisible() {
        return accuracyIndicatorVisible;
    }

    public PositionIndicator setAccuracyIndicatorVisible(boolean visible) {
        accuracyIndicatorVisible = visible;
        return this;
    }

    public Image getMarker() {
        return marker;
    }

    public PositionIndicator setMarker(Image marker) {
        this.marker = marker;
        return this;
    }
}
