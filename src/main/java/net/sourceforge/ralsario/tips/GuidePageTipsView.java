/*
 * Dims the whole window, cuts transparent circles through the dimming around on-screen controls,
 * and paints localized hint images beside them, forming a one-screen guide overlay. show waits for
 * the configured delay, then adds the view to the activity's decor view. It also registers
 * one-shot global layout listeners that record the window position and size of a category view and
 * an optional tag view. onDraw picks a drawing routine by the current guide type, and every
 * routine places circles and hints from those recorded positions, using the category view's width
 * as the spacing between neighbouring controls. A tap anywhere notifies the callback, hides the
 * overlay and removes it from the window.
 */
package net.sourceforge.ralsario.tips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.brarara.common.draw.DensityUtils;
import com.brarara.service.service.SystemService;

import net.sourceforge.ralsario.R;

/**
 * The context passed in must be an Activity, because click dismissal and the shown-before branch
 * of show both cast it to reach the window's decor view.
 */
public class GuidePageTipsView extends RelativeLayout {

    private static final String TAG = "HomePageTipsView";
    /**
     * Guide type values select a branch in onDraw; any other value, including the default of 1,
     * draws only the dimmed background.
     */
    public static final int GUIDE_TYPE_HIDE_MODE = 19;
    // 滤镜 - 自动变换
    public static final int GUIDE_TYPE_AUTO_CHANGE = 21;
    // 滤镜 - 间隔时间
    public static final int GUIDE_TYPE_INTERVAL = 22;
    // 防抖动
    public static final int GUIDE_TYPE_AVOID_VIBRATE = 23;

    /**
     * The category view supplies targetLocation, targetWidth and targetHeight, and the tag view
     * supplies tagLocation, tagWidth and tagHeight; both are read only through the layout
     * listeners registered in show.
     */
    private View targetCategoryView, targetTagView;
    /**
     * layoutReady and tagLayoutReady become true only once the matching listener has seen a view
     * with positive width and height.
     */
    private boolean layoutReady, tagLayoutReady, displayOneTime;
    private int currentGuideType = 1;  // 引导页类型
    /**
     * targetWidth serves as the spacing between neighbouring controls in every routine; viewWidth
     * and viewHeight come from onSizeChanged; delay is the number of milliseconds show waits
     * before adding the overlay.
     */
    private int tagWidth, tagHeight, targetWidth, targetHeight, statusBarHeight, actionBarHeight, viewWidth, viewHeight, displayOneTimeId = 0, tipMargin, delay = 0;
    private StoreUtils storeUtils;
    private ShowTipsViewInterface callback;
    /**
     * Both points stay null until their layout listener runs, and they hold window coordinates
     * from getLocationInWindow.
     */
    private Point tagLocation, targetLocation;
    private Context context;
    private int titleColor, descriptionColor, backgroundColor, circleColor;
    private int[] screenSize = {0,0};
    /**
     * Passed as offset to each draw routine, where it both shrinks circle radii and pushes hint
     * images 20 pixels further down.
     */
    public static final int DRAW_OFFSET = 20;

    public GuidePageTipsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GuidePageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public GuidePageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void removeAllChildViews() {
        removeAllViews();
    }

