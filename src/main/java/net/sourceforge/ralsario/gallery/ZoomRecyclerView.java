/*
 * Lets a RecyclerView be pinch-zoomed by scaling its drawing rather than its layout. Touch events
 * feed a ScaleGestureDetector only while enableScale is set. Its listener updates the shared scale
 * and focus fields and invalidates, and dispatchDraw then applies them to the canvas around the
 * children. Touch dispatch and scrolling are not transformed, only drawing is.
 */
package net.sourceforge.ralsario.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView the user can pinch to zoom (1x to 3x, about the pinch point) once scaling is
 * enabled.
 */
public class ZoomRecyclerView extends RecyclerView {

    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private boolean enableScale;
    private float scale = 1f;
    private float focusX;
    private float focusY;

    public ZoomRecyclerView(Context context) {
        this(context, null);
    }

    public ZoomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies in this gesture step's factor and clamps the result to 1 to 3. For
                // example, 2.5 times 1.5 gives 3.75, which is held at 3. The focus is refreshed
                // each step so the zoom follows the fingers.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
        // Turning scaling off snaps back to 1x and redraws. Turning it on changes nothing until
        // the next pinch.
        if (!enableScale) {
            scale = 1f;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (enableScale) {
            scaleDetector.onTouchEvent(e);
            // A pinch in progress consumes the event so the list does not also scroll. Otherwise,
            // and for every event while scaling is off, RecyclerView handles it.
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // At scale 1 this is the identity, so stale focus values do no harm. The save and restore
        // pair keeps the transform out of later drawing.
        canvas.scale(scale, scale, focusX, focusY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
