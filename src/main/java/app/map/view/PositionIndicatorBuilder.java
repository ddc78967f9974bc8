package app.map.view;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.PositionIndicator;

/**
 * Builds the own-position indicator of a map view: hidden at first, with the accuracy circle on
 * and the platform's location icon as marker.
 */
public class PositionIndicatorBuilder {

    private final Context context;
    private final HereMapView mapView;

    public PositionIndicatorBuilder(Context context, HereMapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    public static PositionIndicator build(PositionIndicatorBuilder builder) {
        PositionIndicator indicator = new PositionIndicator();
        indicator.setVisible(false);
        indicator.setAccuracyIndicatorVisible(true);
        if (builder.context != null) {
            Image marker = new Image();
            marker.setBitmap(BitmapFactory.decodeResource(builder.context.getResources(), android.R.drawable.ic_menu_mylocation));
            indicator.setMarker(marker);
        }
        return indicator;
    }

    public HereMapView getMapView() {
        return mapView;
    }
}
