/*
 * Draws a dimmed full-screen guide, chosen by currentGuideType, with rounded holes cut over target
 * views and tip images around them. Callers configure it through the setters and then call show(),
 * which checks StoreUtils for one-time guides. After the delay, show() adds the view to the
 * activity's decor view and records each target's window position and size from layout listeners.
 * onDraw paints the dim layer into an off-screen bitmap, lets the routine for the type clear holes
 * and draw images there, and copies the result to the screen. A tap notifies the callback, fades
 * the view out and detaches it.
 */
package com.brarara.wcs.ui.tips;

import net.sourceforge.ralsario.tips.ShowTipsViewInterface;
import net.sourceforge.ralsario.tips.StoreUtils;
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
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.brarara.common.draw.DensityUtils;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.orhanobut.logger.Logger;

public class GuidePageTipsView extends RelativeLayout {

    private static final String TAG = "HomePageTipsView";

    /**
     * Guide type codes read by onDraw's switch to pick the drawing routines; a value with no case
     * there, such as 11 or 12, draws only the dimmed layer.
     */
    public static final int GUIDE_TYPE_HOME=1;
    public static final int GUIDE_TYPE_CATEGORY=2;
    public static final int GUIDE_TYPE_CATEGORY_SORT=3;
    public static final int GUIDE_TYPE_TASK_DELETE=4;
    public static final int GUIDE_TYPE_TASK_RECOMMEND=5;
    public static final int GUIDE_TYPE_TASK_REWARD=6;
    public static final int GUIDE_TYPE_ADD=7;
    public static final int GUIDE_TYPE_TAG=8;
    public static final int GUIDE_TYPE_SCANNER=9;
    public static final int GUIDE_TYPE_TIPS_BLOCK=10;
    public static final int GUIDE_TYPE_PROJECT=13;
    public static final int GUIDE_TYPE_DELETE_FULL=14;
    public static final int GUIDE_TYPE_MSG_FREE_1=15;
    public static final int GUIDE_TYPE_MSG_FREE_2=16;
    public static final int GUIDE_TYPE_MESSAGE_FREE=17;
    public static final int GUIDE_TYPE_MSG_FREE_3=18;

    /**
     * Receives gotItClicked when the overlay is tapped; when it is null a tap only dismisses the
     * view.
     */
    private ShowTipsViewInterface callback;
    /**
     * Starts at GUIDE_TYPE_HOME, so a view shown without setCurrentGuideType draws the home guide.
     */
    private int currentGuideType=1;

    /**
     * Key passed to StoreUtils.wasShown and markShown when displayOneTime is true; guides sharing
     * an ID are shown once between them.
     */
    private int displayOneTimeId = 0;
    /**
     * Milliseconds show() waits before adding the view to the window; a delay of 0 still runs that
     * step later through the message queue, not inside show().
     */
    private int delay = 0;

    /**
     * Corner radius in pixels for most cleared holes; initView sets 10, and drawAddButton
     * overwrites it with 8, which later draws of this instance keep.
     */
    private int cornerRadius;
    /**
     * Both heights are added directly to canvas pixel coordinates for the top-right holes and
     * image offsets, and both stay 0 until their setters run.
     */
    private int statusBarHeight;
    private int actionBarHeight;
    private boolean displayOneTime;
    /**
     * Of these, background_color feeds drawing: onDraw uses it for the dim layer and falls back to
     * black when it is 0.
     */
    private int title_color, description_color, background_color,circleColor;
    /**
     * Set by the layout listeners in show() once a target has a positive width and height; they
     * stop the listeners from reading geometry again and gate the final invalidate in show().
     */
    private boolean categoryLaidOut,tagLaidOut;
    /**
     * Kept for DensityUtils.dipTopx when converting the 3 dp insets of the top-right holes.
     */
    private Context context;
    private StoreUtils storeUtils;
    /**
     * Views whose window bounds become the holes; for the category guide types the category view
     * must be an ExpandTabView and the tag view must be set, because the sort image reads its
     * width.
     */
    private View targetCategoryView,targetTagView;

    /**
     * 获取屏幕像素
     */
    private int[] screenSize = new int[]{0, 0};
    /**
     * Size recorded by onSizeChanged and read by onDraw in its null-canvas branch.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Category target's window position and size, filled by the layout listener in show();
     * categoryPoint is null until then, so routines that read it need that listener to have run
     * before onDraw.
     */
    private int categoryHeight;
    private int categoryWidth;
    private Point categoryPoint;
    /**
     * Same for the tag target; tagWidth and tagHeight stay 0 and tagPoint stays null if no tag
     * view is set.
     */
    private int tagWidth;
    private int tagHeight;
    private Point tagPoint;

