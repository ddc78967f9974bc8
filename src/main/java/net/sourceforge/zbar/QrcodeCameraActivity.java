/*
 * Runs a portrait camera screen that decodes barcodes and QR codes with the ZBar native scanner
 * and returns the decoded text and its kind to the calling activity. onResume opens the camera and
 * builds an ImageScanner and a CameraPreview wired to previewCb and autoFocusCB. Each preview
 * frame is scanned as a Y800 image until a symbol turns up, which stops the preview. A picture
 * picked through SelectPhotoActivity is instead downscaled, converted from RGB4 to Y800 and
 * scanned by the same scanner. Both paths check scanType against each symbol's type, set codeType
 * and call handleDecodeInternally, which sets the result and finishes.
 */
package net.sourceforge.zbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarara.core.LabaActivity;
import com.valbetia.mundo.R;
import com.valbetia.mundo.camera.SelectPhotoActivity;
import com.valbetia.mundo.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads its options from the launching intent ("scanType", "loadFromAlbum") and answers with the
 * extras "scanQrCodeResult" and "codeType".
 */
public class QrcodeCameraActivity extends LabaActivity {
    private static final String LOG = QrcodeCameraActivity.class.getSimpleName();

    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Values of scanType: LIGHT_BAR_CODE (0) rejects QR symbols, LIGHT_QR_CODE (1) rejects every
     * non-QR symbol, and any other value, such as TYPE_ALL or the -1 default, accepts both kinds;
     * 0 and 1 are also the codeType values sent back.
     */
    protected static final int TYPE_ALL = 2;
    protected static final int LIGHT_BAR_CODE = 0;
    protected static final int LIGHT_QR_CODE = 1;

    /**
     * Stored as the tag of btnLightOn to remember whether the torch is lit.
     */
    protected static final int LIGHT_OFF = 0;
    protected static final int LIGHT_ON = 1;

    private TextView homeactionButton;
    private TextView btnSelectQrcode;
    private TextView btnLightOn;
    private TextView btnGoQrcodeCard;

    //控制面板
    private LinearLayout controlPanel;

    //actionBar
    private RelativeLayout actionBar;

    private View wrapper;

    // 是否允许从相册中选取二维码图片
    private boolean loadFromAlbum;
    //扫描类型:扫描条形码或者二维码
    protected int scanType;

    static {
        System.loadLibrary("iconv");
        System.loadLibrary("zbarjni");
    }

    /**
     * Set to true in onDestroy before releaseCamera runs, so the preview view is only taken out of
     * its container when the activity is being destroyed; onPause resets it.
     */
    private boolean isForDestory = false;

    protected Camera mCamera;
    protected CameraPreview mPreview;
    protected FrameLayout preview;
    protected ImageScanner scanner;
    protected Handler autoFocusHandler = new Handler();
    /**
     * Cleared once a frame decodes or the camera is released; the autofocus loop checks it so it
     * stops re-arming itself.
     */
    public boolean previewing = true;

