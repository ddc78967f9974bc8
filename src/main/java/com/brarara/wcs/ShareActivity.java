/*
 * Shows a share form, fills it from intent extras and sends the shares through ShareCommonView.
 * The form is filled in one of two ways: a serialized "reqData" map for one platform, or a JSON
 * "params" task definition that lists share types, forced types, media types and suggested texts.
 * Both paths build ShareModel objects and hand them to displayShareIcon. The share button then
 * calls batchShare with selectedImagePath. A camera or gallery picture chosen through a dialog
 * returns in onActivityResult and replaces that path through showPhotoOnPage. captureImageUri and
 * selectedImagePath are saved and restored so they survive the activity being recreated.
 */
package com.brarara.wcs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.customize.ShareCommonView;
import com.brarara.wcs.customize.ShareCommonView.ShareModel;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ShareActivity extends BaseViewActivity {

    private static final String TAG = "ShareActivity";
    public static final int TYPE_WEIXIN = 1;// 微信
    public static final int TYPE_WEIXIN_MOMENTS = 2;// 微信朋友圈
    public static final int TYPE_QZONE = 3;// QQ空间

    @InjectView(R.id.mainTitleTextView)
    TextView mainTitleTextView;
    @InjectView(R.id.subTitleTextView)
    TextView subTitleTextView;
    @InjectView(R.id.shareBt)
    Button shareBt;
    @InjectView(R.id.commentEditText)
    EditText commentEditText;
    @InjectView(R.id.shareCommonView)
    ShareCommonView shareCommonView;

    /**
     * Set just before the camera starts and read again in onActivityResult, because the camera
     * result intent is not used for the picture.
     */
    private Uri captureImageUri; // 拍照后的图片URI
    /**
     * Starts from ShareSDKUtil.initImagePath, is cleared when a task definition supplies an image,
     * is replaced by showPhotoOnPage, is reset by the delete icon, and is finally passed to
     * batchShare.
     */
    private String selectedImagePath;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        setContentView(R.layout.activity_share_common);
        ButterKnife.inject(this);
        // Must be set before either init method runs, because initFromTaskDetail may clear it and
        // copies it into each model.
        selectedImagePath = ShareSDKUtil.initImagePath(this);
        // The presence of reqData chooses the branch; without it the "params" extra must hold the
        // JSON task definition.
        HashMap<String, Object> reqData = (HashMap<String, Object>) getIntent().getSerializableExtra("reqData");
        if (reqData != null) {
            setTitleForPlatform(reqData);
            initFromShareData(savedInstanceState, reqData);
        }
        else {
            String params = getIntent().getExtras().getString("params");
            setTitleFromParams(params);
            initFromTaskDetail(savedInstanceState, params);
        }
        // Runs after the form is filled, so it sees whatever tag the image view has by then.
        initPhotoViews();
        // The result tells a caller that started this screen for a result whether any share
        // succeeded.
        shareCommonView.setShareFinishListener(new ShareCommonView.ShareFinishListener() {
            @Override
            public void finish(Set<Integer> selectedTypes) {
                setResult(RESULT_OK, new Intent().putExtra("result", !selectedTypes.isEmpty()));
            }
        });
    }

    /**
     * Builds "分享" and, when data has a "platform" key, appends "到" plus that platform's Chinese
     * name. The intent "title" extra is read only when data is null.
     */
    private void setTitleForPlatform(HashMap<String, Object> data) {
        StringBuffer sb_title = new StringBuffer();
        sb_title.append("分享");
        if (data != null) {
            if (data.containsKey("platform")) {
                String platName = ShareSDKUtil.getPlatformZhName(data.get("platform").toString());
                sb_title.append("到" + platName);
            }
        }
        else {
            String title = getIntent().getStringExtra("title");
            if (title != null) {
                sb_title.append("到" + title);
            }
        }
        setTitle(sb_title.toString());
    }

    /**
     * Appends a name and a "、" separator for each known forceTypes code from 1 to 5 and skips
     * unknown codes. A missing forceTypes key makes get return null and the call chain throw.
     */
    private void setTitleFromParams(String params) {
        StringBuffer sb_title = new StringBuffer();
        sb_title.append("分享到");
        AndroidUtil.debug(TAG, params);
        JsonParser parser = new JsonParser();
        JsonArray jsonArr = parser.parse(params).getAsJsonObject().get("forceTypes").getAsJsonArray();
        for (int i = 0; i < jsonArr.size(); i++) {
            int shareTo = jsonArr.get(i).getAsInt();
            switch (shareTo) {
            case TYPE_WEIXIN:// 微信
                sb_title.append("微信、");
                break;
            case TYPE_WEIXIN_MOMENTS:// 朋友圈
                sb_title.append("朋友圈、");
                break;
            case TYPE_QZONE:// 空间
                sb_title.append("空间、");
                break;
            case 4:// 新浪微博
                sb_title.append("新浪微博、");
                break;
            case 5:// 人人
                sb_title.append("人人、");
                break;
            default:
                break;
            }
        }
        // Removes only a trailing separator. For forceTypes [1,3], "分享到微信、空间、" becomes "分享到微信、空间".
        // For an empty array the text "分享到" has length 3, and lastIndexOf gives -1, not 2, so
        // nothing is removed.
        if (sb_title.lastIndexOf("、") == sb_title.length() - 1) {
            sb_title.deleteCharAt(sb_title.length() - 1);
        }
        setTitle(sb_title.toString());
    }

    /**
     * 分享按钮
     */
    @OnClick(R.id.shareBt)
    public void shareBtClick(Button button) {
        // When validation fails nothing is shared and the screen stays as it is.
        if (shareCommonView.isValid()) {
            shareCommonView.batchShare(selectedImagePath);
        }
    }

    /**
     * Every key read here (title, subtitle, shareTypes, forceTypes, mediaTypes, image, url,
     * contents) is required. Gson's get returns null for an absent key and the following getAs
     * call then throws.
     */
    protected void initFromTaskDetail(Bundle savedInstanceState, String taskDetailDefinitionStr) {
        List<ShareModel> shareModels = new ArrayList<ShareModel>();
        List<Integer> forceTypes = new ArrayList<Integer>();
        JsonParser parser = new JsonParser();
        JsonObject taskDetailDefinition = parser.parse(taskDetailDefinitionStr).getAsJsonObject();
        String title = taskDetailDefinition.get("title").getAsString();
        String subtitle = taskDetailDefinition.get("subtitle").getAsString();
        JsonArray shareTypeArray = taskDetailDefinition.get("shareTypes").getAsJsonArray();
        JsonArray forceTypeArray = taskDetailDefinition.get("forceTypes").getAsJsonArray();
        JsonArray mediaTypeArray = taskDetailDefinition.get("mediaTypes").getAsJsonArray();
        String image = taskDetailDefinition.get("image").getAsString();
        String url = taskDetailDefinition.get("url").getAsString();
        // Skipped when the activity is rebuilt from saved state, so the definition image is shown
        // only on first creation.
        if (savedInstanceState == null) {
            shareCommonView.showShareImageOnTakePhotoImageView(image);
        }
        // A non-empty remote image clears the local path, so the models carry imageUrl and the
        // imagePath check below skips them. With image "", every model gets the path from
        // initImagePath instead.
        if (StringUtils.isNotEmpty(image)) {
            selectedImagePath = "";
        }
        mainTitleTextView.setText(title);
        subTitleTextView.setText(subtitle);

        int i;
        for (i = 0; i < shareTypeArray.size(); i++) {
            int shareType = shareTypeArray.get(i).getAsInt();
            // mediaTypes is read at the same index as shareTypes, so it must have at least as many
            // entries, or JsonArray.get throws.
            int medioType = mediaTypeArray.get(i).getAsInt();
            ShareModel shareModel = new ShareModel(shareType, "");
            shareModel.shareType = shareType;
            shareModel.sdkType = medioType;
            shareModel.title = title;
            shareModel.titleUrl = url;
            if (StringUtils.isNotEmpty(image)) {
                shareModel.imageUrl = image;
            }
            if (StringUtils.isNotEmpty(selectedImagePath)) {
                shareModel.imagePath = selectedImagePath;
            }
            shareModels.add(shareModel);
        }
        for (i = 0; i < forceTypeArray.size(); i++) {
            int type = forceTypeArray.get(i).getAsInt();
            forceTypes.add(type);
        }
        JsonArray contents = taskDetailDefinition.get("contents").getAsJsonArray();
        // 匹配建议回答默认值
        Random randomGenerator = new Random();
        // nextInt(size) picks an index from 0 to size-1; three contents give index 0, 1 or 2. An
        // empty contents array makes nextInt(0) throw IllegalArgumentException.
        String taskDetailAnswers = contents.get(randomGenerator.nextInt(contents.size())).getAsString();
        // 显示分享图标
        shareCommonView.displayShareIcon(shareModels, forceTypes);
        // This local variable hides the injected field, so the text goes into the EditText that
        // ShareCommonView returns.
        EditText commentEditText = shareCommonView.getCommentEditText();
        commentEditText.setText(taskDetailAnswers);
    }

    /**
     * Only "platform" decides whether a model is built. Without it both lists stay empty and
     * displayShareIcon still runs. The other keys are copied only when non-null.
     */
    protected void initFromShareData(Bundle savedInstanceState, HashMap<String, Object> data) {
        List<ShareModel> shareModels = new ArrayList<ShareModel>();
        List<Integer> forceTypes = new ArrayList<Integer>();
        /* ShareSDK分享图标 */
        if (data.containsKey("platform")) {
            String name = data.get("platform").toString();
            int shareType = ShareSDKUtil.getShareType(name);
            ShareModel shareModel = new ShareModel(shareType, "");
            shareModel.shareType = shareType;

            if (data.get("title") != null) {
                String title = data.get("title").toString();
                shareModel.title = title;
                mainTitleTextView.setText(title);
            }
            if (data.get("subTitle") != null) {
                subTitleTextView.setText(data.get("subTitle").toString());
            }
            if (data.get("extInfo") != null) {
                shareModel.extInfo = data.get("extInfo").toString();
            }
            if (data.get("titleUrl") != null) {
                shareModel.titleUrl = data.get("titleUrl").toString();
            }
            if (data.get("imageUrl") != null) {
                shareModel.imageUrl = data.get("imageUrl").toString();
            }
            if (data.get("imagePath") != null) {
                shareModel.imagePath = data.get("imagePath").toString();
            }

            shareModels.add(shareModel);
            // The single platform is also put in forceTypes, so the model built from reqData is
            // always forced.
            forceTypes.add(shareType);
        }
        // 显示分享图标
        shareCommonView.displayShareIcon(shareModels, forceTypes);
        EditText commentEditText = shareCommonView.getCommentEditText();
        // "text" is required: a missing key gives null and toString throws.
        commentEditText.setText(data.get("text").toString());

    }

    // ----------------------------拍照-----------------------------------------------------------
    private void initPhotoViews() {
        ImageView takePhotoImageView = shareCommonView.getTakePhotoImageView();
        // The default shortcut picture is set only when the view has no tag.
        if (takePhotoImageView.getTag() == null) {
            takePhotoImageView.setImageResource(R.drawable.shortcut);
        }
        takePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });
        shareCommonView.getDeleteImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting restores the default view, hides the delete icon and sets the path back
                // to the initial one from initImagePath.
                shareCommonView.resetTakePhotoImageView();
                shareCommonView.hideDeleteImage();
                selectedImagePath = ShareSDKUtil.initImagePath(ShareActivity.this);
            }
        });
    }

    private void showPhotoSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择照片");
        // The item index is 0 for camera and 1 for gallery, matching capturePhoto. Passing -1 for
        // both codes selects the default request codes 2 and 1.
        builder.setItems(new CharSequence[] { "相机拍摄", "手机相册" }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                capturePhoto(item, -1, -1);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Works out the request code. For the camera it tests selectpiccode but uses cameracode:
     * (0,-1,-1) gives 2 and (0,5,6) gives 6. For the gallery (1,-1,-1) gives 1 and (1,5,6) gives
     * 5. onActivityResult acts only on 1 and 2.
     */
    public void capturePhoto(int item, int selectpiccode, int cameracode) {
        Intent intent = null;
        int requestCode = -1;
        if (item == 0) {
            // Without mounted external storage the user gets a toast and nothing is launched.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                AndroidUtil.displayToast(this, "SD卡不可用，相机功能暂时无法使用");
                return;
            }
            else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用系统内置的拍照
                String fileName = "wcs_photo.jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                // The inserted MediaStore row gives the camera an EXTRA_OUTPUT target, so the full
                // picture is written to captureImageUri.
                captureImageUri =
                        getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
                requestCode = (selectpiccode == -1) ? 2 : cameracode;
            }

        }
        else if (item == 1) {
            // 从相册选择
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            requestCode = (selectpiccode == -1) ? 1 : selectpiccode;

        }
        // Any item other than 0 or 1 leaves intent null, so nothing starts.
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AndroidUtil.debug(TAG, "ActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        try {
            // The camera branch also asks the system to scan the file's real path so the new photo
            // shows up in the media store.
            if (resultCode == RESULT_OK && requestCode == 2) { // 拍照
                showPhotoOnPage(captureImageUri);
                String realPath = AndroidUtil.getRealPathFromURI(this, captureImageUri);
                AndroidUtil.notifySysToScanFile(this, realPath);
            }
            else if (resultCode == RESULT_OK && 1 == requestCode) { // 从相册获取
                showPhotoOnPage(data.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.displayToast(this, "应用切换时存取答案失败:(" + e.getMessage() + ")");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back the two values onSaveInstanceState stored under the same keys.
        captureImageUri = (Uri) savedInstanceState.getParcelable("imageCaptureUri");
        selectedImagePath = savedInstanceState.getString("selectedImagePath");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("imageCaptureUri", captureImageUri);
        outState.putString("selectedImagePath", selectedImagePath);
        super.onSaveInstanceState(outState);
    }

    public void showPhotoOnPage(Uri imageURI) {
        ImageView takePhotoImageView = shareCommonView.getTakePhotoImageView();
        // The path is replaced before the decode result is checked, so a failed decode still
        // changes the path that batchShare later uses.
        selectedImagePath = AndroidUtil.getRealPathFromURI(this, imageURI);

        Bitmap selectedBitMap = AndroidUtil.resizeBitmap(selectedImagePath, 0, 8);
        // The delete icon appears only when the bitmap decoded; a null result shows a toast about
        // special characters in the file name.
        if (selectedBitMap != null) {
            takePhotoImageView.setImageBitmap(selectedBitMap);
            shareCommonView.showDeleteImage();
        }
        else {
            AndroidUtil.displayToast(this, "图片名称不能包含特殊字符，请重命名图片或选择其他图片");
        }
    }
}
