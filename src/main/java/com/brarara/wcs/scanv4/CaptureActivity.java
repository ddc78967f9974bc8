/*
 * Runs a camera scanning screen that decodes barcodes from the live preview, can photograph each
 * new code, and returns every collected entry to the caller as one JSON string. onCreate reads
 * intent extras into shared state (scan type, limit, known codes) and draws the crop overlay.
 * onResume creates the CameraManager, and once the surface exists initCamera starts a
 * CaptureActivityHandler. handleDecode, the entry point for a decoded Result, filters by type and
 * limit, then either calls takePicture, whose camera callback saves the photo and calls addValue
 * on the UI thread, or calls addValue directly. resultHandle returns resultArray through setResult
 * and finishes.
 */
package com.brarara.wcs.scanv4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.service.utils.WcsToast;
import com.brarara.wcs.scan.R;
import com.brarara.wcs.scanv4.camera.CameraManager;
import com.brarara.wcs.scanv4.camera.PictureCallback;
import com.brarara.wcs.scanv4.decode.CaptureActivityHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This activity opens the camera, decodes barcodes from the preview, takes a photo
 * for every scanned code and returns the collected results as JSON.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Request code for the image chooser that onClick starts when picking a picture from the
     * album.
     */
    private static final int REQUEST_CODE = 100;

    private static final int PARSE_BARCODE_SUC = 200;
    private static final int PARSE_BARCODE_FAIL = 300;

    /**
     * Values used for scanType and for the "type" written into each entry; getCodeType maps 2D
     * formats to QR_CODE and all other formats to BAR_CODE.
     */
    public final static int BAR_CODE = 0;

    public final static int QR_CODE = 1;

    /**
     * Default scanType, which validateBarcodeType lets through for both 1D and 2D formats, since
     * only BAR_CODE and QR_CODE are checked there.
     */
    public final static int TYPE_ALL = 2;


    private CameraManager cameraManager;
    /**
     * Null while the activity is paused: initCamera sets it, and onPause and onResume clear it, so
     * every use checks for null first.
     */
    private CaptureActivityHandler handler;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    private ImageView scanCodeMarkImageView;
    private ImageView bigScanCodeMarkImageView;
    private ImageView takeInfoImageView;
    private ImageView cutImageView;
    private ImageView takePhotoImageView;
    public int scanType;
    /**
     * Written as "type" for entries added from takePicture's callback, instead of a type taken
     * from the decoded Result.
     */
    public int codeType;
    private boolean loadFromAlbum;
    private boolean isFlashlightOpen;
    private boolean price;
    private boolean needImage;
    private String savePath;
    /**
     * Preference key for the first-run dialog; reading it with a default of true shows the dialog
     * until the user taps OK once.
     */
    private String SCANV4_FIRST_IN = "SCANV4_FIRST_IN";

    /**
     * Entries built by addValue in this session; resultHandle serializes the whole array.
     */
    private JsonArray resultArray;
    /**
     * When the "codes" extra is present, this holds the whole extra string as its single element;
     * otherwise it is an empty list.
     */
    private List<String> codes;
    /**
     * Distinct non-empty codes, seeded from the "codes" extra; its size is the scanned count shown
     * on screen, and handleDecode and takePicture use it to skip repeats.
     */
    Set<String> scanCodes;

    /**
     * Starts true; handleDecode sets it to false before calling restartPreviewAndDecode, which
     * does nothing while it is true.
     */
    private boolean isRunning = true;

    /**
     * Counts added entries, including manual photos with empty codes and entries seeded from the
     * extra, and is compared with maxCount.
     */
    private int totalCount = 0;
    /**
     * Defaults to -1; each limit check requires maxCount > 0, so zero or a negative value means no
     * limit.
     */
    public int maxCount;

    private View previewImageViewWrapper;
    ImageView previewImageView;

    private TextView totalCodeTextView;
    private TextView scannedCodeTextView;
    private VibrationEffect vibrationEffect;
    private AudioAttributes audioAttributes;
    private Vibrator mVibrator;
    private long[] pattern;

    /**
     * Crop box in the overlay's pixel coordinates, set by initView; addValue scales it to photo
     * size and getPreviewBitmap crops with it.
     */
    private Rect cutRect;
    private int previewHeight = 0;
    private int previewWidth = 0;
    private boolean hasSurface;
    private IntentSource source;
    private Result savedResultToShow;
    private Collection<BarcodeFormat> decodeFormats;
    /**
     * Size of the last rotated photo; it stays zero until the first photo, so addValue writes an
     * all-zero box before then.
     */
    int bitmapHeight = 0;
    int bitmapWidth = 0;


    /**
     * Last photo, kept because previewImageView shows it.
     */
    Bitmap pictureBitmap;
    String imagePath;


    /**
     * Builds one result entry, replaces any matching entry, then refreshes both counters. price
     * goes through Double.parseDouble, so a non-numeric string throws NumberFormatException; every
     * call here passes "0". totalCount goes up even when an entry is replaced, so it counts
     * additions rather than the array size.
     */
    final void addValue(String price, String imagePath, String code, int codeType) {

        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("price", Double.parseDouble(price));
        object.addProperty("imagePath", imagePath);
        object.addProperty("type", codeType);

        // Crop box scaled from preview coordinates to picture coordinates
        int[] pathRu = new int[4];
        // These rounded factors are computed, but the box below uses the unrounded float factors,
        // so rounding 2.8 up to 3 does not move the box.
        int bWidth = 0;
        int bHeight = 0;
        int wWidth = previewWidth;
        int wHeight = previewHeight;

        // Skips scaling while either size is unknown, for example when codes are added without a
        // photo, leaving the box as [0, 0, 0, 0].
        if (wWidth > 0 && wHeight > 0 && bitmapHeight > 0 && bitmapWidth > 0) {

            // Fractional scale factors. A 1080x1920 display and a rotated 3024x4032 photo give
            // 3024/1080 = 2.8 and 4032/1920 = 2.1.
            float bWidthF = (float) bitmapWidth / wWidth;
            float bHeightF = (float) bitmapHeight / wHeight;
            bWidth = Math.round(bWidthF);
            bHeight = Math.round(bHeightF);

            // With the 1080x1920 example, cutRect is (50, 704, 1030, 1216), which scales to left
            // 140, top round(1478.4) = 1478, right 2884 and bottom round(2553.6) = 2554.
            pathRu[0] = Math.round(cutRect.left * bWidthF);
            pathRu[1] = Math.round(cutRect.top * bHeightF);
            pathRu[2] = Math.round(cutRect.right * bWidthF);
            pathRu[3] = Math.round(cutRect.bottom * bHeightF);

        }
        // Stored as a string such as "[140, 1478, 2884, 2554]", not as a JSON array.
        object.addProperty("box", Arrays.toString(pathRu));

        System.out.println("value");
        System.out.println(object);
        JsonElement exits = null;
        // Stops at the first match, so a single call removes at most one older entry.
        for (JsonElement jsonElement : resultArray) {
            JsonObject exitsJsonObject = jsonElement.getAsJsonObject();
            String exitsCode = JsonUtils.jsonElementToString(exitsJsonObject.get("code"));
            String exitsImagePath = JsonUtils.jsonElementToString(exitsJsonObject.get("imagePath"));
            Log.e("exits", exitsCode + "," + code);
            // An entry is replaced when it has the same non-empty image path, or the same non-empty
            // code. Empty codes from manual photos never match by code, so each manual photo adds
            // its own entry.
            if ((exitsImagePath.equals(imagePath) && StringUtils.isNotEmpty(imagePath))||
                    (exitsCode.equals(code)&&StringUtils.isNotEmpty(code))) {
                exits = jsonElement;
                break;
            }
        }

        // Removing before adding moves the replacement to the end of the array.
        if (exits != null) {
            resultArray.remove(exits);
        }

        resultArray.add(object);

        // Manual photos pass an empty code, so they raise totalCount but leave the scanned count
        // unchanged.
        if (StringUtils.isNotEmpty(code)) {
            scanCodes.add(code);
        }
        scannedCodeTextView.setText(scanCodes.size() + "");
        totalCount++;
        totalCodeTextView.setText(totalCount + "");

    }

    /**
     * 判断是否是2D条码
     * <p>
     * <p>AZTEC, DATA_MATRIX, MAXICODE, QR_CODE
     *
     * @param format
     * @return boolean
     */
    public boolean is2DCode(BarcodeFormat format) {
        if (format == BarcodeFormat.AZTEC
                || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.MAXICODE
                || format == BarcodeFormat.QR_CODE) {
            return true;
        }
        return false;
    }

    /**
     * Maps a decoded format to the entry type: AZTEC, DATA_MATRIX, MAXICODE and QR_CODE give
     * QR_CODE, and everything else gives BAR_CODE.
     */
    private int getCodeType(Result result) {
        if (is2DCode(result.getBarcodeFormat())) {
            return QR_CODE;
        }
        return BAR_CODE;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Parks the result in savedResultToShow while the handler is null. Once the handler exists,
     * the new or parked result is posted as decode_succeeded. initCamera calls it with (null,
     * null) to flush a result parked before the camera was ready.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (handler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                System.out.println("已超过扫码数量  扫码");
                // This return comes before savedResultToShow is cleared, so a parked result is
                // kept for the next call while the limit is reached.
                if (maxCount > 0 && totalCount >= maxCount) {
                    Toast.makeText(this, "已超过扫码数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
                handler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }

    /**
     * Shown when opening the camera or creating the handler fails; both the OK button and
     * cancelling go to a FinishListener for this activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Does nothing when the handler is null, for example while paused.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Rect getFramingRect() {
        return cutRect;
    }

    /**
     * A valid barcode has been found, so give an indication of success and
     * take a photo for it.
     *
     * @param rawResult   The contents of the barcode.
     * @param scaleFactor amount by which thumbnail was scaled
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    @SuppressLint("MissingPermission")
    public void handleDecode(final Result rawResult, Bitmap barcode, byte[] data, int width, int height, float scaleFactor) {

        // Clearing this lets restartPreviewAndDecode run at the end of this method.
        isRunning = false;
        inactivityTimer.onActivity();
        // On rejection validateBarcodeType has already shown a toast and restarted the preview, so
        // returning here is enough.
        boolean validate = validateBarcodeType(rawResult);
        if (!validate) {
            return;
        }

        // Three feedback paths by API level: O and later play vibrationEffect (a 1000 ms one-shot
        // at amplitude 55), Lollipop to N play pattern with repeat index -1 (no repeat), and older
        // versions vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("mVibrator", "3");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("mVibrator", "1");
                mVibrator.vibrate(vibrationEffect, audioAttributes);
            } else {
                Log.e("mVibrator", "4");
                mVibrator.vibrate(pattern, -1, audioAttributes);
            }
        } else {
            Log.e("mVibrator", "2");

            //noinspection deprecation
            mVibrator.vibrate(100);
        }
        String code = rawResult.getText();

        // The limit is checked after vibrating, so a scan over the limit still vibrates but stores
        // nothing.
        if (maxCount > 0 && totalCount >= maxCount) {
            Toast.makeText(this, "已超过扫码数量", Toast.LENGTH_SHORT).show();
            return;
        }

        if (needImage) {

            // Both branches come to the same rule, since an empty set contains nothing: a photo is
            // taken only for a code not yet in scanCodes.
            if (scanCodes.size() > 0) {
                if (!scanCodes.contains(code)) {
                    takePicture(code);
                }
            } else {
                takePicture(code);
            }

        } else if (!scanCodes.contains(code)) {
            // Without a photo the code is kept with an empty image path.
            addValue("0", "", code, getCodeType(rawResult));
        }

        // The photo callback runs asynchronously, so the preview restart is scheduled before the
        // photo's entry is stored.
        restartPreviewAndDecode();
    }

    /**
     * Returns false for a null result (scan_fail toast), for a 2D code when scanType is BAR_CODE,
     * and for a 1D code when scanType is QR_CODE; each rejection restarts the preview at once.
     */
    public boolean validateBarcodeType(Result rawResult) {
        if (rawResult == null) {
            Toast.makeText(this, getResources().getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(0L);
            return false;
        }

        BarcodeFormat barCodeFormat = rawResult.getBarcodeFormat();
        if (scanType == BAR_CODE && is2DCode(barCodeFormat)) {
            Toast.makeText(this, getResources().getString(R.string.msg1_scan), Toast.LENGTH_SHORT).show();
            // Wrong type of barcode detected
            restartPreviewAfterDelay(0L);
            return false;
        }

        if (scanType == QR_CODE && !is2DCode(barCodeFormat)) {
            Toast.makeText(this, getResources().getString(R.string.msg2_scan), Toast.LENGTH_SHORT).show();
            // Wrong type of barcode detected
            restartPreviewAfterDelay(0L);
            return false;
        }
        return true;
    }


    /**
     * Encodes the bitmap as a quality-100 JPEG in memory and hands the bytes to MediaService to
     * write under savePath; it returns the path MediaService reports.
     */
    final String saveImage(final Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
        String outImagePath = MediaService.getInstance().copyInputStreamToFile(inputStream, savePath);

        return outImagePath;


    }

    /**
     * Ignores null and already-recycled bitmaps, so calling it twice on the same bitmap has no
     * further effect.
     */
    final void recycleBitmap(Bitmap bitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    /**
     * Shows a cancellable spinner, clears the preview image and asks CameraManager for a still.
     * The callback decodes, rotates, saves and records the photo on the UI thread. An empty code
     * marks a manual photo.
     */
    private void takePicture(final String code) {
        System.out.println("takePicture");

        if (!this.needImage) {
            WcsToast.showToast(this, this.getResources().getString(R.string.my_qrcode_fail), Toast.LENGTH_SHORT);
            return;
        }

        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setSize(80, 80)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        previewImageView.setImageResource(android.R.color.transparent);
        cameraManager.takePictureNow(new PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final int picId, final int picHeight) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        BitmapFactory.Options option = new BitmapFactory.Options();
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            option.inPurgeable = true;
                        }
                        // The still is decoded with BitmapFactory; inPurgeable is set only up to
                        // KitKat.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
                        Matrix matrix = new Matrix();
                        // A 90-degree rotation swaps width and height, for example 4032x3024
                        // becomes 3024x4032, and addValue scales the crop box against those sizes.
                        matrix.preRotate(90);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // The unrotated original is recycled once the rotated copy exists, so only
                        // one full-size bitmap stays in memory.
                        recycleBitmap(bitmap);
                        final String imagePath = saveImage(rotatedBitmap);

                        System.out.println("bitmap height  " + rotatedBitmap.getHeight());
                        System.out.println("bitmap width  " + rotatedBitmap.getWidth());
                        // addValue reads these sizes to scale cutRect, so they must be set before
                        // the addValue calls below.
                        bitmapHeight = rotatedBitmap.getHeight();
                        bitmapWidth = rotatedBitmap.getWidth();
                        CaptureActivity.this.imagePath = imagePath;
                        pictureBitmap = rotatedBitmap;
                        previewImageView.setImageBitmap(pictureBitmap);
                        System.out.println("imagePath" + imagePath);
                        InputImage.fromBitmap(pictureBitmap, 90);
                        // The duplicate rule is checked again because the code may have been
                        // stored between the photo request and this callback. scanCodes never
                        // holds the empty string, so a manual photo is always added.
                        if (scanCodes.size() > 0) {
                            if (!scanCodes.contains(code)) {
                                CaptureActivity.this.addValue("0", imagePath, code, codeType);
                            }
                        } else {
                            CaptureActivity.this.addValue("0", imagePath, code, codeType);
                        }

                        // The spinner is dismissed only at the end of this path.
                        hud.dismiss();
                    }
                });
            }

        });

    }

    /**
     * Turns an NV21 preview frame of picId by picHeight pixels into a JPEG, decodes it as RGB_565,
     * rotates it by 90 degrees and crops it to cutRect. cutRect must lie inside the rotated
     * bitmap, or Bitmap.createBitmap throws IllegalArgumentException.
     */
    private Bitmap getPreviewBitmap(byte[] data, int picId, int picHeight) {
        YuvImage img = new YuvImage(data, ImageFormat.NV21, picId, picHeight, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compressToJpeg(new Rect(0, 0, picId, picHeight), 100, baos);
        byte[] bytes = baos.toByteArray();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
        Matrix matrix = new Matrix();
        matrix.preRotate(90);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        recycleBitmap(bitmap);
        Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, cutRect.left, cutRect.top,
                cutRect.right - cutRect.left, cutRect.bottom - cutRect.top);
        recycleBitmap(rotatedBitmap);
        return croppedBitmap;
    }

    /**
     * EasyPermissions calls this method again when request 123 is granted; it asks only for the
     * permissions that are still missing.
     */
    @AfterPermissionGranted(123)
    private void requirePermissions() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, perms);
        }
    }

    /**
     * The flag is cleared only by OK, so closing the dialog any other way shows it again on the
     * next launch.
     */
    private void firstIn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirmation));

        builder.setMessage(getString(R.string.barcode_information));
        //设置按钮
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SpUtils.encode(SCANV4_FIRST_IN, false);
            }
        });
        //显示
        builder.show();
    }

    /**
     * Must run before initView, which reads scanCodes and totalCount to fill the counters.
     */
    private void initData() {
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);
        mVibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        pattern = new long[]{100, 1000, 100, 1000}; // OFF/ON/OFF/ON...
        // audioAttributes is built only on Lollipop and later, which matches the branches in
        // handleDecode that use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrationEffect = VibrationEffect.createOneShot(1000, 55);
            }
        }
        scanType = this.getIntent().getIntExtra("scanType", TYPE_ALL);
        maxCount = this.getIntent().getIntExtra("maxCount", -1);
        loadFromAlbum = this.getIntent().getBooleanExtra("loadFromAlbum", true);
        price = this.getIntent().getBooleanExtra("price", true);
        needImage = this.getIntent().getBooleanExtra("needImage", true);
        savePath = this.getIntent().getStringExtra("scanSavePath");
        // resultArray starts empty even when codes are passed in, so the returned JSON holds only
        // entries from this session, while the counters include the seeded ones.
        resultArray = new JsonArray();
        String json = this.getIntent().getStringExtra("codes");
        scanCodes = new HashSet<>();
        // Only a null extra takes the else branch, because a one-element list is not empty.
        if (json != null && !Arrays.asList(json).isEmpty()) {
            codes = Arrays.asList(json);
            // JsonParser throws JsonSyntaxException when the extra is not valid JSON.
            JsonElement target = new JsonParser().parse(json);

            JsonArray jsonArray = JsonUtil.jsonElementToArray(target);
            if (jsonArray.size() > 0) {
                // Entries with an empty code count toward the total but not toward scanCodes;
                // [{"code":"A"},{"code":""}] gives total 2 and scanned 1.
                totalCount = jsonArray.size();
                for (JsonElement jsonElement : jsonArray) {
                    JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(jsonElement);
                    if (StringUtils.isNotEmpty(JsonUtils.jsonElementToString(jsonObject.get("code")))) {
                        scanCodes.add(JsonUtils.jsonElementToString(jsonObject.get("code")));
                    }

                }
            }
        } else {
            codes = new ArrayList<>();
        }

    }

    /**
     * Sizes and places the crop overlay from display metrics, records it as cutRect, and wires the
     * back and manual-photo buttons.
     */
    private void initView() {
        takePhotoImageView = findViewById(R.id.imageView_take_photo);
        takeInfoImageView = findViewById(R.id.imageView_take_info);
        takeInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CaptureActivity.this, CaptureActivity.this.getResources().getString(R.string.barcode_information), Toast.LENGTH_LONG).show();
            }
        });

        previewImageView = findViewById(R.id.code_preview);
        totalCodeTextView = findViewById(R.id.count_total_num);
        scannedCodeTextView = findViewById(R.id.count_success_num);
        previewImageViewWrapper = findViewById(R.id.layout_imgpreview);
        scannedCodeTextView.setText(scanCodes.size() + "");
        totalCodeTextView.setText(totalCount + "");
        FrameLayout customViewLayout = (FrameLayout) findViewById(R.id.wrapper_layout4);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        previewHeight = height;
        previewWidth = width;
        System.out.println("dm.widthPixels  " + dm.widthPixels);
        System.out.println("dm.heightPixels  " + dm.heightPixels);
        // Overlay width is the screen width less 50 px per side, at a 65:34 aspect. On a 1080x1920
        // display that is 980 by 980*34/65 = 512, with top 960 - 256 = 704.
        int rectWidth = width - 100;
        int rectHeight = rectWidth * 34 / 65;
        FrameLayout.LayoutParams cutImageViewLayoutParams = new FrameLayout.LayoutParams(rectWidth, rectHeight);

        int top = height / 2 - rectHeight / 2;

        cutImageViewLayoutParams.leftMargin = 50;
        cutImageViewLayoutParams.topMargin = top;

        cutImageView = new ImageView(this);
        cutImageView.setBackgroundResource(R.drawable.ic_scanner);

        customViewLayout.addView(cutImageView, cutImageViewLayoutParams);

        // cutRect uses the FrameLayout's coordinates, while previewWidth and previewHeight come
        // from display metrics; addValue scales cutRect by the display size.
        cutRect = new Rect(cutImageViewLayoutParams.leftMargin, cutImageViewLayoutParams.topMargin, cutImageViewLayoutParams.leftMargin + rectWidth, cutImageViewLayoutParams.topMargin + rectHeight);

        System.out.println("cutImageViewLayoutParams.leftMargin");
        System.out.println(cutImageViewLayoutParams.leftMargin);
        System.out.println(cutImageViewLayoutParams.topMargin);

        // Viewfinder mark is two thirds of the width at a 28:15 aspect, centred: on 1080x1920 it
        // is 720x385 with margins 180 and 767.
        int markWidth = width * 2 / 3;
        int markHeight = markWidth * 15 / 28;
        FrameLayout.LayoutParams scanCodeMarkImageViewLayoutParams = new FrameLayout.LayoutParams(markWidth, markHeight);
        scanCodeMarkImageViewLayoutParams.leftMargin = (width - markWidth) / 2;
        scanCodeMarkImageViewLayoutParams.topMargin = (height - markHeight) / 2;
        bigScanCodeMarkImageView = new ImageView(this);
        bigScanCodeMarkImageView.setVisibility(View.GONE);
        bigScanCodeMarkImageView.setImageResource(R.drawable.ic_viewfinder);

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns the collected results with RESULT_OK.
                resultHandle();
            }
        });
        takePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("takePhotoImageView");
                System.out.println("totalCount  " + totalCount);
                // The manual-photo button follows the same limit rule as decoded scans, then takes
                // a photo with an empty code.
                if (maxCount > 0 && totalCount >= maxCount) {
                    Toast.makeText(CaptureActivity.this, "已超过扫码数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                takePicture("");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns the collected results after the default back handling.
        resultHandle();
    }


    /**
     * True when every element of codes is in scanCodes; an empty codes list gives true.
     */
    private boolean isCompleted() {
        if (scanCodes.containsAll(codes)) {
            return true;
        }
        return false;
    }

    private void restartPreviewAndDecode() {
        restartPreviewAndDecode(true);
    }

    /**
     * Shows a not-match toast and returns false when the code is not in codes.
     */
    private boolean validateBarcode(String code) {
        if (!codes.contains(code)) {
            WcsToast.showToast(this, getResources().getString(R.string.scan_toast_notmatch), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    private void restartPreviewAndDecode(boolean needDelay) {

        // Does nothing while isRunning is true; handleDecode clears it before calling here.
        if (isRunning) {
            return;
        }

        if (needDelay) {
            // The Runnable is posted one second later to the calling thread's looper. handler is
            // checked again when it runs because onPause may have cleared it in between.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                }
            }, 1000);
        } else {
            if (handler != null) {
                handler.restartPreviewAndDecode();
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial can only be undone in system settings, so that dialog is shown.
        // Otherwise a non-cancellable dialog offers to ask again through requirePermissions.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setRationale(R.string.msg_grant_permission)
                    .build()
                    .show();
        } else {

            //设置提示框
            new AlertDialog.Builder(this).
                    //设置Title的内容
                            setTitle(R.string.confirmation).
                    //设置Content来显示一个信息
                            setMessage(R.string.msg_grant_permission).
                    //设置一个NegativeButton
                            setNegativeButton(R.string.userinfo_exit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).
                    //设置一个PositiveButton
                            setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requirePermissions();
                        }
                    }).
                    //设置是否可被取消
                            setCancelable(false).
                    //显示
                            show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onClick(View v) {
        // Album picking is refused with a toast when the loadFromAlbum extra was false.
        if (v.getId() == R.id.select_qrcode_button) {
            if (!loadFromAlbum) {
                Toast.makeText(this, getResources().getString(R.string.msg_scan), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // 图片
            innerIntent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
            startActivityForResult(wrapperIntent, REQUEST_CODE);
        } else if (R.id.light_on_button == v.getId()) {
            // isFlashlightOpen mirrors the torch state, so each tap switches it on or off.
            if (isFlashlightOpen) {
                cameraManager.setTorch(false);
                isFlashlightOpen = false;
            } else {
                cameraManager.setTorch(true);
                isFlashlightOpen = true;
            }
        } else if (R.id.homeaction_button == v.getId()) {
            // Finishes without calling setResult, unlike resultHandle.
            finish();
        }

    }

    /**
     * Puts the serialized resultArray under "jsonStr" with RESULT_OK and finishes; with no entries
     * the string is "[]".
     */
    public void resultHandle() {

        Intent intent = new Intent();
        System.out.println("resultHandle");
        System.out.println(resultArray.toString());
        intent.putExtra("jsonStr", resultArray.toString());
        System.out.println(intent.getStringExtra("jsonStr"));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Keeps the screen on while scanning. The first-run dialog and the permission request are
        // shown before initData and initView. Camera opening waits for onResume and the surface
        // callback, not for the permission result.
        super.onCreate(icicle);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capturev4);

        if (SpUtils.decodeBoolean(SCANV4_FIRST_IN, true)) {
            firstIn();
        }

        requirePermissions();
        initData();
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys zoom and are consumed, as are the focus and camera keys; back returns
        // the results and is then passed to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                resultHandle();
                break;
            case KeyEvent.KEYCODE_FOCUS:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.zoomIn();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.zoomOut();
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        // The decode handler is stopped before the camera driver is closed. The surface callback
        // is removed only when no surface exists, so onResume can add it again.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = findViewById(R.id.capture_preview_view_v4);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Shuts down the inactivity timer, which onPause only pauses.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new CameraManager is created on each resume, before initCamera or ambientLightManager
        // can use it.
        cameraManager = new CameraManager(this);
        handler = null;

        SurfaceView surfaceView = findViewById(R.id.capture_preview_view_v4);
        System.out.println("surfaceView.getHeight()");
        System.out.println(surfaceView.getHeight());
        System.out.println(surfaceView.getWidth());
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // A surface that survived the pause means surfaceCreated will not run again.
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

        source = IntentSource.NONE;

        decodeFormats = null;
        characterSet = null;

        // Tapping the preview takes a manual photo under the same limit rule as the photo button.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("surfaceView");
                System.out.println("maxCount       " + maxCount);
                System.out.println("totalCount       " + totalCount);
                if (maxCount > 0 && totalCount >= maxCount) {
                    Toast.makeText(CaptureActivity.this, "已超过扫码数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                takePicture("");
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera then throws IllegalStateException.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // hasSurface makes sure initCamera runs once per surface, even if onResume already
        // installed the callback.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Display display = getWindowManager().getDefaultDisplay();
        int displayRotation = display.getRotation();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing this makes the next onResume wait for surfaceCreated before opening the camera.
        hasSurface = false;

    }


    /**
     * Opens the camera driver for the holder, creates the decode handler if needed and flushes any
     * parked result; both failure types show the error dialog that finishes the activity.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // An already open camera means the surface callback came late, so the method returns
        // without opening the camera a second time.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }


}