    @Override
    public void onCreate(Bundle icicle) {

        // A window feature must be requested before any content is set, hence before
        // super.onCreate and setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(icicle);

        setContentView(R.layout.activity_qrcode_scanner);
        ActionBar supperActionBar = this.getSupportActionBar();
        if (supperActionBar != null) supperActionBar.hide();

        // 设置扫描类型
        scanType = getIntent().getIntExtra("scanType", -1);

        loadFromAlbum = getIntent().getBooleanExtra("loadFromAlbum", true);

        btnSelectQrcode = (TextView) findViewById(R.id.select_qrcode_button);
        btnLightOn = (TextView) findViewById(R.id.light_on_button);
        btnGoQrcodeCard = (TextView) findViewById(R.id.go_qrcode_card_button);
        homeactionButton = (TextView) findViewById(R.id.homeaction_button);
        controlPanel = (LinearLayout) findViewById(R.id.control_panel);
        actionBar = (RelativeLayout) findViewById(R.id.scanqractionbar);
        wrapper = findViewById(R.id.wrapper);

        // 返回
        homeactionButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The click listener unboxes this tag as an Integer, so it must be set before the first
        // click.
        btnLightOn.setTag(LIGHT_OFF);
        btnLightOn.setOnClickListener(btnLightOnClickListener());

        btnSelectQrcode.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!loadFromAlbum) {
                    showToast("只允许扫描二维码", Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent(QrcodeCameraActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("maxNum", 1);
                    // Request code 1000 is the one onActivityResult looks for; maxNum 1 means a
                    // single path comes back.
                    startActivityForResult(intent, 1000);
                }
            }
        });
    }

    protected int codeType;

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
        isForDestory = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForDestory = true;
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 启动二维码的识别功能
        mCamera = getCameraInstance();
        // getCameraInstance returns null when Camera.open throws, for example without camera
        // permission or when another app holds the camera; the screen then closes.
        if (mCamera == null) {
            Toast.makeText(this, "你没有权限打开相机，请设置权限", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Create our Preview view and set it as the content of our
            // activity.
            scanner = new ImageScanner();
            previewing = true;
            // Density 3 makes ZBar scan every third row and column, trading some detection for
            // speed on each frame.
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);
            mPreview = new CameraPreview(this, mCamera, getPreviewCallback(), autoFocusCB);
            preview = (FrameLayout) findViewById(R.id.cameraPreview);
            // releaseCamera leaves the old preview view in place on pause, so it is cleared here
            // before the new one is added; otherwise previews would stack on each resume.
            preview.removeAllViews();
            preview.addView(mPreview);
        }
    }

    @SuppressLint("NewApi")
    protected void setAlpha(View view, float alpha) {
        // View.setAlpha only exists from API 11; older versions get the same look from a
        // fixed-alpha animation whose fillAfter keeps the value once it ends.
        if (Build.VERSION.SDK_INT < 11) {
            AlphaAnimation animation;
            animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(10);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else {
            view.setAlpha(alpha);
        }
    }

    private OnClickListener btnLightOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag and the icon first, then switches the torch; the icon shown while
                // lit is the "off" drawable, which the next tap would use to turn it off.
                int flag = (Integer) btnLightOn.getTag();
                if (flag == LIGHT_OFF) {
                    // 当前手电筒关闭则打开
                    btnLightOn.setTag(LIGHT_ON);
                    btnLightOn.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.qb_scan_flash_button_off, 0, 0);
                    openTouch();
                } else {
                    // 当前手电筒开启则关闭
                    btnLightOn.setTag(LIGHT_OFF);
                    btnLightOn.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.qb_scan_flash_button, 0, 0);
                    closeTouch();
                }
            }
        };
    }

    /**
     * 打开闪光灯
     */
    private void openTouch() {
        try {
            // If the camera was already released, mCamera is null and the resulting exception is
            // only printed, leaving the button's tag and icon out of step with the torch.
            Camera.Parameters parameter = mCamera.getParameters();
            parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭闪光灯
     */
    private void closeTouch() {
        try {
            Camera.Parameters parameter = mCamera.getParameters();
            parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        try {
            if (mCamera != null) {
                // Clearing previewing first stops the pending autofocus runnable from calling into
                // the camera that is about to be released.
                previewing = false;
                // Detaching the frame callback before stopPreview keeps late frames from reaching
                // previewCb once the scanner's camera is gone.
                mCamera.setPreviewCallback(null);
                mPreview.getHolder().removeCallback(mPreview);

                // Only on destroy; after a plain pause onResume removes all views itself.
                if (isForDestory)
                    preview.removeView(mPreview);

                mCamera.stopPreview();
                // After release the reference is nulled so a second call, from onPause then
                // onDestroy, does nothing.
                mCamera.release(); // release the camera for other applications
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Runnable doAutoFocus = new Runnable() {
        @Override
        public void run() {
            if (previewing && mCamera != null)
                mCamera.autoFocus(autoFocusCB);
        }
    };


    protected PreviewCallback getPreviewCallback() {
        return this.previewCb;
    }

    protected PreviewCallback previewCb = new PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                // Preview frames are NV21 by default, whose first width*height bytes are the
                // luminance plane, so the buffer can be handed to ZBar as 8-bit greyscale Y800.
                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data);

                int result = scanner.scanImage(barcode);

                // scanImage returns the number of symbols found; 0 means keep waiting for the next
                // frame.
                if (result != 0) {
                    // Preview and the callback are stopped at once so no further frame is scanned
                    // while the result is handed back.
                    previewing = false;
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();

                    SymbolSet symbolSet = scanner.getResults();
                    for (Symbol sym : symbolSet) {
                        // 条形码扫描只支持条形码
                        if (scanType == LIGHT_BAR_CODE && sym.getType() == Symbol.QRCODE) {
                            showToast("只允许扫描条形码");
                            finish();
                            return;
                        } else if (scanType == LIGHT_QR_CODE && sym.getType() != Symbol.QRCODE) {
                            showToast("只允许扫描二维码");
                            finish();
                            return;
                        }
                        if (sym.getType() == Symbol.QRCODE) {
                            codeType = LIGHT_QR_CODE;
                        } else {
                            codeType = LIGHT_BAR_CODE;
                        }

                        String code = sym.getData();
                        handleDecodeInternally(code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each focus completion schedules the next one 1000 ms later, giving a continuous
            // focus loop that ends once previewing is false or the camera is null.
            autoFocusHandler.postDelayed(() -> {
                if (previewing && mCamera != null)
                    mCamera.autoFocus(autoFocusCB);
            }, 1000);
        }
    };

    private void saveImage(byte[] data, Camera camera) {
        try {
            Size previewSize = camera.getParameters().getPreviewSize();
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, baos);
            byte[] jdata = baos.toByteArray();
            Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
            BitmapUtil.saveFile(this, bmp, getLogFileNameDateFormat() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time as month-day, two underscores, hour-minute; two calls within the
     * same minute give the same name.
     */
    public String getLogFileNameDateFormat() {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd__HH-mm", Locale.getDefault());
        return formatter.format(curDate);
    }

    protected static void configMediaPlayer(Context activity) {
    }

    // 返回键直接关闭当前界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and reports the key as handled; every other key is left to the
        // superclass.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                QrcodeCameraActivity.this.finish();
                break;
            default:
                //不处理的事件交给父类来处理
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns without a result code of RESULT_OK and is ignored; index 0 is
        // used because the picker was limited to one image.
        if (resultCode == RESULT_OK) {
            //从相册中选择单张图片
            if (requestCode == 1000) {
                List<String> resultSelectedImages = data.getStringArrayListExtra("resultSelectedImages");
                String saveFilePath = resultSelectedImages.get(0);
                scanningImage(saveFilePath);
            }
        }
    }

    /**
     * 扫描图片中二维码以及相关信息
     *
     * @param path
     */
    public void scanningImage(String path) {

        if (!TextUtils.isEmpty(path)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight, so the picture's size is known
            // without loading its pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options); //此时返回bitmap为空
            options.inJustDecodeBounds = false;
            //计算缩放比
            int be = (int) (options.outHeight / (float) 200);
            if (be <= 0) be = 1;
            options.inSampleSize = be;
            //重新读入图片
            Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
            // A file that cannot be decoded gets the same "no code found" toast as a picture
            // without a code.
            if (scanBitmap == null) {
                showToast("没有发现二维码", Toast.LENGTH_LONG);
                return;
            }
            //获取压缩后的图片像素
            int[] intArray = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
            scanBitmap.getPixels(intArray, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
            int width = scanBitmap.getWidth();
            int height = scanBitmap.getHeight();
            Image barcode = new Image(width, height, "RGB4");
            barcode.setData(intArray);
            scanner.scanImage(barcode.convert("Y800"));
            SymbolSet syms = scanner.getResults();

            String code = null;
            for (Symbol sym : syms) {
                // 条形码扫描只支持条形码
                if (scanType == LIGHT_BAR_CODE && sym.getType() == Symbol.QRCODE) {
                    showToast("只允许选取条形码", Toast.LENGTH_LONG);
                    finish();
                    return;
                } else if (scanType == LIGHT_QR_CODE && sym.getType() != Symbol.QRCODE) {
                    showToast("只允许选取二维码", Toast.LENGTH_LONG);
                    finish();
                    return;
                }
                if (sym.getType() == Symbol.QRCODE) {
                    codeType = LIGHT_QR_CODE;
                } else {
                    codeType = LIGHT_BAR_CODE;
                }

                code = sym.getData();
                handleDecodeInternally(code);
            }
            // code stays null when the scanner found no symbols, so this is the only path that
            // reports a picture without a code.
            if (StringUtils.isEmpty(code)) {
                showToast("没有发现二维码", Toast.LENGTH_LONG);
            }
            // The pixels are already copied into intArray, so the bitmap's memory can be freed as
            // soon as scanning is done.
            if (!scanBitmap.isRecycled()) {
                scanBitmap.recycle();
            }
        }
    }

    /**
     * 将扫描结果及其类型返回给调用方并关闭界面
     *
     * @param code
     */
    protected void handleDecodeInternally(String code) {
        // The result carries the decoded text and codeType, which was set from the symbol just
        // handled; finish then sends it to the caller.
        Intent intent = new Intent();
        if (StringUtils.isNotEmpty(code)) {
            intent.putExtra("scanQrCodeResult", code);
        }
        intent.putExtra("scanQrCodeResult", code);
        intent.putExtra("codeType", codeType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
