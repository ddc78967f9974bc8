/*
 * Draws a filled rectangle and a rectangular outline over the panel's whole measured area, then
 * lets the children draw above them. Both paints start as opaque white, and either can be replaced
 * through its setter.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout
{
    private Paint innerPaint, borderPaint ;

    public TransparentPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initPaints();
    }

    public TransparentPanel(Context context)
    {
        super(context);
        initPaints();
    }


    /**
     * Called from each constructor, so both paints exist before the first draw; the border is a
     * 2-pixel anti-aliased stroke.
     */
    private void initPaints()
    {
        innerPaint = new Paint();
        innerPaint.setARGB(255, 255, 255, 255);
        innerPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setInnerPaint(Paint innerPaint) {
        this.innerPaint = innerPaint;
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        RectF drawRect = new RectF();
        drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Radii of 0 give square corners; the fill goes first so the stroke sits on top of it.
        canvas.drawRoundRect(drawRect, 0,0, innerPaint);
        canvas.drawRoundRect(drawRect, 0,0, borderPaint);

        super.dispatchDraw(canvas);
    }

}
