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

import androidx.annotation.Nullable;

import net.sourceforge.ralsario.R;

/**
 * Circular ring filled clockwise from the top by an animation from 0 to 360 degrees.
 */
public class ProgressBarView extends View {


    private Paint backgroundPaint; // background arc Paint.

    private Paint progressPaint; // progress arc Paint.

    private Paint textPaint; // text Paint.

    /**
     * Sweep angle in degrees, from 0 to 360.
     */
    private float progress; // progress

    private long duration = 10; // progress animation duration

    private int strokeWidth = 25; // stroke width

    private int textSize = 20; // text size

    /**
     * Created once in initPaints and reused by every start().
     */
    public ValueAnimator animator;


    public ProgressBarView(Context context) {
        super(context);

        initPaints(); // initialize Paints
    }

    public ProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints(); // initialize Paints
    }

    public ProgressBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(); // initialize Paints
    }

    /**
     * Draws background arc.
     *
     * @param canvas canvas
     */
    private void drawBackgroundArc(Canvas canvas) {

        // create rectangle to draw a circle.
        RectF rectF = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth,
                getHeight() - strokeWidth);

        // draw background arc.
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
    }

    /**
     * Draws progress arc.
     *
     * @param canvas canvas
     */
    private void drawProgressArc(Canvas canvas, float process) {


        // create rectangle to draw a circle.
        RectF rectF = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth,
                getHeight() - strokeWidth);

        // Android measures arc angles clockwise from 3 o'clock, so a start angle of 270 is 12
        // o'clock. The rect is inset by strokeWidth so the stroke is not clipped at the view's
        // edges.
        canvas.drawArc(rectF, 270, process, false, progressPaint);
    }

    /**
     * Initializes Paints.
     */
    private void initPaints() {

        // initialize background arc Paint.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.back));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        // Round caps give the growing arc rounded ends.
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);

        // initialize progress arc Paint.
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.inner));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);

        // initialize text Paint.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.back));
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(spToPx(textSize));


        // animator object will be animated from 0 to 360.
        animator = ValueAnimator.ofFloat(0, 360);
    }

    /**
     * ValueAnimator update handler:
     * recalculates progress and invalidate view.
     *
     * @param animation animation
     */
    private void onProgressUpdate(ValueAnimator animation) {

        // recalculate progress value.
        progress = (float) animation.getAnimatedValue();

        // invalidate view.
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
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }

    private int getTextHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full line height from ascent to descent, rounded up.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * draw progress text
     */
    private void drawLabel(Canvas canvas) {



        //initiate progress values
        int progressValue = (int) (progress / 360 * 100);

        // label's width.
        int labelWidth = measureLabel(progressValue);

        // label's height.
        int labelHeight = getTextHeight();

        // label's x coordinates to center.
        int textX = getWidth() / 2 - labelWidth / 2;

        // label's y coordinates to center.
        int textY = getHeight() / 2 + labelHeight / 4;

        // 180 degrees gives 50. The value is truncated, so 100 and the finished text appear only
        // at exactly 360.
        if (progressValue < 100) {

            canvas.drawText(progressValue + "%", textX, textY, textPaint);

        } else {

            canvas.drawText(getResources().getString(R.string.finished), textX, textY, textPaint);
        }
    }

    /**
     * measure label.
     *
     * @param progress value of progress.
     * @return measured length.
     */
    private int measureLabel(int progress) {

        // initialize string.
        String strFinished = getResources().getString(R.string.finished);
        String strDefault = getResources().getString(R.string.defaultText);
        String strDefault2 = getResources().getString(R.string.defaultText2);

        int measureLength = 0;

        // Width is measured from a fixed string for each range rather than the live text, so the
        // label's x position stays steady while the digits change.
        if (progress == 0) { // if progress is equal to zero.

            // use strDefault string to measure.
            measureLength = (int) textPaint.measureText(strDefault, 0, strDefault.length());

        } else if (progress > 0 && progress < 100) { // if progress is in range of 1 to 99.

            // use strDefault2 string.
            measureLength = (int) textPaint.measureText(strDefault2, 0, strDefault2.length());

        } else { // if progress is not in range of 0 to 99.

            // use strFinished string.
            measureLength = (int) textPaint.measureText(strFinished, 0, strFinished.length());
        }

        return measureLength;
    }

    /**
     * Pauses the animation
     */
    public void end() {
        // Pausing, not cancelling, leaves the ring at its current angle.
        animator.pause();
    }

    /**
     * draw view.
     *
     * @param canvas canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background arc
        drawBackgroundArc(canvas);

        // draw progress arc
        drawProgressArc(canvas, progress);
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
     * Sets stroke width.
     *
     * @param strokeWidth stroke width
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Sets text size.
     *
     * @param textSize text size
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Starts animation.
     */
    public void start(long length) {

        // The length is in milliseconds and replaces the animator's duration on each call. Each
        // call restarts the sweep from 0.
        animator.setDuration(length);


        // initialize onUpdateListener.
        animator.addUpdateListener(this::onProgressUpdate);



        // start animation.
        animator.start();
    }

}
