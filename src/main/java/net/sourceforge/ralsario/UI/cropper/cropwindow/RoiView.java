/*
 * Draws and edits a rectangular region of interest over a bitmap shown on a canvas. The rectangle
 * itself lives in the static Edge constants rather than in this object. fitEdgesToRect places the
 * rectangle inside bitmapRect, touch events pick a Handle and move it, and drawRoi paints
 * guidelines, border and corners from those coordinates. setBitmapRect supplies the bounds and
 * performs the first fit; the setters only refit and redraw after that fit has set initialized.
 * getRoiList reads the same Edge coordinates and scales them back to the original image size as
 * JSON.
 */
package net.sourceforge.ralsario.UI.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.google.gson.JsonObject;

import net.sourceforge.ralsario.UI.cropper.cropwindow.edge.Edge;
import net.sourceforge.ralsario.UI.cropper.cropwindow.handle.Handle;
import net.sourceforge.ralsario.UI.cropper.cropwindow.util.AspectRatioUtil;
import net.sourceforge.ralsario.UI.cropper.cropwindow.util.HandleUtil;
import net.sourceforge.ralsario.UI.cropper.cropwindow.util.PaintUtil;

public class RoiView {
    /**
     * The three guideline modes; the 0 to 2 range checks in setGuidelines and
     * setInitialAttributeValues depend on these exact values.
     */
    private static final int GUIDELINES_OFF = 0;

    private static final int GUIDELINES_AUTO = 1;

    private static final int GUIDELINES_ON = 2;

    /**
     * Touch padding and corner length are given in dp and converted to pixels in the constructor.
     */
    private static final int TOUCH_PADDING_DP = 6;

    private static final float CORNER_LENGTH_DP = 20;

    /**
     * Minimum crop width and height below which showGuidelines hides the thirds lines; in this
     * code it is used for nothing else.
     */
    private static final float MIN_CROP_SIZE = 100;

    private static final float CORNER_THICKNESS = PaintUtil.getCornerThickness();

    private static final float LINE_THICKNESS = PaintUtil.getLineThickness();

    /**
     * Pushes the corner strokes outward so their inner edge lines up with the border line: half
     * the corner thickness minus half the line thickness. For thicknesses 5 and 1 this gives 2
     * inner and 2.5 + 2 = 4.5 outer; the constructor treats both values as dp.
     */
    private static final float CORNER_OFFSET_INNER = CORNER_THICKNESS / 2 - LINE_THICKNESS / 2;

    private static final float CORNER_OFFSET_OUTER = CORNER_THICKNESS / 2 + CORNER_OFFSET_INNER;

    private boolean fixedAspectRatio = false;

    private int aspectRatioX = 1;

    private int aspectRatioY = 1;

    /**
     * Cached aspectRatioX / aspectRatioY; each setter that changes either part recomputes it, and
     * fitEdgesToRect may overwrite it when the crop is clamped to 40.
     */
    private float aspectRatio = (float) aspectRatioX / aspectRatioY;

    private float handleRadius;

    private float touchPadding;

    private Paint borderPaint;

    private Paint guidelinePaint;

    private Paint backgroundPaint;

    private Paint cornerPaint;

    private float cornerOffset;

    private float cornerOffsetOuter;

    private float cornerLength;

    private int guidelineMode;

    /**
     * Handle grabbed by the current gesture, or null. It is set on ACTION_DOWN, cleared on up or
     * cancel, and checked by dragHandle and by GUIDELINES_AUTO drawing.
     */
    private Handle pressedHandle;

    /**
     * Distance from the touch point to the exact handle position, recorded on press and added on
     * every move so the handle does not jump to the finger.
     */
    private Pair<Float, Float> touchOffset;

    private Rect bitmapRect;

    /**
     * Becomes true on the first fitEdgesToRect call; the setters and resetCropOverlayView refit
     * and redraw only after that.
     */
    private boolean initialized = false;


    public RoiView(Context context) {
        // Converts the dp values using the display density.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The handle hit radius comes from HandleUtil; the other dp sizes are converted below with
        // the display density.
        handleRadius = HandleUtil.getTargetRadius(context);

        touchPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_PADDING_DP,
                metrics);

        borderPaint = PaintUtil.newBorderPaint(context);
        guidelinePaint = PaintUtil.newGuidelinePaint();
        backgroundPaint = PaintUtil.newBackgroundPaint(context);
        cornerPaint = PaintUtil.newCornerPaint(context);

