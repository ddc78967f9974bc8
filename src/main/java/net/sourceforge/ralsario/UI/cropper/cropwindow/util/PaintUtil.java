/*
 * Builds the Paint objects the crop window draws with. The border and corner paints share one
 * stroke helper that turns a dp thickness into pixels using the given Context's display metrics,
 * so each call returns a new Paint sized for that screen. The guideline and background paints are
 * set up directly.
 */
package net.sourceforge.ralsario.UI.cropper.cropwindow.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * The paints of the crop window: a white border, white corner marks, thin rule-of-thirds lines and
 * a dark veil outside the window. Thicknesses are in dp.
 */
public class PaintUtil {

    private static final float CORNER_THICKNESS_DP = 5;
    private static final float LINE_THICKNESS_DP = 3;
    /**
     * Unlike the two dp constants above, this is used as a raw pixel width, because
     * newGuidelinePaint passes it to setStrokeWidth unconverted.
     */
    private static final float GUIDELINE_THICKNESS_PX = 1;

    public static Paint newBorderPaint(Context context) {
        return newStrokePaint(context, LINE_THICKNESS_DP, Color.parseColor("#AAFFFFFF"));
    }

    public static Paint newGuidelinePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#AAFFFFFF"));
        paint.setStrokeWidth(GUIDELINE_THICKNESS_PX);
        return paint;
    }

    public static Paint newBackgroundPaint(Context context) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#B0000000"));
        return paint;
    }

    public static Paint newCornerPaint(Context context) {
        return newStrokePaint(context, CORNER_THICKNESS_DP, Color.WHITE);
    }

    /**
     * Returns the dp constant itself, not the converted stroke width; on a 2.0 density screen this
     * is 5 while the corner stroke is 10 px.
     */
    public static float getCornerThickness() {
        return CORNER_THICKNESS_DP;
    }

    public static float getLineThickness() {
        return LINE_THICKNESS_DP;
    }

    /**
     * applyDimension multiplies thicknessDp by the display density, so 3 dp becomes 6 px at
     * density 2.0. STROKE makes shapes draw as outlines rather than fills.
     */
    private static Paint newStrokePaint(Context context, float thicknessDp, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thicknessDp,
                context.getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        return paint;
    }
}