    /**
     * 绘制 Mode 模式引导页
     *
     * @param offset 偏移量
     * @param canvas
     * @param paint
     * @param screenSize 屏幕尺寸
     */
    private void drawModeGuide(int offset, Canvas canvas, Paint paint, int[] screenSize) {
        int targetViewX = targetLocation.x;
        int targetViewY = targetLocation.y;
        int hideModeX = 0;
        int settingModeX = 0;
        int modeButtonY = targetViewY;
        paint.setAntiAlias(true);

        if (currentGuideType == GUIDE_TYPE_HIDE_MODE) {
            // The hint images start at the bottom edge of the category view.
            modeButtonY += targetHeight;

            // 获取BarHeight/2
            int barHeight = actionBarHeight /2;
            // Radius is half the action bar height, or 20 when that half is 0, and each circle is
            // drawn 5 smaller; an action bar height of 112 gives 56 and a drawn radius of 51,
            // while a height of 0 or 1 gives 20 and 15.
            int radius = barHeight == 0 ? 20 : barHeight;
            canvas.drawCircle(
                    targetViewX + targetWidth / 2,
                    targetViewY + targetHeight / 2,
                    radius - 5,
                    paint
            );

            // The second hole sits three control widths right of the first, plus offset: with
            // targetViewX 0 and targetWidth 100 its centre is 50 + 300 + 20 = 370.
            canvas.drawCircle(
                    targetViewX + targetWidth / 2 + targetWidth * 3 + offset,
                    targetViewY + targetHeight / 2,
                    radius - 5,
                    paint
            );
        }

        if (currentGuideType == GUIDE_TYPE_HIDE_MODE) {
            int hideModeTip = R.drawable.guide_take_hidemode;
            int settingModeTip = R.drawable.guide_take_setting;

            // Each language sets the x where each hint's right edge lands, and en, ms, km and vi
            // also pick their own drawables; any other language keeps the default drawables with
            // both x positions left at 0.
            switch (SystemService.getInstance().getLanguage()) {
                // For zh with targetViewX 0 and targetWidth 100, hideModeX is 100 and settingModeX
                // is 400 + 50 = 450, so the two images end at those x values.
                case "zh":
                    // 隐藏模式
                    hideModeX = targetViewX + targetWidth;
                    // 设置三个
                    settingModeX = targetViewX + targetWidth * 4 + targetWidth / 2;
                    break;
                case "en":
                    // 隐藏模式
                    hideModeX = targetViewX + targetWidth + targetWidth;
                    // 设置三个
                    settingModeX = targetViewX + targetWidth * 4;
                    hideModeTip = R.drawable.guide_take_hidemode_en;
                    settingModeTip = R.drawable.guide_take_setting_en;
                    break;
                case "ms":
                    // 隐藏模式
                    hideModeX = targetViewX;
                    hideModeTip = R.drawable.guide_take_hidemode_ms;
                    // 设置三个
                    settingModeX = targetViewX + targetWidth * 4 + targetWidth/2;
                    settingModeTip = R.drawable.guide_take_setting_ms;
                    break;
                case "km":
                    // 隐藏模式
                    hideModeX = targetViewX + targetWidth + targetWidth / 2;
                    // 设置三个
                    settingModeX = targetViewX + targetWidth * 4;
                    hideModeTip = R.drawable.guide_take_hidemode_en;
                    settingModeTip = R.drawable.guide_take_setting_en;
                    break;
                case "vi":
                    // 隐藏模式
                    hideModeX = targetViewX + targetWidth + targetWidth / 2;
                    // 设置三个
                    settingModeX = targetViewX + targetWidth * 4;
                    hideModeTip = R.drawable.guide_take_hidemode_en;
                    settingModeTip = R.drawable.guide_take_setting_en;
                    break;
                default:
                    break;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), hideModeTip);
            // Subtracting the bitmap width right-aligns the image at hideModeX, and the y is the
            // category view's bottom plus offset; the plain Paint draws normally over the dim
            // layer instead of clearing it.
            canvas.drawBitmap(bitmap, hideModeX - bitmap.getWidth(), modeButtonY + offset, new Paint());

            Bitmap settingModeBitmap = BitmapFactory.decodeResource(getResources(), settingModeTip);
            canvas.drawBitmap(settingModeBitmap, settingModeX - settingModeBitmap.getWidth(), modeButtonY + offset, new Paint());
        }
    }



    /**
     * 滤镜引导绘制 - change
     *
     * @param offset     偏移量
     * @param canvas
     * @param paint
     * @param screenSize 屏幕尺寸
     */
    private void drawAutoChangeGuide(int offset, Canvas canvas, Paint paint, int[] screenSize) {
        // Reads targetLocation, and tagLocation when a tag view was set, so the layout listeners
        // must have run before drawing.
        int targetViewX = targetLocation.x;
        int targetViewY = targetLocation.y;
        int tagViewX = tagLocation != null ? tagLocation.x : 0;
        int tagViewY = tagLocation != null ? tagLocation.y : 0;

        paint.setAntiAlias(true);

        int guideY = targetViewY + targetHeight;

        // --------------- circle ---------------
        if (currentGuideType == GUIDE_TYPE_AUTO_CHANGE) {
            // Here the radius comes from the category view's own width: half of it minus offset,
            // or 20 when that is exactly 0, then drawn 5 smaller. A width of 120 gives 60 - 20 =
            // 40 and a drawn radius of 35; a width of 40 gives 0, so 20 and then 15.
            int barHeight = targetCategoryView.getWidth() / 2 - offset;
            int radius = barHeight == 0 ? 20 : barHeight;
            int circleY = targetViewY + targetHeight;

            canvas.drawCircle(
                    targetViewX + targetWidth / 2,  // x
                    targetViewY + targetHeight / 2, // y
                    radius - 5,                     // r
                    paint
            );

            // The holes sit over the first and fourth controls, three widths apart, and unlike the
            // mode guide no offset is added to the x.
            canvas.drawCircle(
                    targetViewX + targetWidth / 2 + targetWidth * 3,
                    targetViewY + targetHeight / 2,
                    radius - 5,
                    paint
            );

            guideY = circleY;
        }

        // --------------- guide tips ---------------
        if (currentGuideType == GUIDE_TYPE_AUTO_CHANGE) {
            int left_guide = R.drawable.guide_take_change_auto;
            int right_guide = R.drawable.guide_take_vibration;
            int left_tip_x = 0;
            int right_tip_x = 0;

            // On the China edition the right hint becomes the blur image, but the en, ms, km and
            // vi branches below replace it again, so the swap lasts only for zh and unlisted
            // languages.
            if (SystemService.getInstance().isChinaEdition()) {
                right_guide = R.drawable.guide_take_blur;
            }

            // Every listed language uses the same positions: the left image starts a quarter width
            // into the first control, and the right image ends at the centre of the fourth. With
            // targetViewX 0 and width 100 these are 25 and 350.
            switch (SystemService.getInstance().getLanguage()) {
                case "zh":
                    left_tip_x = targetViewX + targetWidth / 4;
                    right_tip_x = targetViewX + targetWidth / 2 + targetWidth * 3;
                    if (SystemService.getInstance().isChinaEdition()) {
                        right_guide = R.drawable.guide_take_blur;
                    }
                    break;
                case "en":
                    left_tip_x = targetViewX + targetWidth / 4;
                    right_tip_x = targetWidth  * 3 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_change_auto_en;
                    right_guide = R.drawable.guide_take_vibration_en;
                    break;
                case "ms":
                    left_tip_x = targetViewX + targetWidth / 4;
                    right_tip_x = targetWidth  * 3 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_change_auto_ms;
                    right_guide = R.drawable.guide_take_vibration_ms;
                    break;
                case "km":
                    left_tip_x = targetViewX + targetWidth / 4;
                    right_tip_x = targetWidth  * 3 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_change_auto_en;
                    right_guide = R.drawable.guide_take_vibration_en;
                    break;
                case "vi":
                    left_tip_x = targetViewX + targetWidth / 4;
                    right_tip_x = targetWidth  * 3 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_change_auto_en;
                    right_guide = R.drawable.guide_take_vibration_en;
                    break;
                default:
                    break;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), left_guide);
            // The left hint is left-aligned at left_tip_x while the right one is right-aligned by
            // subtracting its width, so both images extend inward toward the space between the two
            // holes.
            canvas.drawBitmap(bitmap, left_tip_x, guideY + offset, new Paint());

            Bitmap rightGuideBitmap = BitmapFactory.decodeResource(getResources(), right_guide);
            canvas.drawBitmap(rightGuideBitmap, right_tip_x - rightGuideBitmap.getWidth(), guideY + offset, new Paint());
        }

    }

    /**
     * 滤镜引导绘制 - interval
     *
     * @param offset     偏移量
     * @param canvas
     * @param paint
     * @param screenSize 屏幕尺寸
     */
    private void drawIntervalGuide(int offset, Canvas canvas, Paint paint, int[] screenSize) {
        // Reads targetLocation, and tagLocation when a tag view was set, so the layout listeners
        // must have run before drawing.
        int targetViewX = targetLocation.x;
        int targetViewY = targetLocation.y;
        int tagViewX = tagLocation != null ? tagLocation.x : 0;
        int tagViewY = tagLocation != null ? tagLocation.y : 0;

        paint.setAntiAlias(true);

        int guideY = targetViewY + targetHeight;

        // --------------- circle ---------------
        if (currentGuideType == GUIDE_TYPE_INTERVAL) {
            // Same radius rule as the auto-change guide: the category view width over two minus
            // offset, with 20 when that is exactly 0, drawn 5 smaller.
            int barHeight = targetCategoryView.getWidth() / 2 - offset;
            int radius = barHeight == 0 ? 20 : barHeight;
            int circleY = targetViewY + targetHeight;

            // These holes cover the second and third controls, one and two widths right of the
            // first centre; with targetViewX 0 and width 100 the centres are 150 and 250.
            canvas.drawCircle(
                    targetViewX + targetWidth / 2 + targetWidth,  // x
                    targetViewY + targetHeight / 2, // y
                    radius - 5,                     // r
                    paint
            );

            canvas.drawCircle(
                    targetViewX + targetWidth / 2 + targetWidth * 2,
                    targetViewY + targetHeight / 2,
                    radius - 5,
                    paint
            );

            guideY = circleY;
        }

        // --------------- guide tips ---------------
        if (currentGuideType == GUIDE_TYPE_INTERVAL) {
            int left_guide = R.drawable.guide_take_interval_left;
            int right_guide = R.drawable.guide_take_interval_right;
            int left_tip_x = 0;
            int right_tip_x = 0;

            // Only the left drawable is localized, and the right one is the same for every
            // language. The left image starts at the left edge of the second control and the right
            // image ends at the third control's centre: 100 and 250 in the example above.
            switch (SystemService.getInstance().getLanguage()) {
                case "zh":
                    left_tip_x = targetViewX + targetWidth;
                    right_tip_x = targetViewX + targetWidth / 2 + targetWidth * 2;
                    break;
                case "en":
                    left_tip_x = targetViewX + targetWidth;
                    right_tip_x = targetWidth  * 2 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_interval_left_en;
                    break;
                case "ms":
                    left_tip_x = targetViewX + targetWidth;
                    right_tip_x = targetWidth  * 2 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_interval_left_ms;
                    break;
                case "km":
                    left_tip_x = targetViewX + targetWidth;
                    right_tip_x = targetWidth  * 2 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_interval_left_en;
                    break;
                case "vi":
                    left_tip_x = targetViewX + targetWidth;
                    right_tip_x = targetWidth  * 2 + (targetViewX + targetWidth / 2);
                    left_guide = R.drawable.guide_take_interval_left_en;
                    break;
                default:
                    break;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), left_guide);
            canvas.drawBitmap(bitmap, left_tip_x, guideY + offset, new Paint());

            Bitmap rightGuideBitmap = BitmapFactory.decodeResource(getResources(), right_guide);
            canvas.drawBitmap(rightGuideBitmap, right_tip_x - rightGuideBitmap.getWidth(), guideY + offset, new Paint());
        }
    }

    /**
     * 防抖动引导绘制
     * @param offset     偏移量
     * @param canvas
     * @param paint
     * @param screenSize 屏幕尺寸
     */
    private void drawAvoidVibrateGuide(int offset, Canvas canvas, Paint paint, int[] screenSize) {
        int targetViewX = targetLocation.x;
        int targetViewY = targetLocation.y;
        // Unlike the other routines, tagLocation is read here without a null check, so a tag view
        // must be set and its layout listener must have run before this type is drawn.
        int tagViewX = tagLocation.x;
        int tagViewY = tagLocation.y;

        paint.setAntiAlias(true);

        int guideY = targetViewY + targetHeight;

        // --------------- circle ---------------
        if (currentGuideType == GUIDE_TYPE_AVOID_VIBRATE) {
            // The radius follows the category view width minus offset, as in the filter guides,
            // while the centres use the tag view's position and height and the spacing still uses
            // the category width.
            int barHeight = targetCategoryView.getWidth() / 2 - offset;
            int radius = barHeight == 0 ? 20 : barHeight;
            int circleY = targetViewY + targetHeight;

            // With tagViewX 0 and targetWidth 100 the centres are 25 + 200 = 225 and 25 + 300 =
            // 325, placed vertically at the middle of the tag view.
            canvas.drawCircle(
                    tagViewX + targetWidth / 4 + targetWidth + targetWidth,  // x
                    tagViewY + tagHeight / 2,        // y
                    radius - 5,                      // r
                    paint
            );

            canvas.drawCircle(
                    tagViewX + targetWidth / 4 + targetWidth * 2 + targetWidth,
                    tagViewY + tagHeight / 2,
                    radius - 5,
                    paint
            );

            guideY = circleY;
        }

        // --------------- guide tips ---------------
        if (currentGuideType == GUIDE_TYPE_AVOID_VIBRATE) {
            // There is no language switch here, so every language gets the same two drawables.
            int left_guide = R.drawable.guide_take_avoid_vibrate;
            int right_guide = R.drawable.guide_take_vertical;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), left_guide);
            // Both images are right-aligned: with the example widths the first ends at tagViewX +
            // 250 and the second at tagViewX + 350, and both start at the category view's bottom
            // plus offset.
            canvas.drawBitmap(
                    bitmap,
                    tagViewX + targetWidth / 2 + targetWidth * 2 - bitmap.getWidth(),
                    guideY + offset, new Paint()
            );

            Bitmap rightGuideBitmap = BitmapFactory.decodeResource(getResources(), right_guide);
            canvas.drawBitmap(
                    rightGuideBitmap,
                    tagViewX + targetWidth / 2 + targetWidth * 3 - rightGuideBitmap.getWidth(),
                    guideY + offset,
                    new Paint()
            );
        }
    }

    /**
     * Draws the hole and hint around the tag view; onDraw calls it right after drawModeGuide for
     * hide mode, so tagLocation must already be set. The circle and hint take their position only
     * from the tag view.
     */
    private void drawPhotoGuide(int offset, Canvas canvas, Paint paint, int[] screenSize) {
        int targetViewX = tagLocation.x;
        int targetViewY = tagLocation.y;
        int guideX = 0;
        int tagViewX = 0;
        int tagViewY = 0;
        paint.setAntiAlias(true);

        if (targetTagView != null) {
            tagViewX = tagLocation.x + offset / 2;
            tagViewY = tagLocation.y;
        }

        // circle
        if (currentGuideType == GUIDE_TYPE_HIDE_MODE) {
            // Radius is half the tag width minus offset, or 20 when that is exactly 0, with no
            // further 5-pixel reduction; a tag width of 160 gives 80 - 20 = 60.
            int radius = tagWidth / 2 - offset == 0 ? 20 : tagWidth / 2 - offset;
            canvas.drawCircle(
                    targetViewX + tagWidth / 2,
                    targetViewY + tagHeight / 2,
                    radius,
                    paint
            );
        }


        // text description
        if (currentGuideType == GUIDE_TYPE_HIDE_MODE) {
            int guideTip = R.drawable.guide_take_photo;
            // Every listed language centres the hint on the tag view and only the drawable
            // changes, with km and vi sharing the en image; unlisted languages leave guideX at 0.
            switch (SystemService.getInstance().getLanguage()) {
                case "zh":
                    guideX = targetViewX + tagWidth / 2;
                    break;
                case "en":
                    guideX = targetViewX + tagWidth / 2;
                    guideTip = R.drawable.guide_take_photo_en;
                    break;
                case "ms":
                    guideX = targetViewX + tagWidth / 2;
                    guideTip = R.drawable.guide_take_photo_ms;
                    break;
                case "km":
                    guideX = targetViewX + tagWidth / 2;
                    guideTip = R.drawable.guide_take_photo_en;
                    break;
                case "vi":
                    guideX = targetViewX + tagWidth / 2;
                    guideTip = R.drawable.guide_take_photo_en;
                    break;
                default:
                    break;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), guideTip);
            // Subtracting half the bitmap width centres the image, and subtracting its height puts
            // the image's bottom edge at the tag view's top, so the hint sits above the control.
            canvas.drawBitmap(bitmap, guideX - bitmap.getWidth()/2, targetViewY - bitmap.getHeight(), new Paint());
        }
    }


    private void initView() {
        // Starts hidden and transparent; show makes it visible, and onDraw supplies the dimming.
        setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);

        tipMargin = 10;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        storeUtils = new StoreUtils(getContext());

        // This second setOnClickListener replaces the earlier empty one, so a tap anywhere on the
        // overlay dismisses it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is invoked before the fade starts, and only when one has been set.
                if (getCallback() != null) {
                    getCallback().gotItClicked();
                }

                // 透明度 1.0 渐变 0.0
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(250);
                startAnimation(alphaAnim);
                setVisibility(GONE);

                // Remove the overlay from the window
                postDelayed(new Runnable() {
                    // The context is cast to Activity to reach its decor view, the same parent
                    // that show added the overlay to; the removal runs 100 ms after the tap.
                    public void run() {
                        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(GuidePageTipsView.this);
                    }
                }, 100);
            }
        });
    }

    /**
     * Get the background color of the overlay
     *
     * @return
     */
    public int getBackground_color() {
        // A value of 0 makes onDraw fall back to black.
        return backgroundColor;
    }

    /**
     * Get the callback of the overlay
     *
     * @return
     */
    public ShowTipsViewInterface getCallback() {
        return callback;
    }

    /**
     * Get the color of the circle
     *
     * @return
     */
    public int getCircleColor() {
        return circleColor;
    }

    /**
     * Get the current guide type
     *
     * @return
     */
    public int getCurrentGuideType() {
        return currentGuideType;
    }

    /**
     * Get the delay
     *
     * @return
     */
    public int getDelay() {
        // The number of milliseconds show waits before adding the overlay.
        return delay;
    }

    /**
     * Get the color of the description
     */
    public int getDescription_color() {
        return descriptionColor;
    }

    /**
     * Get the ID of the tooltip
     *
     * @return
     */
    public int getDisplayOneTimeID() {
        // This is the key that show passes to storeUtils when display-once is on.
        return displayOneTimeId;
    }

    /*
     * Get the color of the title
     * */
    public int getTitle_color() {
        return this.titleColor;
    }

    /**
     * Whether the tip is shown only once
     *
     * @return
     */
    public boolean isDisplayOneTime() {
        return displayOneTime;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap;

        if (canvas != null) {
            // Drawing goes into a separate ARGB_8888 bitmap the size of the canvas, so the CLEAR
            // paint erases only the overlay's own pixels before the result is composited onto the
            // view's canvas.
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas mCanvas = new Canvas(bitmap);

        // Draw background color
        Paint backgroundPaint = new Paint();
        // A background color of 0 counts as unset and falls back to black; either way the alpha is
        // forced to 200 of 255, so the screen shows through dimmed.
        if (backgroundColor != 0) {
            backgroundPaint.setColor(backgroundColor);
        } else {
            backgroundPaint.setColor(Color.parseColor("#000000"));
        }
        backgroundPaint.setAlpha(200);
        backgroundPaint.setAntiAlias(true);
        mCanvas.drawRect(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), backgroundPaint);

        // Draw circle
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR erases every pixel the paint covers, so circles drawn with this paint become
        // transparent holes; hint bitmaps use their own plain Paint and are not cleared.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        // screenSize is refreshed on every draw and handed to the draw routines.
        screenSize = DensityUtils.getScreenSize(getContext());

        // Hide mode runs two routines, the category holes with their hints and then the tag hole
        // with its hint; the other known types run one routine each, and unknown types add nothing
        // over the dimming.
        switch (getCurrentGuideType()) {
            case GUIDE_TYPE_HIDE_MODE:
                drawModeGuide(DRAW_OFFSET, mCanvas, paint, screenSize);
                drawPhotoGuide(DRAW_OFFSET, mCanvas, paint, screenSize);
                break;
            case GUIDE_TYPE_AUTO_CHANGE:
                drawAutoChangeGuide(DRAW_OFFSET, mCanvas, paint, screenSize);
                break;
            case GUIDE_TYPE_INTERVAL:
                drawIntervalGuide(DRAW_OFFSET, mCanvas, paint, screenSize);
                break;
            case GUIDE_TYPE_AVOID_VIBRATE:
                drawAvoidVibrateGuide(DRAW_OFFSET, mCanvas, paint, screenSize);
                break;
            default:
                break;
        }

        // The finished overlay is drawn at the origin of the view's canvas.
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stored size is used for the offscreen bitmap only when onDraw receives no canvas.
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * SET actionbar height
     *
     * @param height
     */
    public void setActionBarHeight(int height) {
        // Only the hide-mode circle radius reads this value; leaving it at 0 gives the fixed
        // radius of 20.
        this.actionBarHeight = height;
    }

    /**
     * Set the background color of the overlay
     *
     * @param color
     */
    public void setBackground_color(int color) {
        this.backgroundColor = color;
    }

    /**
     * Set the callback of the overlay
     *
     * @param callback
     */
    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    /**
     * Set the color of the circle
     *
     * @param circleColor
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Set the current guide type
     *
     * @param guideTapeType
     */
    public void setCurrentGuideType(int guideTapeType) {
        // This setter does not invalidate, so a change made after show appears only at the next
        // redraw.
        this.currentGuideType = guideTapeType;
    }

    public void setDelay(int delay) {
        // The number of milliseconds before show adds the overlay.
        this.delay = delay;
    }

    /**
     * Set the color of the description
     *
     * @param description_color
     */
    public void setDescription_color(int description_color) {
        this.descriptionColor = description_color;
    }

    /**
     * Should not be shown again ?
     *
     * @param displayOnce
     */
    public void setDisplayOneTime(boolean displayOnce) {
        // When true, show checks and records displayOneTimeId through storeUtils.
        this.displayOneTime = displayOnce;
    }

    /**
     * Set the ID of the tooltip
     *
     * @param ID
     */
    public void setDisplayOneTimeID(int ID) {
        this.displayOneTimeId = ID;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setTargetCategoryView(View targetCategoryView) {
        // Every routine except the photo guide reads targetLocation, which is recorded from this
        // view; if it is null, show registers no layout listeners at all.
        this.targetCategoryView = targetCategoryView;
    }

    public void setTargetTagView(View targetTagView) {
        // The avoid-vibrate and hide-mode guides need this view, because they read tagLocation.
        this.targetTagView = targetTagView;
    }

    /**
     * Set the title color of the description
     *
     * @param title_color
     */
    public void setTitle_color(int title_color) {
        this.titleColor = title_color;
    }

    /**
     * @param activity the activty to add this tooltip to
     */
    public void show(final Activity activity) {
        if (isDisplayOneTime()) {
            // A display-once tip already marked for this id is hidden and detached from the decor
            // view without being shown.
            if (storeUtils.wasShown(getDisplayOneTimeID())) {
                setVisibility(GONE);
                ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(GuidePageTipsView.this);
                return;
            }
        }

        if (isDisplayOneTime()) {
            // The id is marked before the delayed add runs, so the tip counts as shown even if the
            // add never happens.
            storeUtils.markShown(getDisplayOneTimeID());
        }

        // new Handler() binds to the calling thread's looper, so show must be called on a thread
        // that has one, normally the main thread, which adding views also requires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(GuidePageTipsView.this);
                // After the add, the global layout listeners below fill in the positions that
                // onDraw reads.
                GuidePageTipsView.this.setVisibility(VISIBLE);

                // 获取 target 坐标状态
                if (targetCategoryView == null) {
                    return;
                }

                targetCategoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (layoutReady) {
                            return;
                        }

                        // The listener removes itself on its first call, so positions are captured
                        // only once and are not refreshed if the views move later.
                        targetCategoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // layoutReady is set only for a measured view, but position and size are
                        // recorded either way, so a zero-size view gives zero-width spacing and
                        // the fallback radius.
                        if (targetCategoryView.getHeight() > 0 && targetCategoryView.getWidth() > 0) {
                            layoutReady = true;
                        }

                        int[] coords = new int[2];
                        targetCategoryView.getLocationInWindow(coords);

                        targetLocation = new Point(coords[0], coords[1]);
                        targetWidth = targetCategoryView.getWidth();
                        targetHeight = targetCategoryView.getHeight();
                    }
                });

                // ----------------------------------------------------------
                // 获取 tagView 坐标状态
                if (targetTagView == null) {
                    // Without a tag view, the overlay is invalidated straight away and any child
                    // views are removed.
                    invalidate();
                    removeAllChildViews();
                    return;
                }

                targetTagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (tagLayoutReady) {
                            return;
                        }

                        targetTagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (targetTagView.getHeight() > 0 && targetTagView.getWidth() > 0) {
                            tagLayoutReady = true;
                        }
                        int[] coords = new int[2];
                        targetTagView.getLocationInWindow(coords);
                        tagLocation = new Point(coords[0], coords[1]);
                        tagWidth = targetTagView.getWidth();
                        tagHeight = targetTagView.getHeight();
                    }
                });

                // The flags are set only inside the listeners, which run on a later layout pass,
                // so this check passes only when both were already set, for example by an earlier
                // show of the same view.
                if (layoutReady && tagLayoutReady) {
                    invalidate();
                    removeAllChildViews();
                }
            }
        }, getDelay());
    }
}
