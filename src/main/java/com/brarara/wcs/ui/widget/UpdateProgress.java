/*
 * A determinate horizontal progress bar that draws its progress as a whole percentage in white,
 * centred over the bar.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal download progress bar that writes the percentage over itself.
 */
public class UpdateProgress extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UpdateProgress(Context context) {
        this(context, null);
    }

    public UpdateProgress(Context context, AttributeSet attrs) {
        // Defaults to the platform's horizontal style so the bar is drawn as a strip rather than a
        // spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public UpdateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        paint.setColor(Color.WHITE);
        // Raw pixels, not scaled by screen density.
        paint.setTextSize(24);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The long multiply keeps progress * 100 from overflowing, and integer division truncates:
        // 333 of 1000 gives "33%". A max of 0 shows "0%" instead of dividing by zero.
        String text = (getMax() > 0 ? getProgress() * 100L / getMax() : 0) + "%";
        float x = getWidth() / 2f - paint.measureText(text) / 2f;
        // ascent is negative, so this shifts the baseline to centre the glyph box vertically on
        // the bar.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, x, y, paint);
    }
}
