/*
 * Draws one circle per adapter page: filled for the current page, outlined for the rest, with a 3
 * dp radius. setViewPager registers this view as the pager's page listener and reads the current
 * page; onPageSelected then updates currentPage and redraws. The page count is read from the
 * adapter on each measure and draw. notifyDataSetChanged must be called after the count changes so
 * the width is measured again.
 */
package com.brarara.wcs.ui.widget.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.brarara.common.draw.DensityUtils;

/**
 * One circle per page of the ViewPager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels, from 3 dp.
     */
    private final float radius;
    private ViewPager viewPager;
    /**
     * Page whose circle is filled; a value outside 0 to count-1 fills no circle.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtils.dipTopx(context, 3);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dipTopx(context, 1));
        strokePaint.setColor(Color.LTGRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from any earlier pager so the indicator does not follow two pagers.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // viewPager must not be null; it is dereferenced here.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /**
     * Returns 0 without a pager or adapter, so measuring and drawing before setViewPager give an
     * empty indicator.
     */
    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // count diameters plus count-1 gaps of one diameter, plus 1 pixel; 3 pages with radius 6
        // give 36 + 24 + 1 = 61 before padding. This matches onDraw's centre spacing of 4 radii.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize lets an exact size, or a smaller at-most size, from the parent override the
        // desired one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Circles are 4 radii apart and centred in the view.
        float spacing = radius * 4;
        // Centre of the first circle, so the row sits centred; width 61, 3 pages and radius 6 give
        // spacing 24 and left = (61 - 48) / 2 = 6.5.
        float left = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            } else {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
    }

    /**
     * Scroll progress is ignored; the filled circle moves only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
