/*
 * Runs a camera screen that checks scanned or typed barcodes against an expected list from the
 * launching intent and returns the accepted ones as a JSON string. A segmented group picks one of
 * three modes: live decoding inside a small movable frame, a photo decoded inside a larger frame,
 * or a photo with the code typed by hand. The camera opens once the preview surface exists, either
 * in surfaceCreated or directly in onResume, and a CaptureActivityHandler is then created. Decoded
 * results reach handleDecode, which checks the format and the list, may ask for a price, and
 * stores the code through addValue, which keeps one entry per code in resultArray. resultHandle
 * finishes with RESULT_OK when every expected code is in, or when the user leaves.
 */
package com.brarara.wcs.scanv2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.service.utils.WcsToast;
import com.brarara.wcs.scan.R;
import com.brarara.wcs.scanv4.view.SegmentedRadioGroup;
import com.brarara.wcs.scanv2.camera.CameraManager;
import com.brarara.wcs.scanv2.camera.PictureCallback;
import com.brarara.wcs.scanv2.decode.CaptureActivityHandler;
import com.brarara.wcs.scanv4.view.InputBarcodeDialog;
import com.brarara.wcs.scanv4.view.InputPriceDialog;
import com.onurciner.oxswipe.OXSwipe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This activity opens the camera and scans barcodes. It draws a viewfinder to help
 * the user place the barcode correctly and returns the scanned codes as JSON.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Request code for the image chooser started from the album button in onClick.
     */
    private static final int REQUEST_CODE = 100;
    private static final int PARSE_BARCODE_SUC = 200;
    private static final int PARSE_BARCODE_FAIL = 300;

    public final static int BAR_CODE = 0;
    public final static int QR_CODE = 1;
    public final static int TYPE_ALL = 2;
    /**
     * Compared with BAR_CODE and QR_CODE in validateBarcodeType; TYPE_ALL, the intent default,
     * accepts any format.
     */
    public int scanType;// 0 条形码   1 二维码  2 全部

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    private ImageView takePhotoImageView;
    private ImageView previewImageView;
    TextView barcodeTextView;
    private TextView totalCodeTextView;
    private TextView scannedCodeTextView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera at
     * once or wait for the callback, and onPause removes the callback only while it is false.
     */
    private boolean hasSurface;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private IntentSource source;
    /**
     * Off and on durations in milliseconds: wait 100, vibrate 1000, wait 100, vibrate 1000.
     * handleDecode plays it once on API 21 to 25.
     */
    private long[] pattern;
    private boolean isFlashlightOpen;
    private Vibrator mVibrator;
    /**
     * Expected codes from the intent's codes extra, as a fixed-size Arrays.asList view, or an
     * empty list when the extra is missing or empty.
     */
    private List<String> codes;
    /**
     * Codes accepted so far; isCompleted compares it with codes.
     */
    private Set<String> scanCodes;
    private boolean loadFromAlbum;
    private ImageView cutImageView;// 图片裁切框部分
    private ImageView scanCodeMarkImageView;
    private ImageView bigScanCodeMarkImageView;
    private SegmentedRadioGroup segmentRadioGroup;
    private Rect cutRect;// 截图区域相对于屏幕的坐标
    private View previewImageViewWrapper;
    private String savePath;
    private String imagePath;
    /**
     * When true, each accepted code waits for InputPriceDialog; when false its price is stored as
     * 0.
     */
    boolean price;
    /**
     * When false, no preview or photo is kept, the stored imagePath is empty, and the photo button
     * only shows a toast.
     */
    private boolean needImage;
    /**
     * Latest rotated photo from takePicture; in photo-and-decode mode handleDecode shows it
     * instead of cropping a preview frame. switchMode drops the reference.
     */
    private Bitmap pictureBitmap;
    /**
     * Small frame in screen pixels, moved by the swipe handlers; returned by getFramingRect except
     * in photo-and-decode mode.
     */
    private Rect framingRect;
    private Rect bigFramingRect;
    /**
     * A result kept until a decode handler exists to receive it.
     */
    private Result savedResultToShow;

    /**
     * Objects with code, price, imagePath and type, at most one per code; resultHandle returns it
     * as text.
     */
    private JsonArray resultArray;
    private AudioAttributes audioAttributes;
    private VibrationEffect vibrationEffect;
    private String SCANV2_FIRST_IN = "SCANV2_FIRST_IN";
    /**
     * Starts true, so restartPreviewAndDecode does nothing until handleDecode or switchMode sets
     * it false.
     */
    private boolean isRunning=true;



    /**
     * Builds one result object and replaces any earlier entry with the same code, so the latest
     * price and image win. The loop breaks right after the remove, so iteration never continues
     * over the changed array. A price that is not a number makes Double.parseDouble throw
     * NumberFormatException before anything is stored. The counter shows resultArray.size(), so
     * scanning A, B, then A again shows 1, 2, 2.
     */
    private void addValue(String price, String imagePath, String code, int type) {
        JsonObject obj = new JsonObject();
        obj.addProperty("code", code);
        obj.addProperty("price", Double.parseDouble(price));
        obj.addProperty("imagePath", imagePath);
        obj.addProperty("type", type);
        for (JsonElement element : resultArray) {
            String exitsCode = JsonUtils.jsonElementToString(element.getAsJsonObject().get("code"));
            Log.e("exits", exitsCode + "," + code);
            if (exitsCode.equals(code)) {
                resultArray.remove(element);
                break;
            }

        }
        resultArray.add(obj);
        scanCodes.add(code);
        scannedCodeTextView.setText(resultArray.size() + "");
        WcsToast.showToast(this, getResources().getString(R.string.scan_text_success), 0);
        // Once every expected code is in scanCodes, the results are returned at once without
        // waiting for the user to leave.
        if (isCompleted()) {
            resultHandle();
        }
    }

    /**
     * Runs on the last guide image; storing false under SCANV2_FIRST_IN stops onCreate from
     * showing the guide again. The view argument is not read.
     */
    private void hideGuideView(ImageView currentImageView, View view) {
        currentImageView.setVisibility(View.GONE);
        SpUtils.encode(SCANV2_FIRST_IN, Boolean.FALSE);
    }

    /**
     * Colours the checked segment red and every other segment white; every child is cast to
     * RadioButton, so any other child type throws ClassCastException.
     */
    private void changeRadioMode(RadioGroup group, @IdRes int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                ((RadioButton) group.getChildAt(i)).setTextColor(getResources().getColor(R.color.global_red));
            } else {
                ((RadioButton) group.getChildAt(i)).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Holds a result while no decode handler exists, then posts it as decode_succeeded and clears
     * it. initCamera calls this with two nulls right after creating the handler, so only a result
     * stored earlier is sent; with nothing stored, no message goes out. The bitmap argument is not
     * read.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        if (handler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
                handler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }

    /**
     * Both the OK button and cancelling the dialog go to a FinishListener built with this
     * activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Stacks three full-screen guide images over the decor view. They are added in the order 3, 2,
     * 1, so image 1 lies on top. Each tap hides the current image and shows the next one, and a
     * tap on image 3 ends the guide through hideGuideView. Images 1 and 2 stay in the view tree as
     * GONE.
     */
    private void firstIn() {
        final ViewGroup rootView = ((ViewGroup) getWindow().getDecorView().getRootView());
        final ImageView imageView1 = new ImageView(this);
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView1.setImageResource(getImageRes(1));
        final ImageView imageView2 = new ImageView(this);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView2.setImageResource(getImageRes(2));
        final ImageView imageView3 = new ImageView(this);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView3.setImageResource(getImageRes(3));

        rootView.addView(imageView3);
        rootView.addView(imageView2);
        rootView.addView(imageView1);
        imageView2.setVisibility(View.INVISIBLE);
        imageView3.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.VISIBLE);
        imageView1.setOnClickListener((view) -> {
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.VISIBLE);
        });
        imageView2.setOnClickListener((view) -> {
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.VISIBLE);
        });
        imageView3.setOnClickListener((view) -> {
            hideGuideView(imageView3, view);
        });
    }

    /**
     * Returns 1 for the four formats is2DCode treats as 2D and 0 for any other format; codes typed
     * by hand are stored with -1 instead.
     */
    private int getCodeType(Result result) {
        if (is2DCode(result.getBarcodeFormat())) {
            return 1;
        }
        return 0;
    }

    /**
     * Maps guide steps 1 to 3 to their drawables; any other step gives -1, which is no drawable.
     */
    private int getImageRes(int i) {
        switch (i) {
            case 1:
                return R.drawable.guide_camera_scan1;
            case 2:
                return R.drawable.guide_camera_scan2;
            case 3:
                return R.drawable.guide_camera_scan3;
            default:
                return -1;
        }
    }

    /**
     * Turns an NV21 preview frame into the picture inside the cut box. The frame is compressed to
     * JPEG at quality 100, decoded as RGB_565, rotated 90 degrees, then cropped to cutRect.
     * cutRect is in screen pixels and is used unchanged, so the rotated frame must be at least
     * cutRect.right wide and cutRect.bottom high, or createBitmap throws IllegalArgumentException.
     * Each intermediate bitmap is recycled once the next one exists.
     */
    private Bitmap getPreviewBitmap(byte[] data, int srcWidth, int srcHeight) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, srcWidth, srcHeight, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The rectangle covers the whole frame, so nothing is cropped before the rotation.
        image.compressToJpeg(new Rect(0, 0, srcWidth, srcHeight), 100, stream);
        byte[] imageBytes = stream.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap frameBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        Matrix m = new Matrix();
        // Rotation swaps the sides, so a 1920 by 1080 frame becomes 1080 by 1920, the same
        // orientation as a portrait screen.
        m.preRotate(90);
        Bitmap rotatedBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), m, true);
        recycleBitmap(frameBitmap);

        // Width and height come from the rect's edges; with the sample cutRect
        // (50,704)-(1030,1216), this is a 980 by 512 crop.
        Bitmap smallBitmap = Bitmap.createBitmap(rotatedBitmap, cutRect.left, cutRect.top, cutRect.right - cutRect.left, cutRect.bottom - cutRect.top);
        recycleBitmap(rotatedBitmap);
        return smallBitmap;
    }

    /**
     * Opens the camera on the given surface and creates the decode handler only if none exists. A
     * null holder throws IllegalStateException. A call while the camera is already open only logs
     * and returns, which covers a surfaceCreated that arrives after onResume has already opened
     * it.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // An IOException and any RuntimeException from opening the driver or building the handler
        // both end in the same dialog.
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Sends any result that arrived before the handler existed.
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Reads the launch options from the intent and creates the helpers; it must run before
     * initView, which reads codes. When an extra is missing, the defaults are: all formats, album
     * allowed, price asked, image kept. scanSavePath may be null.
     */
    private void initData() {
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        pattern = new long[]{100, 1000, 100, 1000};
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes
                    .Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            if (sdk >= android.os.Build.VERSION_CODES.O) {
                // One second at amplitude 55 on the 1 to 255 scale, used on API 26 and up.
                vibrationEffect = VibrationEffect.createOneShot(1000, 55);
            }
        }

        Intent intent = getIntent();
        scanType = intent.getIntExtra("scanType", TYPE_ALL);
        loadFromAlbum = intent.getBooleanExtra("loadFromAlbum", true);
        price = intent.getBooleanExtra("price", true);
        needImage = intent.getBooleanExtra("needImage", true);
        savePath = intent.getStringExtra("scanSavePath");
        String[] srcCodes = intent.getStringArrayExtra("codes");
        resultArray = new JsonArray();
        // A missing extra and an empty array both give an empty list; validateBarcode then rejects
        // every code.
        if (srcCodes == null || Arrays.asList(srcCodes).isEmpty()) {
            codes = new ArrayList<>();
        } else {
            codes = Arrays.asList(srcCodes);
        }
        scanCodes = new HashSet<>();
    }

    /**
     * Binds the views and places three overlays in the FrameLayout using the screen size in
     * pixels. On a 1080 by 1920 screen: the cut box is 980 by 512 at (50, 704), so cutRect is
     * (50,704)-(1030,1216), and the small mark is 560 by 300 at (55, 810), so framingRect is
     * (55,810)-(615,1110). getFramingRect and getPreviewBitmap use these rects, so they must stay
     * in step with the layout params.
     */
    private void initView() {
        takePhotoImageView = findViewById(R.id.imageView_take_photo);
        previewImageView = findViewById(R.id.code_preview);
        totalCodeTextView = findViewById(R.id.total_code_textview);
        scannedCodeTextView = findViewById(R.id.scanned_code_textview);
        barcodeTextView = findViewById(R.id.barcode_textview);
        previewImageViewWrapper = findViewById(R.id.layout_imgpreview);
        segmentRadioGroup = (SegmentedRadioGroup) findViewById(R.id.segmentRadioGroup);
        // Setting the listener does not check a segment, so the group's tag stays null until the
        // user picks one; until then getFramingRect and handleDecode treat the screen as live
        // scan.
        segmentRadioGroup.setOnCheckedChangeListener(segmentRadioGroupCheckListener(segmentRadioGroup));
        scannedCodeTextView.setText("0");
        totalCodeTextView.setText(codes.size() + "");

        FrameLayout.LayoutParams layoutParams;
        final FrameLayout layout = (FrameLayout) findViewById(R.id.wrapper_layout);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        int margin = 50;
        int cutImageViewWidth = width - 2 * margin;
        // The height is 34/65 of the width in integer maths, so 980 * 34 / 65 = 512.
        int cutImageViewHeight = cutImageViewWidth * 34 / 65;
        layoutParams = new FrameLayout.LayoutParams(cutImageViewWidth, cutImageViewHeight);
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = height / 2 - cutImageViewHeight / 2;// 近似垂直居中显示
        cutImageView = new ImageView(this);
        cutImageView.setBackgroundResource(R.drawable.ic_scanner);
        layout.addView(cutImageView, layoutParams);
        // 计算裁切区域相对于屏幕的坐标值，后面裁切时需要用到
        cutRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + cutImageViewWidth, layoutParams.topMargin + cutImageViewHeight);
        // 扫描条码区域
        int scanCodeMarkW = cutImageViewWidth * 4 / 7;
        // The mark keeps a 28 to 15 shape: 560 * 15 / 28 = 300.
        int scanCodeMarkH = scanCodeMarkW * 15 / 28;
        layoutParams = new FrameLayout.LayoutParams(scanCodeMarkW, scanCodeMarkH);
        // A 5 pixel gap between the cut box edge and the mark; the swipe handlers use the same 5.
        int offSize = 5;
        layoutParams.leftMargin = cutRect.left + offSize;
        // Centres the mark vertically in the cut box: 704 + (256 - 150) = 810.
        layoutParams.topMargin = cutRect.top + (cutImageViewHeight / 2 - scanCodeMarkH / 2);
        framingRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + scanCodeMarkW, layoutParams.topMargin + scanCodeMarkH);
        scanCodeMarkImageView = new ImageView(this);
        scanCodeMarkImageView.setTag("left");
        scanCodeMarkImageView.setBackgroundResource(R.drawable.ic_viewfinder);
        layout.addView(scanCodeMarkImageView, layoutParams);
        // 扫码框touch事件
        final int finalScanCodeMarkW = scanCodeMarkW;
        final int finalScanCodeMarkH = scanCodeMarkH;
        // Swipes move the mark between the left and right ends of the cut box; cutRect.left is
        // passed both as cutRectLeft and inside cutRect.
        scanCodeMarkImageView.setOnTouchListener(scanCodeMarkImageViewTouchListener(cutRect.left, width, cutImageViewHeight, cutRect, layout, finalScanCodeMarkW, finalScanCodeMarkH));
        int bigScanCodeMarkW = 2 * width / 3;
        // The photo-mode mark is two thirds of the screen width, e.g. 720 by 385 on a 1080 screen,
        // centred on the screen. It becomes bigFramingRect.
        int bigScanCodeMarkH = bigScanCodeMarkW * 15 / 28;
        layoutParams = new FrameLayout.LayoutParams(bigScanCodeMarkW, bigScanCodeMarkH);
        layoutParams.leftMargin = (width - bigScanCodeMarkW) / 2;
        layoutParams.topMargin = (height - bigScanCodeMarkH) / 2;
        bigScanCodeMarkImageView = new ImageView(this);
        bigScanCodeMarkImageView.setVisibility(View.GONE);
        bigScanCodeMarkImageView.setImageResource(R.drawable.ic_viewfinder);
        layout.addView(bigScanCodeMarkImageView, layoutParams);
        // Uses the centred margins; on 1080 by 1920 these are (180, 767), which gives
        // (180,767)-(900,1152).
        bigFramingRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + bigScanCodeMarkW, layoutParams.topMargin + bigScanCodeMarkH);

        // The back arrow returns whatever has been collected so far.
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultHandle();
            }
        });
        takePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
    }

    /**
     * True when every expected code has been accepted at least once. With an empty list it is true
     * at once, but addValue is only reached after validateBarcode passes.
     */
    private boolean isCompleted() {
        if (scanCodes.containsAll(codes)) {
            return true;
        }
        return false;
    }

    /**
     * Recycles only a bitmap that exists and is not yet recycled, so repeated calls do nothing
     * more.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * EasyPermissions calls this again once all listed permissions are granted for request code
     * 123, the same code passed to requestPermissions. When all are already held, it does nothing.
     */
    @AfterPermissionGranted(123)
    private void requirePermissions() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, perms);
        }
    }

    private void resetViewState() {
        cutImageView.setVisibility(View.GONE);
        scanCodeMarkImageView.setVisibility(View.GONE);
        bigScanCodeMarkImageView.setVisibility(View.GONE);
        takePhotoImageView.setVisibility(View.GONE);
    }

    /**
     * The default restart waits one second before decoding again.
     */
    private void restartPreviewAndDecode() {
        restartPreviewAndDecode(true);
    }

    /**
     * Compresses to JPEG at quality 90 in memory and passes the bytes to MediaService with
     * savePath; the returned string becomes the result's imagePath.
     */
    private String saveImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return MediaService.getInstance().copyInputStreamToFile(new ByteArrayInputStream(stream.toByteArray()), savePath);
    }

    /**
     * Builds the swipe listener for the small mark. The view's tag records which side the mark is
     * on, left or right, so a swipe toward that side does nothing. Each move replaces framingRect
     * to match the new layout.
     */
    @NonNull
    private OXSwipe scanCodeMarkImageViewTouchListener(final int cutRectLeft, final int width, final int cutImageViewHeight, final Rect cutRect, final FrameLayout layout, final int finalScanCodeMarkW, final int finalScanCodeMarkH) {
        return new OXSwipe() {
            @Override
            public void leftSwipe() {
                if ("right".equals(scanCodeMarkImageView.getTag().toString())) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalScanCodeMarkW, finalScanCodeMarkH);
                    layoutParams.leftMargin = cutRect.left + 5;
                    layoutParams.topMargin = cutRect.top + (cutImageViewHeight / 2 - finalScanCodeMarkH / 2);
                    framingRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + finalScanCodeMarkW, layoutParams.topMargin + finalScanCodeMarkH);
                    cameraManager.setFramingRectInPreview(null);
                    scanCodeMarkImageView.setTag("left");
                    scanCodeMarkImageView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void rightSwipe() {
                if ("left".equals(scanCodeMarkImageView.getTag().toString())) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalScanCodeMarkW, finalScanCodeMarkH);
                    // The right end of the cut box, minus the 5 pixel gap and the mark width: on a
                    // 1080 screen, 50 + 980 - 5 - 560 = 465, so framingRect becomes
                    // (465,810)-(1025,1110).
                    layoutParams.leftMargin = cutRect.left + (width - 2 * cutRectLeft) - 5 - finalScanCodeMarkW;
                    layoutParams.topMargin = cutRect.top + (cutImageViewHeight / 2 - finalScanCodeMarkH / 2);
                    framingRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + finalScanCodeMarkW, layoutParams.topMargin + finalScanCodeMarkH);
                    cameraManager.setFramingRectInPreview(null);
                    scanCodeMarkImageView.setTag("right");
                    scanCodeMarkImageView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void upSwipe() {

            }

            @Override
            public void downSwipe() {

            }

            @Override
            public void oneTouch() {

            }
        };
    }

    /**
     * Reacts only to the given group. The checked id is stored as the group's tag, and
     * getFramingRect, handleDecode and takePicture read the mode back from that tag.
     */
    @NonNull
    private RadioGroup.OnCheckedChangeListener segmentRadioGroupCheckListener(final SegmentedRadioGroup segmentRadioGroup) {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (group == segmentRadioGroup) {
                    group.setTag(checkedId);
                    changeRadioMode(group, checkedId);
                    switchMode(checkedId);
                }
            }
        };
    }

    /**
     * Manual entry for the photo-and-type mode. A code that is not in the expected list leaves the
     * barcode dialog open after the toast. An accepted code is stored with type -1, and when price
     * is on, only after the price dialog is confirmed. Cancelling either dialog stores nothing.
     */
    private void showBarcodeDialog(String imagePath) {
        InputBarcodeDialog inputBarcodeDialog = new InputBarcodeDialog(this);
        inputBarcodeDialog.setOnConfirmOnclickListener(new InputBarcodeDialog.onConfirmOnclickListener() {
            @Override
            public void onConfirmClick(String barcode) {
                if (!validateBarcode(barcode)) {
                    return;
                }
                barcodeTextView.setText(barcode);
                inputBarcodeDialog.dismiss();
                if (price) {
                    InputPriceDialog inputPriceDialog = new InputPriceDialog(CaptureActivity.this);
                    inputPriceDialog.setOnConfirmOnclickListener(new InputPriceDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmClick(String price) {
                            addValue(price, imagePath, barcode, -1);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    inputPriceDialog.show();
                    showInputMethod();
                } else {
                    addValue("0", imagePath, barcode, -1);
                }
            }

            @Override
            public void onCancelClick() {

            }
        });
        inputBarcodeDialog.show();
        showInputMethod();
    }

    /**
     * 显示输入法
     */
    final void showInputMethod() {
        //延迟弹出键盘
        new Handler().postDelayed(new Runnable() {
            // Runs 100 ms later so that the dialog shown just before has its window;
            // toggleSoftInput flips the keyboard state rather than forcing it on.
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Takes a still photo for the two photo modes; when needImage is off, it only shows a toast.
     * Decoding, rotating and saving run on an io thread, and the mode's follow-up and closing the
     * progress HUD run on the main thread.
     */
    private void takePicture() {
        if (!needImage) {
            WcsToast.showToast(this, getResources().getString(R.string.my_qrcode_fail), 0);
            return;
        }
        KProgressHUD kProgressHUD = KProgressHUD
                .create(CaptureActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setSize(80, 80)
                .setCancellable(true)
                .setAnimationSpeed(2).setDimAmount(0.5f).show();
        // Clears the last code and preview before the new photo arrives.
        barcodeTextView.setText("");
        previewImageView.setImageResource(android.R.color.transparent);
        cameraManager.takePictureNow(new PictureCallback() {
            // Rotates the JPEG 90 degrees, saves it through saveImage, and stores both the path
            // and the bitmap in fields that showResult, handleDecode and showBarcodeDialog read
            // later. The first decoded bitmap is recycled and the rotated one is kept.
            private void processPicture(byte[] data, ObservableEmitter e) throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inPurgeable is ignored from Lollipop on, so it is set only up to API 19.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                    options.inPurgeable = true;
                }
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                Matrix m = new Matrix();
                m.preRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);//对应生成新的bitmap
                recycleBitmap(bitmap);
                String imagePath = saveImage(rotatedBitmap);
                CaptureActivity.this.imagePath = imagePath;
                CaptureActivity.this.pictureBitmap = rotatedBitmap;
                e.onNext("success");
            }

            // In photo-and-decode mode, shows the photo and the large mark and restarts decoding
            // at once; in photo-and-type mode, opens the manual dialog. The live-scan id and a
            // null tag do nothing here, but the HUD still closes.
            private void showResult(KProgressHUD kProgressHUD, Object s) throws Exception {
                Object tag = segmentRadioGroup.getTag();
                if (tag != null) {
                    int checkedId = (int) tag;
                    if (checkedId == R.id.button_one) {

                    } else if (checkedId == R.id.button_two) {
                        previewImageView.setImageBitmap(pictureBitmap);
                        bigScanCodeMarkImageView.setVisibility(View.VISIBLE);
                        restartPreviewAndDecode(false);
                        takePhotoImageView.setVisibility(View.GONE);
                    } else if (checkedId == R.id.button_three) {
                        previewImageView.setImageBitmap(pictureBitmap);
                        showBarcodeDialog(imagePath);
                    }
                }
                kProgressHUD.dismiss();
            }

            @Override
            public void onPictureTaken(byte[] data, int width, int height) {
                // subscribeOn applies to the source wherever it sits in the chain, so
                // processPicture runs on the io scheduler, while observeOn makes showResult run on
                // the main thread. An error closes the HUD and is only logged.
                Observable.create((e) -> {
                    processPicture(data, e);
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError((e) -> {
                            kProgressHUD.dismiss();
                        })
                        .subscribe((s) -> {
                            showResult(kProgressHUD, s);
                        }, (e) -> {
                            Log.w(TAG, e);
                        });

            }
        });

    }

    /**
     * Accepts only codes in the expected list; on a miss, it shows a toast and returns false
     * without changing any state.
     */
    final boolean validateBarcode(String barcode) {
        if (!codes.contains(barcode)) {
            WcsToast.showToast(this, getResources().getString(R.string.scan_toast_notmatch), 0);
            return false;
        }
        return true;
    }


    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Photo-and-decode mode uses the large centred rect; live scan, manual mode and an unset tag
     * all get the small movable rect.
     */
    public Rect getFramingRect() {
        Object tag = segmentRadioGroup.getTag();
        if (tag != null) {
            int checkedId = (int) tag;
            if (checkedId == R.id.button_one) {
                return framingRect;
            } else if (checkedId == R.id.button_two) {
                return bigFramingRect;
            }
        }
        return framingRect;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Handles a decoded result along with the raw preview frame; manual mode ignores it. Otherwise
     * the format is checked against scanType, the phone vibrates, a picture is shown, the code is
     * checked against the list and the image is saved. The code is then stored directly or after
     * the price dialog. Live scan then resumes decoding, and photo-and-decode goes back to showing
     * the photo button.
     */
    @SuppressLint("MissingPermission")
    public void handleDecode(final Result result, Bitmap bitmap, final byte[]
            scanBytes, final int srcWidth, final int srcHeight, float scaledZoom) {
        // Clearing the flag lets restartPreviewAndDecode work from here on.
        isRunning=false;
        Object tag = segmentRadioGroup.getTag();
        // With no segment chosen yet, the result is handled as live scan.
        int checkedId = R.id.button_one;
        if (tag != null) {
            checkedId = (int) tag;
            if (checkedId == R.id.button_one) {

            } else if (checkedId == R.id.button_two) {


            } else if (checkedId == R.id.button_three) {
                return;
            }
        }
        inactivityTimer.onActivity();
        if (!validateBarcodeType(result)) {
            return;
        }
        // API 26 and up uses the one-shot effect, API 21 to 25 the pattern, and older versions a
        // plain 100 ms vibration; audioAttributes exists only from API 21, which matches these
        // branches.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.e("mVibrator", "3");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Log.e("mVibrator", "1");
                mVibrator.vibrate(vibrationEffect, audioAttributes);
            } else {
                Log.e("mVibrator", "4");
                mVibrator.vibrate(pattern, -1, audioAttributes);
            }

        } else {
            Log.e("mVibrator", "2");
            mVibrator.vibrate(100);
        }
        final int checkedId_ = checkedId;
        if (needImage) {
            // Photo-and-decode reuses the saved photo; other modes crop the current preview frame
            // through getPreviewBitmap. The bitmap argument is replaced either way.
            if (checkedId == R.id.button_two) {
                bitmap = pictureBitmap;
            } else {
                bitmap = getPreviewBitmap(scanBytes, srcWidth, srcHeight);
            }
            previewImageView.setImageBitmap(bitmap);
        }

        final String barcode = result.getText();
        barcodeTextView.setText(barcode);

        // A code outside the list resumes decoding after the one-second delay.
        if (!validateBarcode(barcode)) {
            restartPreviewAndDecode();
            return;
        }
        // Photo-and-decode already saved its photo, so that path is reused; live scan saves the
        // cropped frame now; with needImage off, the path is empty.
        final String imageSavePath = needImage
                ? (checkedId == R.id.button_two
                ? imagePath
                : saveImage(bitmap))
                : "";

        if (price) {
            InputPriceDialog inputPriceDialog = new InputPriceDialog(this);
            int finalCheckedId = checkedId_;
            inputPriceDialog.setOnConfirmOnclickListener(new InputPriceDialog.onConfirmOnclickListener() {
                @Override
                public void onConfirmClick(String price) {
                    // The Result overload turns the format into type 1 for 2D and 0 for any other
                    // format.
                    addValue(price, imageSavePath, barcode, result);
                    if (finalCheckedId == R.id.button_one) {
                        restartPreviewAndDecode();
                    } else if (finalCheckedId == R.id.button_two) {
                        cutImageView.setVisibility(View.GONE);
                        scanCodeMarkImageView.setVisibility(View.GONE);
                        bigScanCodeMarkImageView.setVisibility(View.GONE);
                        takePhotoImageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelClick() {
                    // Cancelling stores nothing; only live scan resumes decoding, and the photo
                    // modes stay as they are.
                    if (finalCheckedId == R.id.button_one) {
                        restartPreviewAndDecode();
                    }
                }
            });
            inputPriceDialog.show();
            showInputMethod();
        } else {
            // Without a price prompt, the code is stored with price 0 and the same mode follow-up
            // runs at once.
            addValue("0", imageSavePath, barcode, result);
            if (checkedId_ == R.id.button_one) {
                restartPreviewAndDecode();
            } else if (checkedId_ == R.id.button_two) {
                cutImageView.setVisibility(View.GONE);
                scanCodeMarkImageView.setVisibility(View.GONE);
                bigScanCodeMarkImageView.setVisibility(View.GONE);
                takePhotoImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only these four formats count as 2D; every other format, PDF_417 included, counts as a
     * barcode for the type checks and the stored type.
     */
    public boolean is2DCode(BarcodeFormat format) {
        return format == BarcodeFormat.AZTEC || format == BarcodeFormat.DATA_MATRIX || format == BarcodeFormat.MAXICODE || format == BarcodeFormat.QR_CODE;
    }

    /**
     * super.onBackPressed runs first; resultHandle then sets the JSON result and calls finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resultHandle();
    }

    /**
     * The album button opens the system picker with REQUEST_CODE unless loadFromAlbum is off; the
     * torch button flips the torch and records its state in isFlashlightOpen; the home button
     * finishes without setting a result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_qrcode_button) {
            if (!loadFromAlbum) {
                Toast.makeText(CaptureActivity.this, getResources().getString(R.string.msg_scan), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            innerIntent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
            this.startActivityForResult(wrapperIntent, REQUEST_CODE);
        } else if (R.id.light_on_button == v.getId()) {
            if (isFlashlightOpen) {
                cameraManager.setTorch(false);
                isFlashlightOpen = false;
            } else {
                cameraManager.setTorch(true);
                isFlashlightOpen = true;
            }
        } else if (R.id.homeaction_button == v.getId()) {
            finish();
        }
    }

    /**
     * Keeps the screen on while scanning. The guide is shown when SCANV2_FIRST_IN reads true.
     * initData must run before initView, which reads codes.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capturev2);
        if (SpUtils.decodeBoolean(SCANV2_FIRST_IN)) {
            firstIn();
        }
        requirePermissions();
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }


    /**
     * Back returns the results and then still passes the key to super; the camera and focus keys
     * are consumed; volume up and down zoom the camera.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultHandle();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            cameraManager.zoomIn();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            cameraManager.zoomOut();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the decode handler first, then the helpers and the camera. When no surface exists, the
     * surface callback is removed; onResume installs it again.
     */
    @Override
    public void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Permanently denied permissions lead to the app settings dialog. Otherwise a dialog offers
     * exit, which only dismisses it, or settings, which asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setRationale(R.string.msg_grant_permission)
                    .build()
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.msg_grant_permission)
                    .setNegativeButton(R.string.userinfo_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requirePermissions();
                }
            }).setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * A new CameraManager is created and the handler reset on every resume, so initCamera always
     * builds a new handler. With a surface already present, the camera opens here; otherwise
     * surfaceCreated opens it.
     */
    @Override
    public void onResume() {
        super.onResume();
        cameraManager = new CameraManager(this);
        handler = null;
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        beepManager.setUpBeep();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();
        // Format and charset hints are reset on each resume; decodeHints keeps its value.
        source = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;
    }

    /**
     * Does nothing while no handler exists, such as after onPause.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Appends one empty object before returning, so the jsonStr extra always ends with {}: with no
     * scans it is [{}], and with one code it is [{...},{}].
     */
    public void resultHandle() {
        JsonObject object = new JsonObject();
        resultArray.add(object);
        Intent intent = new Intent();
        intent.putExtra("jsonStr", resultArray.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Opens the camera only on the first creation, since hasSurface blocks a second call. A null
     * holder is logged and then makes initCamera throw.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    /**
     * Only the flag changes; the camera is closed in onPause.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Clears the previous photo, code and path in every mode, then sets the overlays. Live scan
     * shows the cut box and small mark and resumes decoding without delay; both photo modes show
     * the photo button and stop scanning. pictureBitmap is only dropped, not recycled.
     */
    public void switchMode(int checkedId) {
        previewImageView.setImageResource(android.R.color.transparent);
        barcodeTextView.setText("");
        imagePath = "";
        pictureBitmap = null;
        if (checkedId == R.id.button_one) {
            isRunning=false;
            cutImageView.setVisibility(View.VISIBLE);
            scanCodeMarkImageView.setVisibility(View.VISIBLE);
            bigScanCodeMarkImageView.setVisibility(View.GONE);
            takePhotoImageView.setVisibility(View.GONE);
            cameraManager.setFramingRectInPreview(null);
            restartPreviewAndDecode(false);
        } else if (checkedId == R.id.button_two) {
            isRunning=false;
            cutImageView.setVisibility(View.GONE);
            scanCodeMarkImageView.setVisibility(View.GONE);
            bigScanCodeMarkImageView.setVisibility(View.GONE);
            takePhotoImageView.setVisibility(View.VISIBLE);
            cameraManager.setFramingRectInPreview(null);
            cameraManager.stopScan();
        } else if (checkedId == R.id.button_three) {
            isRunning=false;
            cutImageView.setVisibility(View.GONE);
            scanCodeMarkImageView.setVisibility(View.GONE);
            bigScanCodeMarkImageView.setVisibility(View.GONE);
            takePhotoImageView.setVisibility(View.VISIBLE);
            cameraManager.setFramingRectInPreview(null);
            cameraManager.stopScan();

        }
    }


    /**
     * Rejects a null result and any format that does not fit scanType, each time with a toast and
     * an immediate restart request; TYPE_ALL or any other value accepts every format.
     */
    public boolean validateBarcodeType(Result result) {
        if (result == null) {
            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(0L);
            return false;
        }
        BarcodeFormat format = result.getBarcodeFormat();
        if (scanType == CaptureActivity.BAR_CODE && is2DCode(format)) {
            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.msg1_scan), Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(0L);
            return false;
        }
        if (scanType == CaptureActivity.QR_CODE && !is2DCode(format)) {
            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.msg2_scan), Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(0L);
            return false;
        }
        return true;
    }

    /**
     * Ignored while isRunning is true. The delayed path checks handler inside the runnable because
     * onPause may clear it during the one-second wait.
     */
    private void restartPreviewAndDecode(boolean isDelay) {
        if (isRunning) {
            return;
        }
        if (isDelay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                }
            }, 1000);
        } else if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    /**
     * Used for decoded results; the stored type comes from the Result's format through
     * getCodeType.
     */
    private void addValue(String price, String imagePath, String barcode, Result result) {
        addValue(price, imagePath, barcode, getCodeType(result));
    }
}
