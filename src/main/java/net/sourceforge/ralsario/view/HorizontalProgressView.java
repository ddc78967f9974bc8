package net.sourceforge.ralsario.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import net.sourceforge.ralsario.R;

/**
 * Rounded horizontal bar that fills from left to right once start() is called, with a label
 * centered over it.
 */
public class HorizontalProgressView extends View {

    private Paint backgroundPaint; // background line Paint.

    private Paint progressPaint; // progress line Paint.

    private Paint textPaint; // text Paint.

    private int viewWidth; // view width

    private int viewHeight; // view height

    private int radius; // view radius

    /**
     * Right edge of the filled bar in pixels, not a fraction. It runs from 0 up to viewWidth -
     * padding - strokeWidth.
     */
    private float progress; // progress

    private int padding = 5; // view padding

    private long duration = 3500; // progress animation duration

    private int strokeWidth = 8; // stroke width

    private int textSize = 15; // text size


    public HorizontalProgressView(Context context) {
        super(context);

        initPaints(); // initialize Paints
    }

    public HorizontalProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints(); // initialize Paints
    }

    public HorizontalProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(); // initialize Paints
    }

    /**
     * Returns default view height.
     *
     * @return default view height.
     */
    private int getDefaultHeight() {
        // 20dp in pixels, rounded to the nearest value: density 1.5 gives 30.5, which becomes 30.
        return (int) (20 * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws background.
     *
     * @param canvas canvas
     */
    private void drawBackground(Canvas canvas) {

        // create rectangle to draw a rounded line.
        RectF rectF = new RectF(padding, padding, viewWidth - padding, viewHeight - padding);

        // draw background rounded line.
        canvas.drawRoundRect(rectF, radius, radius, backgroundPaint);
    }

    /**
     * Draws progress.
     *
     * @param canvas canvas
     */
    private void drawProgress(Canvas canvas) {

        // Nothing is drawn until the animation moves off zero. progress is used directly as the
        // fill's right edge, and the fill sits inset by padding + strokeWidth.
        if (progress != 0) {

            // create rectangle to draw a rounded line.
            RectF rectF = new RectF(padding + strokeWidth, padding + strokeWidth, progress,
                    viewHeight - padding - strokeWidth);

            // draw progress rounded line.
            canvas.drawRoundRect(rectF, radius, radius, progressPaint);
        }
    }

    /**
     * Initializes Paints.
     */
    private void initPaints() {

        // initialize background line Paint.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.back));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // Stroke width and text size are copied into the paints here, at construction time.
        backgroundPaint.setStrokeWidth(strokeWidth);

        // initialize progress line Paint.
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.inner));
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);

        // initialize text Paint.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.back));
        textPaint.setTextSize(spToPx(textSize));

    }

    /**
     * ValueAnimator update handler:
     * recalculates progress and invalidate view
     *
     * @param animation animation
     */
    private void onProgressUpdate(ValueAnimator animation) {

        // recalculate progress value
        progress = (float) animation.getAnimatedValue();

        // invalidate view
        invalidate();
    }

    /**
     * Converts sp to px value.
     *
     * @param sp sp value.
     * @return px value.
     */
    private int spToPx(int sp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // SP units scale with the user's font size setting, and the result is truncated: 15sp at a
        // scale of 3.0 gives 45px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }

    /**
     * draw progress text
     */
    private void drawLabel(Canvas canvas) {

        // initialize strings
        String strFinished = getResources().getString(R.string.finished);
        String strDefault = getResources().getString(R.string.defaultText);



        // calculate percentage
        int percentage = (int) ((progress / (viewWidth - padding - strokeWidth)) * 100);

        // get text metrics
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        //calculate text width
        int textWidth = (int) textPaint.measureText(strFinished, 0, strDefault.length());

        // calculate text height
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);



        /* calculate text x and y coordinates
           to place text in center of view */
        int textX = getWidth() / 2 - textWidth / 2;
        // Adding a quarter of the text height lowers the baseline so the glyphs look vertically
        // centered.
        int textY = getHeight() / 2 + textHeight / 4;

        // percentage is progress divided by the animator's end value. With width 500, padding 5
        // and stroke 8, the end is 487, so progress 243.5 gives 50. Only the final value reaches
        // 100 and shows the finished text.
        if (percentage < 100) {

            canvas.drawText(percentage + "%", textX, textY, textPaint);

        } else {

            canvas.drawText(strFinished, textX, textY, textPaint);
        }
    }

    /**
     * draw view
     *
     * @param canvas canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background line
        drawBackground(canvas);

        // draw progress line
        drawProgress(canvas);

        // draw progress text
        drawLabel(canvas);
    }

    /**
     * measure view
     *
     * @param widthMeasureSpec  width
     * @param heightMeasureSpec height
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get measure specs
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // width
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // fill parent
            viewWidth = widthSize;
        } else {
            // An UNSPECIFIED width collapses the bar to zero width.
            viewWidth = 0;
        }

        // height
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // default height
            viewHeight = getDefaultHeight();
        } else {
            // Only an EXACTLY height is used as given. AT_MOST and UNSPECIFIED both take the 20dp
            // default, ignoring the parent's limit.
            viewHeight = heightSize;
        }

        // radius
        radius = viewHeight / 2;

        // radius is half the height so the bar's ends are semicircles. This call replaces the size
        // super.onMeasure set.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Sets progress animation duration.
     *
     * @param duration duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Sets padding.
     *
     * @param padding padding
     */
    public void setPadding(int padding) {
        // This changes only the inset used for drawing, not the View's own padding.
        this.padding = padding;
    }

    /**
     * Sets stroke width
     *
     * @param strokeWidth stroke width
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }


    /**
     * Sets text size
     *
     * @param textSize text size
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(spToPx(textSize));
        invalidate();
    }

    /**
     * Starts animation.
     */
    public void start() {

        // it will be animated from 0 to viewSize
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, viewWidth - padding - strokeWidth);
        // The end value is taken from viewWidth when start() runs, so a call made before
        // measurement animates to a negative width.
        valueAnimator.setDuration(duration);

        // decelerate animation
        valueAnimator.setInterpolator(new DecelerateInterpolator());

        // initialize onUpdateListener
        valueAnimator.addUpdateListener(this::onProgressUpdate);

        // start animation
        valueAnimator.start();
    }
}
