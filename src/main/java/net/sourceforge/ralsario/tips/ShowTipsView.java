/*
 * Shows a dimmed overlay over an activity window with a clear circle around a target view, plus a
 * title, a description and a "Got it" button that removes the overlay. The caller sets text,
 * colours, delay and a target through the setters, then calls show(activity). show may consult
 * StoreUtils to skip a tip already displayed, then posts a delayed task that adds the overlay to
 * the decor view. It waits for the target's global layout to turn targetCenter and radius into
 * window coordinates, then redraws and rebuilds the child views. onDraw and buildLayout both read
 * targetCenter and radius, and buildLayout also reads the size saved by onSizeChanged.
 */
package net.sourceforge.ralsario.tips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowTipsView extends RelativeLayout {

    private int backgroundColor;
    private int descriptionColor;
    private int titleColor;

    private int circleColor;

    /**
     * Radius of the clear circle in pixels; by default half the target's width, or the value given
     * to the four-argument setTarget.
     */
    private int radius = 0;

    private View target;

    /**
     * Holds target-relative coordinates after a custom setTarget, then window coordinates once the
     * layout listener has run.
     */
    private Point targetCenter;

    private boolean displayOneTime;

    /**
     * SharedPreferences key suffix used by StoreUtils to remember whether this tip was shown.
     */
    private int displayOneTimeId = 0;

    private ShowTipsViewInterface callback;
    private String title;
    private String description;
    /**
     * Set once the target reports a non-zero width and height; after that the layout listener
     * returns at once.
     */
    public boolean positioned;
    /**
     * Chooses whether the layout listener computes the circle from the target's bounds or offsets
     * the caller's custom center.
     */
    private boolean customTarget;
    private int delay = 0;
    private StoreUtils store;
    /**
     * Width and height come from onSizeChanged; buildLayout uses height to decide which side of
     * the circle gets the text.
     */
    private int width;
    private int height;


    public ShowTipsView(Context context) {
        super(context);
        init();
    }


    public ShowTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Build the introduction view and triggers the related actions
     */
    private void buildLayout() {

        // buildLayout can run on several layout passes before positioned is set, so old children
        // are cleared to avoid duplicates.
        removeAllViews();

        final RelativeLayout parentTextContent = new RelativeLayout(getContext());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // adds the title

        TextView textContentTitle = new TextView(getContext());
        textContentTitle.setText(getTitle());
        // A colour of 0 means unset, so a fully transparent title colour cannot be chosen and
        // falls back to the default.
        if (getTitle_color() != 0) {
            textContentTitle.setTextColor(getTitle_color());
        } else {
            textContentTitle.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
        }
        textContentTitle.setId(123);
        textContentTitle.setTextSize(26);
        parentTextContent.addView(textContentTitle);


        // adds the description

        TextView textContentText = new TextView(getContext());
        textContentText.setText(getDescription());

        if (getDescription_color() != 0) {
            textContentText.setTextColor(getDescription_color());
        } else {
            textContentText.setTextColor(Color.WHITE);
        }

        textContentText.setTextSize(17);

        LayoutParams paramsDescription = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsDescription.addRule(RelativeLayout.BELOW, 123);
        textContentText.setLayoutParams(paramsDescription);
        parentTextContent.addView(textContentText);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Text goes on the larger side of the circle. Example: height 1920, center y 400, radius
        // 100 puts the block 500 px from the top with height 1420; center y 1500 instead gives
        // height 1400 with bottom gravity, so it ends just above the circle.
        if (height / 2 > targetCenter.y) {
            params.height = height - (targetCenter.y + radius);
            params.topMargin = targetCenter.y + radius;
            parentTextContent.setGravity(Gravity.TOP | Gravity.START);
            parentTextContent.setPadding(50, 50, 50, 50);
        } else {
            params.height = targetCenter.y - radius;
            parentTextContent.setGravity(Gravity.BOTTOM | Gravity.START);
            parentTextContent.setPadding(50, 100, 50, 50);
        }

        parentTextContent.setLayoutParams(params);
        addView(parentTextContent);

        // adds the button

        Button gotItButton = new Button(getContext());
        gotItButton.setId(Integer.valueOf(4375));
        gotItButton.setText("Got it");
        gotItButton.setTextColor(Color.WHITE);
        gotItButton.setTextSize(17);
        gotItButton.setGravity(Gravity.CENTER);
        LayoutParams paramsButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsButton.rightMargin = 50;
        paramsButton.bottomMargin = 50;
        gotItButton.setLayoutParams(paramsButton);
        addView(gotItButton);

        // The callback is notified before the overlay is hidden and removed from the activity's
        // decor view.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    getCallback().gotItClicked();
                }
                setVisibility(View.GONE);
                ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(ShowTipsView.this);
            }
        });


    }


    /**
     * return the middle of a view in a point
     *
     * @param v the view
     * @return the center of the view, relative to its parent
     */
    public static Point getViewCenter(View v) {

        // Coordinates are relative to the parent. Example: left 10 and width 100 give x = 10 + 50
        // = 60.
        Point p = new Point();

        p.x = v.getLeft() + (v.getWidth() / 2);
        p.y = v.getTop() + (v.getHeight() / 2);

        return p;

    }

    /**
     * initialize the view to be hidden with a transparent background
     */
    private void init() {
        // The view starts hidden until show's delayed task makes it visible.
        setVisibility(View.GONE);
        setBackgroundColor(0);

        // A click listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing happens here
            }
        });

        store = new StoreUtils(getContext());

    }

    public int getBackground_color() {
        return backgroundColor;
    }

    public ShowTipsViewInterface getCallback() {
        return callback;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getDelay() {
        return delay;
    }

    public String getDescription() {
        return description;
    }

    public int getDescription_color() {
        return descriptionColor;
    }

    public int getDisplayOneTimeID() {
        return displayOneTimeId;
    }

    public String getTitle() {
        return title;
    }

    public int getTitle_color() {
        return titleColor;
    }

    public boolean isDisplayOneTime() {
        return displayOneTime;
    }

    /**
     * draw the target
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new full-size layer is made on each draw so the CLEAR mode erases only overlay pixels
        // before the layer is drawn onto the view.
        Bitmap layer = Bitmap.createBitmap(
                canvas.getWidth(),
                canvas.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas layerCanvas = new Canvas(layer);

        Paint backgroundPaint = new Paint();
        if (backgroundColor != 0) {
            backgroundPaint.setColor(backgroundColor);
        } else {
            backgroundPaint.setColor(Color.parseColor("#000000"));
        }

        // Alpha is fixed at 220 of 255 after the colour is set, which replaces any alpha in
        // backgroundColor.
        backgroundPaint.setAlpha(220);
        layerCanvas.drawRect(0, 0, layerCanvas.getWidth(), layerCanvas.getHeight(), backgroundPaint);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.transparent));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Drawing with CLEAR makes the circle fully transparent in the layer, so the target shows
        // through.
        layerCanvas.drawCircle(targetCenter.x, targetCenter.y, radius, paint);

        canvas.drawBitmap(layer, 0, 0, new Paint());

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        if (circleColor != 0) {
            borderPaint.setColor(circleColor);
        } else {
            borderPaint.setColor(Color.RED);
        }

        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(3);
        // The border goes straight onto the view canvas after the layer, so the clear step does
        // not erase it.
        canvas.drawCircle(targetCenter.x, targetCenter.y, radius, borderPaint);

    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }


    public void setBackground_color(int background_color) {
        this.backgroundColor = background_color;
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Delay in milliseconds passed to postDelayed in show.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription_color(int description_color) {
        this.descriptionColor = description_color;
    }

    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public void setDisplayOneTimeID(int id) {
        this.displayOneTimeId = id;
    }

    /**
     * A target set this way gets the default circle, with its center and radius computed from the
     * target's bounds in show.
     */
    public void setTarget(View view) {
        target = view;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_color(int title_color) {
        this.titleColor = title_color;
    }

    /**
     * show the introduction view to the user
     */
    public void show(final Activity activity) {


        // A one-time tip already recorded in StoreUtils is hidden and detached rather than shown.
        if (isDisplayOneTime() && store.wasShown(getDisplayOneTimeID())) {

            setVisibility(View.GONE);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(ShowTipsView.this);

        } else {

            // The tip is recorded as shown before the delay runs, so the record exists even if the
            // overlay never appears.
            if (isDisplayOneTime()) {
                store.markShown(getDisplayOneTimeID());
            }

            // The Handler is tied to the calling thread's Looper, so show must be called from a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ((ViewGroup) activity.getWindow().getDecorView()).addView(ShowTipsView.this);
                    setVisibility(View.VISIBLE);

                    // The target must have been set before show, because this line reads it once
                    // the delay ends.
                    target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (positioned) {
                                return;
                            }

                            int targetHeight = target.getHeight();
                            int targetWidth = target.getWidth();

                            // Until the target has a size, positioned stays false and the listener
                            // recomputes on later layout passes.
                            if (targetHeight > 0 && targetWidth > 0) {
                                positioned = true;
                            }

                            if (!customTarget) {

                                int[] viewPosition = new int[2];
                                target.getLocationInWindow(viewPosition);

                                // Example: target at window position (100, 300) with size 200×80
                                // gives center (200, 340) and radius 100.
                                int x = viewPosition[0] + target.getWidth() / 2;
                                int y = viewPosition[1] + target.getHeight() / 2;

                                Point targetCenter = new Point(x, y);

                                ShowTipsView.this.targetCenter = targetCenter;
                                radius = target.getWidth() / 2;

                            } else {

                                /* the custom center is relative to the target,
                                   so offset it by the target's position in the window */

                                int[] viewPosition = new int[2];
                                target.getLocationInWindow(viewPosition);

                                // Example: setTarget(v, 50, 20, 30) with v at window position
                                // (100, 300) gives center (150, 320).
                                int x = viewPosition[0] + ShowTipsView.this.targetCenter.x;
                                int y = viewPosition[1] + ShowTipsView.this.targetCenter.y;

                                Point targetCenter = new Point(x, y);

                                ShowTipsView.this.targetCenter = targetCenter;
                            }

                            // invalidate redraws the hole at the new position, and buildLayout
                            // places the text using the same center and radius.
                            invalidate();
                            buildLayout();
                        }
                    });
                }
            }, getDelay());
        }
    }


    /**
     * set the target with a custom circle
     *
     * @param target the target view
     * @param cx     x of the circle center, relative to the target
     * @param cy     y of the circle center, relative to the target
     * @param rad    circle radius
     */
    public void setTarget(View target, int cx, int cy, int rad) {

        // Marking the target as custom makes show treat cx and cy as offsets from the target's
        // window position.
        customTarget = true;
        this.target = target;
        this.targetCenter = new Point(cx, cy);
        this.radius = rad;

    }

}
