/*
 * Lets the user crop and rotate an image given by the launching Intent's data Uri, then returns
 * the saved crop's file path to the caller. Setup resolves a file path from that Uri according to
 * the "type" extra and loads the image into the crop view, bounded by the screen size. Save shows
 * a progress dialog, then crops and writes the bitmap on a background thread and sends the
 * resulting File to handler. The handler sets the result and finishes. Cancel returns
 * RESULT_CANCELED, and onDestroy recycles the cropped bitmap and dismisses the dialog.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;
import com.brarara.common.draw.DensityUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.FileUtil;

import java.io.File;

public class CropperActivity extends BaseWebViewActivity implements View.OnClickListener {
    private static final String TAG = "CropperActivity";
    @BindView(R.id.CropImageView)
    public CropImageView cropImgView;
    @BindView(R.id.btn_save)
    public Button btnSave;
    @BindView(R.id.btn_cancle)
    public Button btnCancle;
    @BindView(R.id.imgBtn_rotate)
    public ImageButton imgBtnRotate;


    private Uri uri;
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private ProgressDialog progressDialog;

    public Bitmap croppedImage;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cropper);
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.cropper_image_save));

        uri = getIntent().getData();
        // With no extra, type is 1000; 3000 takes the Uri's path directly, 3001 resolves it
        // through the content resolver, and any other value leaves filePath as the empty string.
        int type = getIntent().getIntExtra("type", 1000);
        String filePath="";
        switch (type) {
            case 3000:
                filePath = uri.getPath();
                break;
            case 3001:
                filePath = FileUtil.getFilePathFromContentUri(uri, getContentResolver());
                break;
        }
        
        // The crop window is not locked to a ratio, so the user can resize it freely; guideline
        // mode 0 is applied with it.
        cropImgView.setFixedAspectRatio(false);
        cropImgView.setGuidelines(0);
        cropImgView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        // Element 0 is passed as the width bound and element 1 as the height bound for loading the
        // image.
        int[] screenWidth = DensityUtils.getScreenSize(this);
        FileUtil.setImageSrc(cropImgView, filePath, screenWidth[0], screenWidth[1]);
        btnSave.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        imgBtnRotate.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // Cropping and writing the file run off the UI thread so the dialog stays
                // responsive; the result comes back to the UI through handler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Kept in a field rather than a local so that onDestroy can recycle the
                        // bitmap.
                        croppedImage = cropImgView.getCroppedImage();
                        File saveFile = FileUtil.saveBitmapToFile(getApplicationContext(), croppedImage);
                        Message message = Message.obtain();
                        // saveFile may be null; handleMessage turns that case into a failure
                        // message.
                        message.obj = saveFile;
                        handler.sendMessage(message);
                    }
                }.start();

                break;
            case R.id.btn_cancle:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.imgBtn_rotate:
                // Each tap turns the image a further 90 degrees, so four taps bring it back to its
                // start.
                cropImgView.rotateImage(90);
                break;
            default:
                break;
        }
    }


    //回传保存后的图片路径
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            File saveFile = (File) msg.obj;
            Intent result = new Intent();
            // The result code is RESULT_OK even when saving failed, so callers must tell a path
            // from the failure text in "savedFilePath".
            result.putExtra("savedFilePath", saveFile != null ? saveFile.getAbsolutePath() : getResources().getString(R.string.msg_save_fail));
            setResult(RESULT_OK, result);
            finish();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps recycle from running on a bitmap that is already recycled.
        if (croppedImage != null && !croppedImage.isRecycled()) {
            croppedImage.recycle();
            croppedImage = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

}
