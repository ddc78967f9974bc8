/*
 * Animates a 3D flip around the Y axis from one view to another over 500 ms. On each frame,
 * applyTransformation turns the interpolated time into a rotation angle and a depth offset on a
 * Camera. It copies the result into the frame's matrix, centred on the given point. Halfway
 * through, it hides one view and shows the other; reverse swaps the two views and changes the
 * turning direction.
 */
package com.brarara.wcs.util.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two views.
 */
public class FlipAnimator extends Animation {
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private Camera camera;
    /**
     * When true the angle is negated, so a reversed flip turns the opposite way.
     */
    private boolean showFront = true;
    /**
     * Set on the first frame past halfway, so the visibility swap runs only once.
     */
    private boolean flipped;

    public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
        this.fromView = fromView;
        this.toView = toView;
        this.centerX = centerX;
        this.centerY = centerY;
        setDuration(500);
        // Fill-after keeps the final transform once the animation ends.
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        showFront = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here, so applyTransformation relies on initialize having run
        // first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is 180 degrees times time: at t=0.25 it is 45, and at t=0.75 it is 135 minus
        // 180, or -45. The second half therefore turns the new view in from edge-on to flat.
        final double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);

        // We switch the views half-way through the animation.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;

            if (!flipped) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                flipped = true;
            }
        }
        if (showFront) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();

        // save and restore stop each frame's rotation from adding up on the shared camera.
        camera.save();

        // As the animation runs, we lift the views off the screen.
        camera.translate(0.0f, 0.0f, (float) (150.0 * Math.sin(radians)));

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before and back after makes the rotation turn around
        // (centerX, centerY) instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
