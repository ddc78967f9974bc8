/*
 * Shows a share screen built from a JSON string passed in the launching intent. onCreate parses it
 * into shareJsonObject, fills the title and subtitle views, hands the object to the share view,
 * and sets the window title from the number of entries in shareTypes. Tapping the share view's
 * photo control opens a two-choice dialog whose index goes to capturePhoto, which starts the
 * camera or gallery picker. onActivityResult turns the returned image URI into a file path and
 * loads it into the share view. The share button passes shareType and the parsed JSON to
 * OnekeyShare.
 */
package com.brarara.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.core.LabaActivity;
import com.brarara.share.common.MundoConstants;
import com.brarara.share.onekeyshare.OnekeyShare;
import com.brarara.share.onekeyshare.ShareSDKUtil;
import com.brarara.share.onekeyshare.ShareView;
import com.brarara.share.util.FileHelper;

/**
 * 分享页面
 */
public class ShareActivity extends LabaActivity implements OnClickListener {
    private static final String TAG = "ShareActivity";

    /**
     * Request code for the camera; onActivityResult matches it to read the image from imageUri.
     */
    public static final int RESULT_CAPTURE_PICTURE = 0;
    public static final int SELECT_PICTURE = 1;
    /**
     * Request code for the gallery picker; onActivityResult matches on this constant.
     */
    public static final int RESULT_PICK_PICTURE = 1;
    public static final int CAMERA_PIC_REQUEST = 2;
    public static final int QRCODE_REQUEST = 3;

    /**
     * Set only when shareTypes has exactly one entry; otherwise it keeps the int default of 0 when
     * passed to the share call.
     */
    public int shareType;
    public JsonObject shareJsonObject;

    /**
     * Holds the camera output location from capturePhoto until onActivityResult, which may
     * overwrite it with a picked image's URI.
     */
    private Uri imageUri;

    private TextView mainTitleTextView;

    private TextView subTitleTextView;

    private ShareView shareView;

    private Button btnShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mainTitleTextView = (TextView) findViewById(R.id.mainTitleTextView);
        subTitleTextView = (TextView) findViewById(R.id.subTitleTextView);

        shareView = (ShareView) findViewById(R.id.shareCommonView);
        shareView.setTakePhotoImageViewClickListener(imageOnClickListener);
        btnShare = (Button) findViewById(R.id.shareBt);

        // 获取参数并设置样式
        String shareParams = getIntent().getStringExtra(MundoConstants.SHARE_PARAMS);
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(shareParams);
        shareJsonObject = element.getAsJsonObject();
        // 设置名称
        String title = JsonUtil.jsonElementToString(shareJsonObject.get("title"));
        // 设置说明文字
        String subtitle = JsonUtil.jsonElementToString((shareJsonObject.get("subTitle")));
        mainTitleTextView.setText(title);
        subTitleTextView.setText(subtitle);

        // 渲染分享界面
        shareView.render(shareJsonObject);

        btnShare.setOnClickListener(this);

        JsonArray array = JsonUtil.jsonElementToArray(shareJsonObject.get("shareTypes"));
        // Zero or several entries give the generic title; a single entry gives the share_to string
        // followed by that platform's name.
        if (array.size() != 1) {
            setTitle(getResources().getString(R.string.share_to_platform));
        } else {
            shareType = JsonUtil.jsonElementToInteger(array.get(0));
            setTitle(getResources().getString(R.string.share_to) + ShareSDKUtil.getPlatformZhName(shareType));
        }
    }

    private OnClickListener imageOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onTakePhotoClicked(v);
        }
    };

    private void onPhotoSourceSelected(DialogInterface dialog, int position) {
        capturePhoto(position);
    }

    private void buildDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("选择照片");

        String[] modes = { "相机拍摄", "手机相册" };

        // The item index is passed on as is: 0 is the camera and 1 the album, matching the
        // branches in capturePhoto.
        dialogBuilder.setItems(modes, (dialog, position) -> onPhotoSourceSelected(dialog, position));

        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void onTakePhotoClicked(View view) {
        buildDialog();
    }

    public void capturePhoto(int position) {
        Intent intent = null;
        int requestcode = -1;
        if (position == 0) {
            String state = Environment.getExternalStorageState();
            // The camera branch stops with a toast unless external storage is mounted.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                showToast("SD卡不可用，相机功能暂时无法使用");
                return;
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "wcs_photo.jpg");
            // A MediaStore entry is created first so the camera app has a content URI to write
            // into. With EXTRA_OUTPUT set, the result intent does not carry the image, so the URI
            // is kept in the field.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            requestcode = RESULT_CAPTURE_PICTURE;
        } else if (position == 1) {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            requestcode = RESULT_PICK_PICTURE;
        }

        // Positions other than 0 or 1 leave the intent null, so nothing is started.
        if (intent != null) {
            startActivityForResult(intent, requestcode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String path = null;
        // Cancelled or failed results change nothing and leave the current image in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CAPTURE_PICTURE && imageUri != null) {
                // The camera result is read from the stored URI because the result intent may be
                // null here.
                path = FileHelper.getRealPath(imageUri.toString(), this);
                shareView.loadImage(path);
            } else if (requestCode == RESULT_PICK_PICTURE && intent != null) {
                // Gallery results carry the chosen image's URI in the intent data.
                imageUri = intent.getData();
                if (imageUri != null) {
                    path = FileHelper.getRealPath(imageUri.toString(), this);
                    shareView.loadImage(path);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        finish();
        // Applies the left-to-right slide after finish.
        if (Build.VERSION.SDK_INT >= 5) {
            overridePendingTransition(R.anim.anim_show_left_to_right, R.anim.anim_hide_left_to_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
        }
        // Returns true for every item, not only for home.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Uses the JSON parsed in onCreate, so onCreate must have run first.
        OnekeyShare.showShare(this, ShareSDKUtil.getPlatformFromShareType(shareType), true, shareJsonObject);
    }
}
