package app.map.view;

import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;

/**
 * The compass shown in a corner of the map widget; a tap on it turns the map back north-up by
 * recentering it without rotation.
 */
public class CompassController {

    public final ImageView view;
    private final Point offset;
    private MapWidget mapWidget;

    public CompassController(Context context) {
        view = new ImageView(context);
        view.setImageResource(android.R.drawable.ic_menu_compass);
        int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
        offset = new Point(-margin, -margin);
        view.setOnClickListener(v -> {
            if (mapWidget != null && mapWidget.getMapInstance() != null) {
                mapWidget.getMapInstance().setCenter(mapWidget.getCenter(), com.here.android.mpa.mapping.Map.Animation.NONE);
            }
        });
    }

    public void setMapWidget(MapWidget widget) {
        this.mapWidget = widget;
    }

    public Point getOffset() {
        return offset;
    }
}
