/*
 * Draws a horizontal dashed line across its width, with a stroke as thick as the view is tall.
 * onSizeChanged records the size, sets the stroke width and requests a redraw. onDraw then draws
 * short segments along the top edge.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brarara.wcs.R;

public class DotView extends View {
    private Paint paint;
    private int width;
    private int height;
    private int dotSpacing;

    public DotView(Context context) {
        super(context);
        initPaint(context);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    /**
     * Anti-aliased stroke paint with the setting_copyright_night color. The spacing is fixed at
     * 10.
     */
    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.setting_copyright_night));
        float density = context.getResources().getDisplayMetrics().density;
        dotSpacing = 10;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (width > 5) {
            int startX = 0;
            // 先画一段，空一段再画，每段起点向右偏移5个px
            while (startX < width) {
                // With dotSpacing 10, segments cover 5–10, 25–30, 45–50 and so on, one 5 px dash
                // every 20 px. Nothing is drawn while the width is 5 or less.
                canvas.drawLine(startX + 5, 0, startX + dotSpacing, 0, paint);
                startX += 2 * dotSpacing;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        paint.setStrokeWidth(h);
        postInvalidate();
    }

}