    /**
     * Every constructor stores the context and runs initView, so the view starts hidden until
     * show() makes it visible.
     */
    public GuidePageTipsView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public GuidePageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public GuidePageTipsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Clears a hole over the category target and draws the category tip image above it.
     */
    private void drawCategoryTips(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize) {
        final int categoryLocationX = categoryPoint.x;
        final int categoryLocationY = categoryPoint.y;
        // Dividing by 4 and multiplying back rounds the width down to a multiple of 4, e.g. 1081
        // becomes 1080; the hole runs from margin/2 to that width plus the target's x minus
        // margin, over the target's full height.
        int pagerWidth = categoryWidth / 4;
        RectF categoryRect = new RectF(0 + margin / 2, categoryLocationY,
                (pagerWidth * 4 + categoryLocationX) - margin, categoryLocationY + categoryHeight);
        canvas.drawRoundRect(categoryRect, cornerRadius, cornerRadius, transparentPaint);

        Paint circlePaint = new Paint();
        Bitmap targets = BitmapFactory.decodeResource(getResources(), R.drawable.category_tips);
        // The image is centred horizontally on the screen with its top at y minus the target
        // height minus margin, e.g. target y 300, height 100 and margin 20 give a top of 180, one
        // target height above the hole.
        canvas.drawBitmap(targets, screenSize[0] / 2 - targets.getWidth() / 2, categoryLocationY-categoryHeight-margin, circlePaint);
    }

    /**
     * Same hole rule as drawCategoryTips applied to the tag target, but the tags_tips image is
     * drawn with its top at the tag's bottom edge, below the hole.
     */
    private void drawTagTips(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize) {
        final int locationX = tagPoint.x;
        final int locationY = tagPoint.y;
        int pagerWidth = tagWidth/4 ;
        RectF categoryRect = new RectF(0 + margin/2, locationY,
                (pagerWidth * 4 + locationX) - margin, locationY + tagHeight);
        canvas.drawRoundRect(categoryRect, cornerRadius, cornerRadius, transparentPaint);

        Paint circlePaint = new Paint();
        Bitmap targets = BitmapFactory.decodeResource(getResources(), R.drawable.tags_tips);
        canvas.drawBitmap(targets, screenSize[0] / 2 -targets.getWidth() / 2, locationY + tagHeight, circlePaint);
    }