        cornerOffset =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_OFFSET_INNER, metrics);

        cornerOffsetOuter =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_OFFSET_OUTER, metrics);

        cornerLength =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_LENGTH_DP, metrics);

        guidelineMode = GUIDELINES_ON;
    }

    /**
     * Dims the bitmap area outside the crop window with four strips. The top and bottom strips
     * span the full bitmap width, while the left and right strips span only between the crop's top
     * and bottom, so no area is painted twice and the dimming stays even.
     */
    private void drawBackground(Canvas canvas, Rect bitmapRect) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        canvas.drawRect(
                bitmapRect.left,
                bitmapRect.top,
                bitmapRect.right,
                top,
                backgroundPaint);

        canvas.drawRect(
                bitmapRect.left,
                bottom,
                bitmapRect.right,
                bitmapRect.bottom,
                backgroundPaint);

        canvas.drawRect(
                bitmapRect.left,
                top,
                left,
                bottom,
                backgroundPaint);

        canvas.drawRect(
                right,
                top,
                bitmapRect.right,
                bottom,
                backgroundPaint);
    }

    private void drawCorners(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // Each corner is an L of two strokes. The vertical stroke sits cornerOffset outside the
        // crop edge and starts cornerOffsetOuter beyond it, so it overlaps the horizontal stroke
        // and closes the corner.
        canvas.drawLine(left - cornerOffset, top - cornerOffsetOuter, left - cornerOffset,
                top + cornerLength, cornerPaint);
        canvas.drawLine(left, top - cornerOffset, left + cornerLength, top - cornerOffset,
                cornerPaint);

        canvas.drawLine(right + cornerOffset, top - cornerOffsetOuter, right + cornerOffset,
                top + cornerLength, cornerPaint);
        canvas.drawLine(right, top - cornerOffset, right - cornerLength, top - cornerOffset,
                cornerPaint);

        canvas.drawLine(left - cornerOffset, bottom + cornerOffsetOuter, left - cornerOffset,
                bottom - cornerLength, cornerPaint);
        canvas.drawLine(left, bottom + cornerOffset, left + cornerLength, bottom + cornerOffset,
                cornerPaint);

        canvas.drawLine(right + cornerOffset, bottom + cornerOffsetOuter, right + cornerOffset,
                bottom - cornerLength, cornerPaint);
        canvas.drawLine(right, bottom + cornerOffset, right - cornerLength, bottom + cornerOffset,
                cornerPaint);
    }

    private void drawGuidelines(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // Draw vertical guidelines.
        final float oneThirdCropWidth = Edge.getWidth() / 3;

        final float x1 = left + oneThirdCropWidth;
        canvas.drawLine(x1, top, x1, bottom, guidelinePaint);
        final float x2 = right - oneThirdCropWidth;
        canvas.drawLine(x2, top, x2, bottom, guidelinePaint);

        // Draw horizontal guidelines.
        final float oneThirdCropHeight = Edge.getHeight() / 3;

        final float y1 = top + oneThirdCropHeight;
        canvas.drawLine(left, y1, right, y1, guidelinePaint);
        final float y2 = bottom - oneThirdCropHeight;
        canvas.drawLine(left, y2, right, y2, guidelinePaint);
    }

    private void fitEdgesToRect(Rect rect) {
        // The first fit marks the view initialized so later setters may refit; rect must be
        // non-null because its size is read below.
        if (initialized == false) {
            initialized = true;
        }
        // With a fixed ratio the crop is as large as fits and is centred. A bitmap wider than the
        // target ratio uses its full height and derives the width; otherwise it uses the full
        // width and derives the height.
        if (fixedAspectRatio) {
            final float bitmapAspectRatio = AspectRatioUtil.calculateAspectRatio(rect);
            if (bitmapAspectRatio > aspectRatio) {
                Edge.TOP.setCoordinate(rect.top);
                Edge.BOTTOM.setCoordinate(rect.bottom);

                final float centerX = rect.centerX();
                // The derived width is floored at 40. When the floor applies, aspectRatio is
                // replaced by 40 / height, and that value stays until a setter recomputes it.
                final float cropWidth = Math.max(40,
                        AspectRatioUtil.calculateWidth(Edge.TOP.getCoordinate(),
                                Edge.BOTTOM.getCoordinate(), aspectRatio));

                // Adjust the aspect ratio when the width is clamped to the minimum.
                if (cropWidth == 40) {
                    aspectRatio = 40 / (Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate());
                }

                Edge.LEFT.setCoordinate(centerX - cropWidth / 2);
                Edge.RIGHT.setCoordinate(centerX + cropWidth / 2);

            } else {
                Edge.LEFT.setCoordinate(rect.left);
                Edge.RIGHT.setCoordinate(rect.right);

                final float centerY = rect.centerY();
                // Same floor for the height; in this case the replacement ratio becomes width /
                // 40.
                final float cropHeight = Math.max(40,
                        AspectRatioUtil.calculateHeight(Edge.LEFT.getCoordinate(),
                                Edge.RIGHT.getCoordinate(), aspectRatio));

                // Adjust the aspect ratio when the height is clamped to the minimum.
                if (cropHeight == 40) {
                    aspectRatio = (Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()) / 40;
                }

                Edge.TOP.setCoordinate(centerY - cropHeight / 2);
                Edge.BOTTOM.setCoordinate(centerY + cropHeight / 2);
            }

        } else {
            // Initialize crop window to have 25% padding w.r.t. the image.
            final float horizontalPadding = 0.25f * rect.width();
            final float verticalPadding = 0.25f * rect.height();

            Edge.LEFT.setCoordinate(rect.left + horizontalPadding);
            Edge.TOP.setCoordinate(rect.top + verticalPadding);
            Edge.RIGHT.setCoordinate(rect.right - horizontalPadding);
            Edge.BOTTOM.setCoordinate(rect.bottom - verticalPadding);
        }
    }

    private void pressHandle(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // HandleUtil returns null when no handle is hit; in that case the gesture moves nothing.
        pressedHandle = HandleUtil.getPressedHandle(x, y, left, top, right, bottom, handleRadius);
        if (pressedHandle == null) {
            return;
        }
        touchOffset = HandleUtil.getOffset(pressedHandle, x, y, left, top, right, bottom);
    }

    private void dragHandle(float x, float y) {
        // Moves are ignored unless ACTION_DOWN grabbed a handle; touchOffset is only set in that
        // case.
        if (pressedHandle == null) {
            return;
        }

        final float actualX = x + touchOffset.first;
        final float actualY = y + touchOffset.second;

        // The handle updates the Edge coordinates itself and receives bitmapRect and touchPadding;
        // the fixed-ratio overload also receives aspectRatio.
        if (fixedAspectRatio) {
            pressedHandle.updateCropWindow(actualX, actualY, aspectRatio, bitmapRect, touchPadding);

        } else {
            pressedHandle.updateCropWindow(actualX, actualY, bitmapRect, touchPadding);
        }
    }

    private void releaseHandle() {
        if (pressedHandle == null) {
            return;
        }

        // Clearing the handle also stops GUIDELINES_AUTO drawing on the next drawRoi.
        pressedHandle = null;
    }

    /**
     * Static because it reads only the shared Edge coordinates; for example, a crop 90 wide hides
     * the guidelines however tall it is.
     */
    public static boolean showGuidelines() {
        if ((Math.abs(Edge.LEFT.getCoordinate() - Edge.RIGHT.getCoordinate()) < MIN_CROP_SIZE)
                || (Math.abs(Edge.TOP.getCoordinate() - Edge.BOTTOM.getCoordinate()) < MIN_CROP_SIZE)) {
            return false;

        } else {
            return true;
        }
    }

    public void drawRoi(Canvas canvas) {
        // Guidelines are drawn first so the border and corners paint over them; GUIDELINES_OFF
        // draws none.
        if (showGuidelines()) {
            // Determine whether guidelines should be drawn or not
            if (guidelineMode == GUIDELINES_ON) {

                drawGuidelines(canvas);

            } else if (guidelineMode == GUIDELINES_AUTO) {
                if (pressedHandle != null) {
                    drawGuidelines(canvas);
                }
            }
        }

        canvas.drawRect(Edge.LEFT.getCoordinate(),
                Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(),
                Edge.BOTTOM.getCoordinate(),
                borderPaint);
        drawCorners(canvas);
    }

    /**
     * Scales only when the resized image is smaller than the original: width 2000 and resizeWidth
     * 1000 give xRatio 2, so xmin 150 becomes 300. An equal or larger resize keeps a ratio of 1.
     * Coordinates are truncated to int both before and after scaling.
     */
    public String getRoiList(int width,int height,int resizeWidth,int resizeHeight){

        int xmin= (int) Edge.LEFT.getCoordinate();
        int ymin= (int) Edge.TOP.getCoordinate();
        int xmax= (int) Edge.RIGHT.getCoordinate();
        int ymax= (int) Edge.BOTTOM.getCoordinate();
       JsonObject jsonObject=new JsonObject();

        double xRatio = 1.0;
        double yRatio = 1.0;

        if(resizeWidth<width)
             xRatio = (double) width/resizeWidth;
        if(resizeHeight<height)
             yRatio = (double) height/resizeHeight;

        jsonObject.addProperty("xmin",(int)(xmin*xRatio));
        jsonObject.addProperty("ymin",(int)(ymin*yRatio));
        jsonObject.addProperty("xmax",(int)(xmax*xRatio));
        jsonObject.addProperty("ymax",(int)(ymax*yRatio));

        return jsonObject.toString();
    }

    public void fitToBitmapRect(int width, int height, int orientation, int resizeWidth) {
        // Refits to the stored bitmapRect, discarding any drag; nothing happens before
        // setBitmapRect, and the arguments do not change the outcome.
        if (bitmapRect != null) {
            fitEdgesToRect(bitmapRect);
        }
    }

    public boolean onRoiTouchEvent(MotionEvent event) {
        // getAction is compared without masking, so only plain down, move, up and cancel are
        // consumed; every other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressHandle(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                dragHandle(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseHandle();
                return true;

            default:
                return false;
        }
    }

    public void resetCropOverlayView(Canvas canvas) {
        // Works only after the first fit; it returns the crop to its default placement and draws
        // it onto the given canvas.
        if (initialized) {
            fitEdgesToRect(bitmapRect);
            drawRoi(canvas);
        }
    }

    public void setAspectRatioX(int aspectRatioX,Canvas canvas) {
        // Rejects zero and negatives before any state changes, keeping aspectRatio finite and
        // positive.
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }

        this.aspectRatioX = aspectRatioX;
        aspectRatio = (float) this.aspectRatioX / aspectRatioY;

        // Refitting resets the crop window for the new ratio, discarding whatever the user
        // dragged.
        if (initialized) {
            fitEdgesToRect(bitmapRect);
            drawRoi(canvas);
        }
    }

    public void setAspectRatioY(int aspectRatioY,Canvas canvas) {
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }

        this.aspectRatioY = aspectRatioY;
        aspectRatio = (float) aspectRatioX / this.aspectRatioY;

        if (initialized) {
            fitEdgesToRect(bitmapRect);
            drawRoi(canvas);
        }
    }

    public void setBitmapRect(Rect rect) {
        bitmapRect = rect;
        fitEdgesToRect(bitmapRect);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio,Canvas canvas) {
        fixedAspectRatio = fixAspectRatio;

        if (initialized) {
            // Switching the fixed flag either way refits the crop from scratch.
            fitEdgesToRect(bitmapRect);
            drawRoi(canvas);
        }
    }

    public void setGuidelines(int guidelines,Canvas canvas) {
        // Accepts only the GUIDELINES_OFF, AUTO or ON values; changing the mode also refits the
        // crop.
        if (guidelines < 0 || guidelines > 2) {
            throw new IllegalArgumentException(
                    "Guideline value must be set between 0 and 2. See documentation.");
        }

        guidelineMode = guidelines;

        if (initialized) {
            fitEdgesToRect(bitmapRect);
            drawRoi(canvas);
        }
    }

    public void setInitialAttributeValues(
            int guidelineValue,
            boolean fixAspectRatio,
            int aspectRatioX,
            int aspectRatioY) {

        // Fields are assigned as each check passes, so a bad aspectRatioX leaves guidelineMode and
        // fixedAspectRatio already changed. Unlike the other setters, this one neither refits nor
        // draws.
        if (guidelineValue < 0 || guidelineValue > 2) {
            throw new IllegalArgumentException(
                    "Guideline value must be set between 0 and 2. See documentation.");
        }
        guidelineMode = guidelineValue;

        fixedAspectRatio = fixAspectRatio;

        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        // This ratio uses the previous aspectRatioY and is recomputed once the new Y is stored.
        aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;

        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioY = aspectRatioY;
        aspectRatio = (float) this.aspectRatioX / this.aspectRatioY;
    }

}
