package app.map.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The view group a map widget draws in; it keeps the context and the settings helper for it.
 */
public abstract class BaseMapView2 extends ViewGroup {

    protected Context context;
    protected PositioningHelper positioningHelper;

    public BaseMapView2(Context context) {
        super(context);
        this.context = context;
        // The widget's onDraw updates the viewport, so drawing must not be skipped.
        setWillNotDraw(false);
    }
}