    /**
     * 在手机屏幕上画消息免费的整屏图片
     */
    private void drawMessageBackground(Canvas canvas) {
        Bitmap bitmap;
        Bitmap scaledBitmap;
        int width, height;
        // Each full-screen image is stretched to the display metrics size, ignoring its aspect
        // ratio.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        switch (currentGuideType) {
            case GUIDE_TYPE_MSG_FREE_1:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.msg_free1);
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                break;
            case GUIDE_TYPE_MSG_FREE_2:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.msg_free2);
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                break;
            case GUIDE_TYPE_MESSAGE_FREE:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.message_free);
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                break;
            // GUIDE_TYPE_MSG_FREE_3 also reaches this method from onDraw but has no case here, so
            // it shows only the dim layer.
            default:
                break;
        }
    }

    /**
     * Hidden by default; show() makes it visible after adding it to the window, and the
     * transparent background leaves onDraw's overlay as the only paint of this view.
     */
    private void initView() {
        setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        cornerRadius = 10;
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Persists which one-time IDs have already been shown; read and written by show().
        storeUtils = new StoreUtils(getContext());

        // A tap anywhere on the overlay tells the callback, fades alpha from 1 to 0 over 250 ms,
        // hides the view and removes it from the decor view 100 ms later; the removal casts
        // getContext() to Activity, so the view must be created with an Activity context.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    getCallback().gotItClicked();
                }
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(250);
                startAnimation(anim);
                setVisibility(View.GONE);
                postDelayed(new Runnable() {
                                public void run() {
                                    ((ViewGroup) ((Activity) getContext()).getWindow()
                                            .getDecorView())
                                            .removeView(GuidePageTipsView.this);
                                }
                            }
                        , 100);
            }
        });
    }

    /**
     * Clears a circle over the top-right corner and draws the login tip image.
     */
    private void drawLoginTips(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        // The radius is actionBarHeight times the square root of 2, the diagonal of a square of
        // that side: 112 gives sqrt(25088) = 158.39, cut to 158; an action bar height of 0 falls
        // back to 220.
        int tipsRadius = (int) Math.sqrt(2 * actionBarHeight*actionBarHeight);
        if(tipsRadius==0)
            tipsRadius=220;

        int screenWidth = screenSize[0];

        // The centre sits on the right screen edge at half the status bar height, so only the left
        // half of the circle lies on screen.
        canvas.drawCircle(screenWidth, statusBarHeight/2, tipsRadius, transparentPaint);

        Paint circlePaint = new Paint();
        Bitmap targets = BitmapFactory.decodeResource(getResources(), R.drawable.login_tips);

        int width=targets.getWidth();
        int height=targets.getHeight();
        Logger.i("width    "+width+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
        // x is (screenWidth - width/2)/2, e.g. a 1080 px screen and a 400 px image give (1080 -
        // 200)/2 = 440; the image is vertically centred on the radius line.
        canvas.drawBitmap(targets, (screenWidth-width/2)/2, tipsRadius-height/2, circlePaint);
    }

    /**
     * Draws two bottom-aligned, language-specific tip images, one centred on the first quarter of
     * the screen width and one on the third quarter; tipsRadius only feeds the log lines.
     */
    private void drawTaskTips(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        int tipsRadius = (int) Math.sqrt(2 * actionBarHeight*actionBarHeight);
        if(tipsRadius==0)
            tipsRadius=220;

        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        // Unlisted language codes keep the English image set before the switch; a null language
        // makes the String switch throw NullPointerException.
        String languageId=SystemService.getInstance().getLanguage();
        int resId=R.drawable.guide_tips_task_en;
        switch (languageId){
            case "zh":{
                resId=R.drawable.guide_tips_task_zh;
                break;
            }
            case "en":{
                resId=R.drawable.guide_tips_task_en;
                break;
            }
            case "vi":{
                resId=R.drawable.guide_tips_task_vi;
                break;
            }
            case "ms":{
                resId=R.drawable.guide_tips_task_ms;
                break;
            }
            case "km":{
                resId=R.drawable.guide_tips_task_km;
                break;
            }
        }
        Paint circlePaint = new Paint();
        Bitmap targets = BitmapFactory.decodeResource(getResources(),resId);

        int width=targets.getWidth();
        int height=targets.getHeight();
        Logger.i("width    "+width+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
        // Centred on screenWidth/4: with 1080 px and a 300 px image, x = 270 - 150 = 120, and the
        // image's bottom edge meets the screen bottom.
        canvas.drawBitmap(targets, (screenWidth/4-width/2), screenHeight-height, circlePaint);

        languageId=SystemService.getInstance().getLanguage();
        resId=R.drawable.guide_tips_more_en;
        switch (languageId){
            case "zh":{
                resId=R.drawable.guide_tips_more_zh;
                break;
            }
            case "en":{
                resId=R.drawable.guide_tips_more_en;
                break;
            }
            case "vi":{
                resId=R.drawable.guide_tips_more_vi;
                break;
            }
            case "ms":{
                resId=R.drawable.guide_tips_more_ms;
                break;
            }
            case "km":{
                resId=R.drawable.guide_tips_more_km;
                break;
            }
        }
        Paint morePaint = new Paint();
        Bitmap moreBitmap = BitmapFactory.decodeResource(getResources(),resId);

        int moreWidth=moreBitmap.getWidth();
        int moreHeight=moreBitmap.getHeight();
        Logger.i("width    "+moreWidth+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
        // Adding screenWidth/2 moves the centre to three quarters of the width, e.g. 120 + 540 =
        // 660 for the same sizes.
        canvas.drawBitmap(moreBitmap, (screenWidth/4-moreWidth/2)+screenWidth/2, screenHeight-moreHeight, morePaint);
    }

    /**
     * Clears a fixed 130 px tall hole over the left half of the row, taking x from the tag target
     * and y from the category target, and draws the first block tip above it.
     */
    private void drawTipsBlock1(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        final int locationX = tagPoint.x;
        final int locationY = categoryPoint.y;
        int pagerWidth = tagWidth/4 ;
        RectF nouseRect = new RectF(0 + margin/2, locationY,
                (pagerWidth * 4 + locationX - margin) / 2, locationY + 130);
        canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);

        Paint circlePaint = new Paint();

        // Same language lookup and English fallback as drawTaskTips.
        String languageId = SystemService.getInstance().getLanguage();
        int resId=R.drawable.guide_tips_block1_en;
        switch (languageId){
            case "zh":{
                resId=R.drawable.guide_tips_block1_zh;
                break;
            }
            case "en":{
                resId=R.drawable.guide_tips_block1_en;
                break;
            }
            case "vi":{
                resId=R.drawable.guide_tips_block1_vi;
                break;
            }
            case "ms":{
                resId=R.drawable.guide_tips_block1_ms;
                break;
            }
            case "km":{
                resId=R.drawable.guide_tips_block1_km;
                break;
            }
        }

        Bitmap targets = BitmapFactory.decodeResource(getResources(), resId);
        // The image starts at the left edge, 235 px above the hole's top.
        canvas.drawBitmap(targets, 0, locationY-235, circlePaint);
    }

    /**
     * 画整块按钮的提示
     */
    private void drawTipsBlock2(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        // Mirrors drawTipsBlock1 on the right half, shifting both hole edges by screenSize[0]/2
        // and using the tag target's y: a 1080 px screen with tag x 0, width 1080 and margin 20
        // gives a hole from 550 to 1070.
        final int locationX = tagPoint.x;
        final int locationY = tagPoint.y;
        int pagerWidth = tagWidth/4 ;
        RectF nouseRect = new RectF(0 + margin/2+screenSize[0]/2, locationY,
                (pagerWidth * 4 + locationX - margin) / 2 + screenSize[0]/2, locationY + 130);
        canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);

        Paint circlePaint = new Paint();

        String languageId = SystemService.getInstance().getLanguage();
        int resId=R.drawable.guide_tips_block2_en;
        switch (languageId){
            case "zh":{
                resId=R.drawable.guide_tips_block2_zh;
                break;
            }
            case "en":{
                resId=R.drawable.guide_tips_block2_en;
                break;
            }
            case "vi":{
                resId=R.drawable.guide_tips_block2_vi;
                break;
            }
            case "ms":{
                resId=R.drawable.guide_tips_block2_ms;
                break;
            }
            case "km":{
                resId=R.drawable.guide_tips_block2_km;
                break;
            }
        }

        Bitmap images = BitmapFactory.decodeResource(getResources(),resId);
        // The image is right-aligned margin px from the screen edge, with its top 7*margin+10 px
        // (150 with margin 20) above the tag's top.
        canvas.drawBitmap(images, screenSize[0]-images.getWidth()-margin, locationY-margin*7-10, circlePaint);
    }

    /**
     * Draws the long-press tip centred horizontally with its top at the category target's y,
     * without clearing a hole.
     */
    private void drawLongTouchTip(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        Bitmap targets;
        Paint circlePaint;

        circlePaint = new Paint();

        targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_longtouch);

        //category
        final int locationX = categoryPoint.x;
        final int locationY = categoryPoint.y;
        canvas.drawBitmap(targets, (screenSize[0]-targets.getWidth())/2, locationY, circlePaint);
    }

    /**
     * Draws the add-tag tip centred horizontally, starting halfway down the tag target; no hole is
     * cleared.
     */
    private void drawAddTagTip(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        Bitmap targets;
        Paint circlePaint;

        circlePaint = new Paint();

        targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_addtag);

        //tag
        final int locationX = tagPoint.x;
        final int locationY = tagPoint.y;
        canvas.drawBitmap(targets, (screenSize[0]-targets.getWidth())/2, locationY+tagHeight/2, circlePaint);
    }

    /**
     * Draws one bottom-aligned tip centred horizontally; tipsRadius only feeds the log line.
     */
    private void drawFreeTips(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        int tipsRadius = (int) Math.sqrt(2 * actionBarHeight*actionBarHeight);
        if(tipsRadius==0)
            tipsRadius=220;

        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        Paint circlePaint = new Paint();
        Bitmap targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_free_tips);

        int width=targets.getWidth();
        int height=targets.getHeight();
        Logger.i("width    "+width+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
        canvas.drawBitmap(targets, (screenWidth/2-width/2), screenHeight-height, circlePaint);
    }

    /**
     * Drops any child views of this layout; show() calls it right after invalidate().
     */
    private void removeAllChildren() {
        removeAllViews();
    }

    /**
     * Clears a rounded square at the top right of the action bar band and draws the sort tip to
     * its left.
     */
    private void drawAllRotateHint(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        int rotateRadius = (int) Math.sqrt(2 * actionBarHeight*actionBarHeight);
        // Edges: left at screen width minus actionBarHeight, right 3 dp in from the screen edge,
        // top and bottom 3 dp inside the band that starts below the status bar; the corner radius
        // is a fixed 10, not cornerRadius.
        canvas.drawRoundRect(new RectF(screenSize[0]-actionBarHeight, statusBarHeight+ DensityUtils.dipTopx(context, 3), screenSize[0]-DensityUtils.dipTopx(context, 3), actionBarHeight+ statusBarHeight -DensityUtils.dipTopx(context, 3)), 10, 10, transparentPaint);

        Paint circlePaint = new Paint();
        Bitmap targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_allsrots);
        // The image's right edge meets the hole's left edge, and its top is 1.5 margins (30 px)
        // above the action bar's bottom.
        canvas.drawBitmap(targets, screenSize[0] - targets.getWidth() - actionBarHeight, actionBarHeight+statusBarHeight-margin-margin/2, circlePaint);
    }

    /**
     * Draws a half-size or full-screen image for the project and full delete guides, with no hole.
     */
    private void drawProjectTips(Canvas canvas){
        Bitmap targets;

        //get screen width
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;

        // For the project guide the image is scaled to half the display on each axis and drawn a
        // quarter in, e.g. 1080x1920 becomes 540x960 at (270, 480); the delete guide is stretched
        // to the whole display.
        switch (currentGuideType){
            case GUIDE_TYPE_PROJECT:{
                Paint circlePaint = new Paint();
                String languageId=SystemService.getInstance().getLanguage();
                int resId=R.drawable.guide_tips_project_en;
                switch (languageId){
                    case "zh":{
                        resId=R.drawable.guide_tips_project_zh;
                        break;
                    }
                    case "en":{
                        resId=R.drawable.guide_tips_project_en;
                        break;
                    }
                    case "vi":{
                        resId=R.drawable.guide_tips_project_vi;
                        break;
                    }
                    case "ms":{
                        resId=R.drawable.guide_tips_project_ms;
                        break;
                    }
                    case "km":{
                        resId=R.drawable.guide_tips_project_km;
                        break;
                    }
                }
                targets = BitmapFactory.decodeResource(getResources(),resId);
                // centred by the size of the scaled image
                canvas.drawBitmap(Bitmap.createScaledBitmap(targets,width/2,height/2,true),
                        (width-width/2)/2, (height-height/2)/2, circlePaint);
                break;
            }
            // This language table includes km, which the GUIDE_TYPE_TASK_DELETE branch of
            // drawTaskGuide does not.
            case GUIDE_TYPE_DELETE_FULL:{
                Paint circlePaint = new Paint();
                String languageId=SystemService.getInstance().getLanguage();
                int resId=R.drawable.guide_delete_task_en;
                switch (languageId){
                    case "zh":{
                        resId=R.drawable.guide_delete_task_zh;
                        break;
                    }
                    case "en":{
                        resId=R.drawable.guide_delete_task_en;
                        break;
                    }
                    case "vi":{
                        resId=R.drawable.guide_delete_task_vi;
                        break;
                    }
                    case "ms":{
                        resId=R.drawable.guide_delete_task_ms;
                        break;
                    }
                    case "km":{
                        resId=R.drawable.guide_delete_task_km;
                        break;
                    }
                }
                targets = BitmapFactory.decodeResource(getResources(),resId);
                targets=Bitmap.createScaledBitmap(targets,width,height,true);
                canvas.drawBitmap(targets, 0, 0, circlePaint);
                break;
            }

            default:break;
        }


    }

    /**
     * Clears the same top-right hole as drawAllRotateHint and draws the scanner tip below it.
     */
    private void drawScannerTip(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize){
        Bitmap targets;
        int tipsRadius = (int) Math.sqrt(2 * actionBarHeight*actionBarHeight);

        canvas.drawRoundRect(new RectF(screenSize[0]-actionBarHeight, statusBarHeight+ DensityUtils.dipTopx(context, 3), screenSize[0]-DensityUtils.dipTopx(context, 3), actionBarHeight+ statusBarHeight -DensityUtils.dipTopx(context, 3)), 10, 10, transparentPaint);

        //scanner
        Paint circlePaint = new Paint();
        targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_scanner);
        // With actionBarHeight 112 and margin 20, x = screen width - image width - 46 + 20 and y =
        // 158 + 20 = 178; tipsRadius has no fallback here, so an action bar height of 0 puts the
        // image top at 20.
        canvas.drawBitmap(targets, screenSize[0] - targets.getWidth() - (actionBarHeight-margin)/2 + margin, tipsRadius+margin, circlePaint);
    }



    /**
     * Cuts holes over the category and tag targets for the category and task guide types and draws
     * the matching tip images.
     */
    private void drawTaskGuide(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize) {
        int nouseLeft, nouseTop, nouseRight, nouseBottom;
        int nouseLeft2, nouseTop2, nouseRight2, nouseBottom2;
        final int categoryLocationX = categoryPoint.x;
        final int categoryLocationY = categoryPoint.y;
        transparentPaint.setAntiAlias(true);

        // Default hole: the category target's vertical span, from margin/2 to categoryWidth -
        // margin, without using the target's x.
        nouseLeft = 0 + margin / 2;
        nouseTop = categoryLocationY;
        nouseRight = categoryWidth - margin;
        nouseBottom = categoryLocationY + categoryHeight;

        // The tag hole is the tag bounds inset by margin/2 on each side: a tag at (900, 200) sized
        // 180x100 with margin 20 gives 910, 210, 1070, 290; with no tag view it is an empty
        // rectangle at 0.
        if(targetTagView!=null){
            nouseLeft2 = tagPoint.x + margin / 2;
            nouseTop2 = tagPoint.y + margin / 2;
            nouseRight2 = nouseLeft2 + tagWidth - margin;
            nouseBottom2 = nouseTop2 + tagHeight - margin;
        }
        else {
            nouseLeft2 = nouseTop2 = nouseRight2 = nouseBottom2 = 0;
        }
        //region 画任务的取消框
        switch (currentGuideType){
            case GUIDE_TYPE_CATEGORY:
            case GUIDE_TYPE_CATEGORY_SORT:{
                // The cast requires an ExpandTabView, and with 0 tabs the integer division below
                // throws ArithmeticException.
                int tabCount = ((ExpandTabView) targetCategoryView).getTabCount();
                nouseTop = categoryLocationY + margin / 2;
                if (nouseRight != 0){
                    // The category hole shrinks to one tab's share of the width left of the tag:
                    // screen 1080, tag width 180, 3 tabs and margin 20 give 900/3 - 10 = 290.
                    nouseRight = (screenSize[0] - tagWidth) / tabCount - margin / 2;
                }
                nouseBottom = categoryLocationY + categoryHeight - margin / 2;

                //清理按钮的空间
                RectF nouseRect = new RectF(nouseLeft2, nouseTop2, nouseRight2, nouseBottom2);
                canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);
                break;
            }
            case GUIDE_TYPE_TASK_DELETE:{
                //在类目里面挖出1个空白框，可以点击进去
                nouseLeft = categoryLocationX + margin / 2;
                nouseRight = nouseLeft + categoryWidth - margin;
                nouseBottom = categoryLocationY + categoryHeight;
                RectF nouseRect = new RectF(nouseLeft, categoryLocationY, nouseRight, nouseBottom);
                canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);
                break;
            }

            case GUIDE_TYPE_TASK_RECOMMEND:{
                //在类目里面挖出1个空白框，可以点击进去
                nouseLeft = categoryLocationX - margin / 2;
                nouseTop = categoryLocationY - margin / 2;
                nouseRight = nouseLeft + categoryWidth + margin;
                nouseBottom = categoryLocationY + categoryHeight + margin / 2;
                RectF nouseRect = new RectF(nouseLeft, nouseTop, nouseRight, nouseBottom);
                canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);
                break;
            }
            case GUIDE_TYPE_TASK_REWARD:{
                //在类目里面挖出1个空白框，可以点击进去
                int categoryLeft = categoryLocationX + margin / 2;
                RectF nouseRect = new RectF(categoryLeft, categoryLocationY,
                        categoryLeft + categoryWidth - margin, categoryLocationY + categoryHeight);
                canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);
                //在标签里面挖出1个空白框
                nouseLeft = tagPoint.x - margin / 2;
                nouseTop = tagPoint.y - margin / 2;
                nouseRight = nouseLeft + tagWidth + margin;
                nouseBottom = tagPoint.y + tagHeight + margin / 2;
                nouseRect = new RectF(nouseLeft, nouseTop, nouseRight, nouseBottom);
                canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);
                break;
            }


        }
        // Clears whatever rectangle the nouse values hold after the switch; for the category types
        // this is the only place the category hole is cut, and for the task types it repeats the
        // last rectangle drawn in the switch.
        RectF nouseRect = new RectF(nouseLeft, nouseTop, nouseRight, nouseBottom);
        canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);
        //endregion

        /*
         region  画文字到背景图片上去
        */
        Paint circlePaint = new Paint();
        Bitmap targets;
        switch (currentGuideType) {
            case GUIDE_TYPE_CATEGORY:
            case GUIDE_TYPE_CATEGORY_SORT: {

                targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_task_category);
                canvas.drawBitmap(targets, nouseLeft+margin*2, nouseBottom+margin,
                        circlePaint);

                 //排序
                 targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_sort_change_bottom);
                 // Right-aligned, then moved left by half the tag view's width and back right by
                 // margin; targetTagView must be set for these types.
                 canvas.drawBitmap(targets, screenSize[0]-targets.getWidth() - targetTagView.getWidth()/2 + margin, nouseBottom+margin*2,
                 circlePaint);

                break;
            }
            case GUIDE_TYPE_TASK_DELETE: {
                int resId = R.drawable.guide_delete_task;
                // The China edition keeps the default image; other editions pick by language, and
                // codes other than en, ms, vi and zh also keep the default.
                if (!SystemService.getInstance().isChinaEdition()) {
                    String languageId = SystemService.getInstance().getLanguage();
                    switch (languageId) {
                        case "en": {
                            resId = R.drawable.guide_delete_task_en;
                            break;
                        }
                        case "ms": {
                            resId = R.drawable.guide_delete_task_ms;
                            break;
                        }
                        case "vi": {
                            resId = R.drawable.guide_delete_task_vi;
                            break;
                        }
                        case "zh": {
                            resId = R.drawable.guide_delete_task_zh;
                            break;
                        }
                    }
                }
                targets = BitmapFactory.decodeResource(getResources(), resId);
                canvas.drawBitmap(targets, (screenSize[0]-targets.getWidth())/2, categoryLocationY + categoryHeight+margin,
                        circlePaint);
                break;
            }
            case GUIDE_TYPE_TASK_RECOMMEND: {
                targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_recomend_reward);
                // Centred, then moved right by the image's own height, with its bottom margin px
                // above nouseTop.
                canvas.drawBitmap(targets, (screenSize[0]-targets.getWidth())/2+targets.getHeight(), nouseTop-targets.getHeight()-margin,
                        circlePaint);
                break;
            }

            case GUIDE_TYPE_TASK_REWARD: {
                targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_delete_task);
                canvas.drawBitmap(targets, (screenSize[0]-targets.getWidth())/2, categoryLocationY+categoryHeight + margin,
                        circlePaint);

                // Here nouseTop is the top of the enlarged tag hole, so this image sits above the
                // tag target.
                targets = BitmapFactory.decodeResource(getResources(), R.drawable.guide_recomend_reward);
                canvas.drawBitmap(targets, (screenSize[0]-targets.getWidth())/2+targets.getHeight(), nouseTop-targets.getHeight()-margin,
                        circlePaint);
                break;
            }
            default:
                break;
        }
        /*
         endregion
        */
    }

    public int getBackground_color() {
        return background_color;
    }

    public ShowTipsViewInterface getCallback() {
        return callback;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCurrentGuideType() {
        return currentGuideType;
    }

    public int getDelay() {
        return delay;
    }

    public int getDescription_color() {
        return description_color;
    }

    public int getDisplayOneTimeID() {
        return displayOneTimeId;
    }

    public int getTitle_color() {
        return title_color;
    }

    public boolean isDisplayOneTime() {
        return displayOneTime;
    }

    /**
     * Rebuilds the whole overlay on every draw.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap bmOverlay ;

        if(null != canvas){
            // A new ARGB_8888 bitmap at 4 bytes per pixel is allocated each draw, about 8.3 MB for
            // 1080x1920.
            bmOverlay = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        else {
            bmOverlay = Bitmap.createBitmap(viewWidth, viewHeight,
                    Bitmap.Config.ARGB_8888);
        }


        Canvas mapCanvas = new Canvas(bmOverlay);
        Paint mBackgroundColor = new Paint();
        if (background_color != 0)
            mBackgroundColor.setColor(background_color);
        else
            mBackgroundColor.setColor(Color.parseColor("#000000"));
        // setAlpha runs after setColor, so the dim layer is alpha 200 of 255 whatever alpha
        // background_color carries.
        mBackgroundColor.setAlpha(200);
        mBackgroundColor.setAntiAlias(true);

        mapCanvas.drawRect(0, 0, mapCanvas.getWidth(), mapCanvas.getHeight(), mBackgroundColor);

        Paint transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR makes every pixel a shape covers fully transparent; doing this on the separate
        // bitmap erases only the dim layer, so the content below shows through the holes when the
        // bitmap is copied onto the view's canvas.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        transparentPaint.setAntiAlias(true);

        // Tip positions use the screen size from DensityUtils, refreshed on each draw, not the
        // view's own size.
        screenSize = DensityUtils.getScreenSize(getContext());

        // Every routine gets a margin of 20 px; within a case, later routines paint over earlier
        // ones on the same bitmap.
        switch (getCurrentGuideType()){
            case GUIDE_TYPE_HOME:{
                drawTagTips(20, mapCanvas, transparentPaint, screenSize);
                drawCategoryTips(20, mapCanvas, transparentPaint, screenSize);
                drawLoginTips(20, mapCanvas, transparentPaint, screenSize);
                drawFreeTips(20, mapCanvas, transparentPaint, screenSize);
                break;
            }
            case GUIDE_TYPE_CATEGORY:
            case GUIDE_TYPE_CATEGORY_SORT:{
                drawTaskGuide(20, mapCanvas, transparentPaint, screenSize);
                break;
            }
            case GUIDE_TYPE_TASK_DELETE:
            case GUIDE_TYPE_TASK_RECOMMEND:
            case GUIDE_TYPE_TASK_REWARD:{
                drawTaskGuide(20, mapCanvas, transparentPaint, screenSize);
                break;
            }
            case GUIDE_TYPE_PROJECT:
            case GUIDE_TYPE_DELETE_FULL:{
                drawProjectTips(mapCanvas);
                break;
            }
            case GUIDE_TYPE_ADD:{
                drawAllRotateHint(20, mapCanvas, transparentPaint, screenSize);
                drawAddButton(20, mapCanvas, transparentPaint, screenSize);
                break;
            }
            case GUIDE_TYPE_TAG:{
                drawLongTouchTip(20, mapCanvas, transparentPaint, screenSize);
                drawAddTagTip(20, mapCanvas, transparentPaint, screenSize);
                break;
            }
            case GUIDE_TYPE_SCANNER:{
                drawScannerTip(20, mapCanvas, transparentPaint, screenSize);
                break;
            }
            case GUIDE_TYPE_TIPS_BLOCK:{
                drawTipsBlock1(20, mapCanvas, transparentPaint, screenSize);
                drawTipsBlock2(20, mapCanvas, transparentPaint, screenSize);
                drawTaskTips(20, mapCanvas, transparentPaint, screenSize);
                break;
            }

            case GUIDE_TYPE_MSG_FREE_1:
            case GUIDE_TYPE_MSG_FREE_2:
            case GUIDE_TYPE_MESSAGE_FREE:
            case GUIDE_TYPE_MSG_FREE_3:
                drawMessageBackground(mapCanvas);
                break;

            default:
                break;
        }

        canvas.drawBitmap(bmOverlay, 0, 0, new Paint());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Clears a hole over the tag target and draws the add tip below it.
     */
    private void drawAddButton(int margin, Canvas canvas, Paint transparentPaint, int[] screenSize) {
        int pagerWidth ;
        final int tagLocationX = tagPoint.x;
        final int tagLocationY = tagPoint.y;

        // The assignment persists in the field, so holes drawn afterwards by this instance also
        // use radius 8.
        cornerRadius = 8;
        // margin*2/3 is the integer 13 with margin 20, so the hole is the tag bounds inset by 13
        // px on each side.
        pagerWidth = tagWidth - margin*2/3;
        RectF nouseRect = new RectF(tagLocationX + margin*2/3, tagLocationY + margin*2/3,
                tagLocationX + pagerWidth, tagLocationY - margin*2/3 + tagHeight);
        canvas.drawRoundRect(nouseRect, cornerRadius, cornerRadius, transparentPaint);

        Bitmap targets;

        Paint circlePaint = new Paint();

        targets = BitmapFactory.decodeResource(getResources(),
                R.drawable.guide_add);
        // When the tag has no height or its y is below 1, the image top falls back to
        // actionBarHeight + statusBarHeight + tagHeight + 30; otherwise it starts 10 px below the
        // tag's bottom.
        canvas.drawBitmap(targets, screenSize[0] - margin/2 - targets.getWidth(), tagHeight < 1 || tagLocationY<1
                        ? actionBarHeight + statusBarHeight + tagHeight +margin*3/2
                        : tagLocationY + tagHeight + margin/2 ,
                circlePaint);

    }

    /**
     * Used as pixels for the top-right holes and the tipsRadius formula; 0 makes drawLoginTips,
     * drawTaskTips and drawFreeTips use radius 220.
     */
    public void setActionBarHeight(int actionbarHeight) {
        this.actionBarHeight = actionbarHeight;
    }

    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Only stores the type; it takes effect on the next onDraw, so set it before show().
     */
    public void setCurrentGuideType(int currentGuideType) {
        this.currentGuideType = currentGuideType;
    }

    /**
     * time in millis
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDescription_color(int description_color) {
        this.description_color = description_color;
    }

    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public void setDisplayOneTimeID(int id) {
        displayOneTimeId = id;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Must be set before show(), whose delayed task reads it to register the layout listener.
     */
    public void setTargetCategoryView(View targetView) {
        this.targetCategoryView = targetView;
    }

    public void setTargetTagView(View targetView) {
        this.targetTagView = targetView;
    }

    public void setTitle_color(int title_color) {
        this.title_color = title_color;
    }

    public void show(final Activity activity) {
        // A one-time guide already shown hides and detaches itself at once; otherwise it is marked
        // shown now, before the delayed display has run.
        if (isDisplayOneTime()) {
            if (storeUtils.wasShown(getDisplayOneTimeID())) {
                setVisibility(View.GONE);
                ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView())
                        .removeView(GuidePageTipsView.this);
                return;
            } else {
                storeUtils.markShown(getDisplayOneTimeID());
            }
        }
        // new Handler() binds to the calling thread's Looper, so show() must run on a thread that
        // has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Adds to the decor view of the activity argument, while dismissal removes from
                // the Activity in getContext(), so the view is detached only when both are the
                // same activity.
                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                viewGroup.addView(GuidePageTipsView.this);
                setVisibility(View.VISIBLE);
                // Without a category target nothing is measured and no invalidate is requested
                // here.
                if(targetCategoryView==null){
                    return;
                }
                targetCategoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (categoryLaidOut){
                            return;
                        }

                        // The listener unregisters on its first call even when the view measured
                        // 0, so a zero size stays recorded and categoryLaidOut stays false.
                        targetCategoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        if (targetCategoryView.getHeight()>0 && targetCategoryView.getWidth()>0){
                            categoryLaidOut = true;
                        }

                        int[] location = new int[2];
                        targetCategoryView.getLocationInWindow(location);
                        final int locationX = location[0], locationY = location[1];

                        categoryPoint = new Point(locationX, locationY);

                        categoryWidth=targetCategoryView.getWidth();
                        categoryHeight=targetCategoryView.getHeight();
                    }
                });

                // With no tag target only the category listener is registered, the view is redrawn
                // now, and tagPoint stays null for this guide.
                if(targetTagView==null){
                    invalidate();
                    removeAllChildren();
                    return;
                }

                targetTagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (tagLaidOut){
                            return;
                        }

                        // Same one-shot rule as the category listener: unregister first, mark laid
                        // out only for a positive size.
                        targetTagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        if (targetTagView.getHeight()>0 && targetTagView.getWidth()>0){
                            tagLaidOut = true;
                        }

                        int[] location = new int[2];
                        targetTagView.getLocationInWindow(location);
                        final int locationX = location[0], locationY = location[1];

                        tagPoint = new Point(locationX, locationY);

                        tagWidth=targetTagView.getWidth();
                        tagHeight=targetTagView.getHeight();
                    }
                });

                // The flags are set only inside the listeners, which run on a later layout pass,
                // so here both are true only if an earlier show() on this instance set them.
                if (categoryLaidOut && tagLaidOut){
                    invalidate();
                    removeAllChildren();
                }

            }
        }, getDelay());
    }

}
