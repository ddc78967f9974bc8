/*
 * Builds a share panel with a comment box, an image preview and a row of platform icons, and sends
 * the chosen content through ShareSDKUtil. render fills the panel from a JSON object: it shows the
 * icons listed in shareTypes, picks the comment text and loads the image. Clicking an icon flips
 * the status kept in that icon's ShareModel tag. share validates the comment, copies the JSON with
 * only the lit icons' types, and hands it over together with a ShareCallback. That callback counts
 * results, and once the outcome is settled it closes the progress dialog, locks the view and posts
 * a ShareEvent on EventBus.
 */
package com.valbetia.mundo.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valbetia.mundo.R;
import com.valbetia.mundo.eventbus.ShareEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ShareView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private ImageView share2wxImageView;
    private ImageView share2wxfriendsImageView;
    private ImageView share2qqzoneImageView;
    private ImageView share2sinawbImageView;
    private ImageView share2renrenImageView;
    private ImageView share2qqImageView;
    private ImageView share2qqweiboImageView;
    private ImageView takePhotoImageView;
    private ImageView deleteImageView;

    private ProgressDialog progressDialog;

    public static final int SHARE_REQUEST_CODE = 1000;

    private EditText commentEditText;
    private TextView countNumberTextView;
    /**
     * Read from the share_comment_max_length integer resource in initView; the counter text shows
     * this value minus the current comment length.
     */
    private int maxCommentLength;
    private Handler.Callback shareCallback;
    private LinearLayout shareIconWrapper;

    //分享结果统计
    private int successCount = 0;
    /**
     * Together with successCount and failCount, this is compared with totalShareCount to decide
     * when every target has reported back. resetShareState zeroes all four counters before each
     * share.
     */
    private int cancelCount = 0;
    private int failCount = 0;
    private int totalShareCount = 0;

    //用户选择的分享类型(实际有分享的)
    private Set<Integer> selectedShareTypes;

    //图片文件路径
    private String imagePath;

    //分享内容
    private JsonObject shareData;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ShareView(Context context) {
        this(context, null);
    }

    /**
     * Inflates share_view into this layout (attachToRoot is true), caches the child views, and
     * routes every platform icon click to onClick. The counter starts at the full
     * maxCommentLength.
     */
    private void initView() {
        setOrientation(VERTICAL);
        selectedShareTypes = new HashSet<>();
        shareCallback = new ShareCallback();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.share_view, this, true);

        shareIconWrapper = (LinearLayout) rootView.findViewById(R.id.shareIconWrapper);

        commentEditText = (EditText) rootView.findViewById(R.id.commentEditText);
        takePhotoImageView = (ImageView) rootView.findViewById(R.id.takePhotoImageView);
        countNumberTextView = (TextView) rootView.findViewById(R.id.countNumberTextView);
        share2wxImageView = (ImageView) rootView.findViewById(R.id.share2wxImageView);
        share2wxfriendsImageView = (ImageView) rootView.findViewById(R.id.share2wxfriendsImageView);
        share2qqzoneImageView = (ImageView) rootView.findViewById(R.id.share2qqzoneImageView);
        share2qqImageView = (ImageView) rootView.findViewById(R.id.share2qqImageView);
        share2sinawbImageView = (ImageView) rootView.findViewById(R.id.share2sinawbImageView);
        share2renrenImageView = (ImageView) rootView.findViewById(R.id.share2renrenImageView);
        share2qqweiboImageView = (ImageView) rootView.findViewById(R.id.share2qqweiboImageView);
        deleteImageView = (ImageView) rootView.findViewById(R.id.deleteImage);


        share2wxImageView.setOnClickListener(this);
        share2wxfriendsImageView.setOnClickListener(this);
        share2qqzoneImageView.setOnClickListener(this);
        share2qqImageView.setOnClickListener(this);
        share2sinawbImageView.setOnClickListener(this);
        share2renrenImageView.setOnClickListener(this);
        share2qqweiboImageView.setOnClickListener(this);

        maxCommentLength = getResources().getInteger(R.integer.share_comment_max_length);
        countNumberTextView.setText(maxCommentLength + "");

        commentEditText.addTextChangedListener(getCommentEditTextChangedListener());
        deleteImageView.setOnClickListener(getDeleteImageClickListener());// 点击清空图片


    }


    private View.OnClickListener getDeleteImageClickListener(){
        return view -> clearImage(view);
    }

    /**
     * Setting the path to "" rather than null means buildShareJsonObject still writes an imagePath
     * property. The passed view is the delete icon itself, so it hides itself.
     */
    private void clearImage(View view) {
        imagePath = "";//清空路径
        setPlaceholderImage();
        view.setVisibility(GONE);
    }

    /**
     * Locks the comment and image picker and hides the delete icon. finishShare calls it once
     * sharing is settled; the platform icons keep their click listeners.
     */
    public void disableShareView() {
        commentEditText.setEnabled(false);
        takePhotoImageView.setEnabled(false);
        deleteImageView.setVisibility(GONE);
    }

    public void enableShareView() {
        commentEditText.setEnabled(true);
        takePhotoImageView.setEnabled(true);
        deleteImageView.setVisibility(VISIBLE);
    }

    /**
     * @param shareJsonObject 分享内容
     */
    public void render(JsonObject shareJsonObject) {
        // Stored before anything else so that a later share() copies this object.
        this.shareData = shareJsonObject;

        JsonArray shareTypeArray = JsonUtil.jsonElementToArray(shareJsonObject.get("shareTypes"));
        JsonArray forceTypeArray = JsonUtil.jsonElementToArray(shareJsonObject.get("forceTypes"));
        JsonArray mediaTypeArray = JsonUtil.jsonElementToArray(shareJsonObject.get("mediaTypes"));
        String image = JsonUtil.jsonElementToString(shareJsonObject.get("image"));
        String imageUrl = JsonUtil.jsonElementToString(shareJsonObject.get("imageUrl"));
        displayShareIcon(shareTypeArray, forceTypeArray, mediaTypeArray);

        JsonArray contents  = JsonUtil.jsonElementToArray(shareJsonObject.get("contents"));

        String content;

        // When a non-empty "contents" array exists, one entry is chosen at random. For example,
        // with three entries nextInt(3) yields 0, 1 or 2. Otherwise the single "content" value is
        // used.
        if(contents != null && contents.size() != 0) {

            Random rand = new Random();
            int size = contents.size();
            int randomIndex = rand.nextInt(size);
            content = contents.get(randomIndex).getAsString();

        } else {
            content = JsonUtil.jsonElementToString(shareJsonObject.get("content"));
        }

        commentEditText.setText(content);
        //有图片路径
        if (StringUtils.isNotEmpty(image)) {
            loadImage(image);

        } else {
            loadImage(imageUrl);
        }

    }

    /**
     * render方法重载
     *
     * @param shareJson 分享内容
     */
    public void render(String shareJson) {
        JsonParser jsonParser = new JsonParser();
        // Assumes the string parses to a JSON object; getAsJsonObject throws for arrays or
        // primitives.
        JsonObject shareJsonObject = jsonParser.parse(shareJson).getAsJsonObject();
        render(shareJsonObject);
    }

    private TextWatcher getCommentEditTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCountText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateCountText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCountText(s.toString());
            }

            private void updateCountText(CharSequence charSequence) {
                int commentCount = charSequence.length();
                int remainingWords = maxCommentLength - commentCount;
                countNumberTextView.setText(remainingWords + "");
            }
        };
    }

    /**
     * 显示用户可用的分享平台
     *
     * @param shareTypeArray  shareType集合
     * @param forceTypeArray  必选shareType集合
     * @param mediaTypeArray  媒体类型集合
     */
    public void displayShareIcon(JsonArray shareTypeArray, JsonArray forceTypeArray,
            JsonArray mediaTypeArray) {
        // mediaTypes is indexed in parallel with shareTypes, so it needs at least as many entries.
        // Types with no icon (anything outside 1–7) are skipped. Icons are only ever made visible
        // here, never hidden, so icons shown by an earlier render stay visible.
        int size = shareTypeArray.size();

        for (int i = 0; i < size; i++) {
            int shareType = shareTypeArray.get(i).getAsInt();
            int mediaType = mediaTypeArray.get(i).getAsInt();
            ImageView imageView = getShareIconView(shareType);

            if (imageView != null) {
                // The model rides on the view's tag. switchShareIconStatus and
                // buildShareJsonObject read its status, shareType and mode fields from there.
                ShareSDKUtil.ShareModel mode = new ShareSDKUtil.ShareModel(shareType, 1,mediaType);
                imageView.setVisibility(VISIBLE);
                imageView.setTag(mode);

                //有些分享时必选的
                if (isForceShareType(shareType, forceTypeArray)) {
                    // A disabled view does not deliver clicks, so the user cannot toggle a forced
                    // type's status.
                    imageView.setEnabled(false); //不能点击
                }

            }
        }

    }

    /**
     * 可选分享的状态切换
     *
     * @param imageView 分享图标
     */
    public void switchShareIconStatus(ImageView imageView) {

        // Status 1 means the icon is selected for sharing; buildShareJsonObject collects only
        // models with status 1.
        final int SHARE_LIGHTED_STATUS = 1;
        final int SHARE_DISABLED_STATUS = 0;
        int enableRid = 0;
        int disableRid = 0;

        // Each icon id pairs a coloured drawable with a grey one. An id outside this chain leaves
        // both resource ids at 0.
        int viewId =  imageView.getId();
        if (viewId == R.id.share2qqImageView) {
            enableRid = R.drawable.ic_share2qq;
            disableRid = R.drawable.ic_grey_share2qq;
        } else if (viewId == R.id.share2qqzoneImageView) {
            enableRid = R.drawable.ic_share2qqzone;
            disableRid = R.drawable.ic_grey_share2qqzone;
        } else if (viewId == R.id.share2sinawbImageView) {
            enableRid = R.drawable.ic_share2sinawb;
            disableRid = R.drawable.ic_grey_share2sina;
        } else if (viewId == R.id.share2renrenImageView) {
            enableRid = R.drawable.ic_share2renren;
            disableRid = R.drawable.ic_grey_share2renren;
        } else if (viewId == R.id.share2wxImageView) {
            enableRid = R.drawable.ic_share2wx;
            disableRid = R.drawable.ic_grey_share2wx;
        } else if (viewId == R.id.share2wxfriendsImageView) {
            enableRid = R.drawable.ic_share2wxfriends;
            disableRid = R.drawable.ic_grey_share2wxfriends;
        } else if (viewId == R.id.share2qqweiboImageView) {
            enableRid = R.drawable.ic_share2qqweibo;
            disableRid = R.drawable.ic_grey_share2qqweibo;
        }
        // Relies on the tag set by displayShareIcon; an icon clicked before render has no tag and
        // the cast yields null.
        ShareSDKUtil.ShareModel model = (ShareSDKUtil.ShareModel) imageView.getTag();
        int status = model.status;
        // Any status other than 0 counts as lit, so the toggle always ends on 0 or 1. From 0 it
        // becomes 1 with the coloured drawable; otherwise it becomes 0 with the grey one.
        if (status == SHARE_DISABLED_STATUS) {
            model.status = SHARE_LIGHTED_STATUS;
            imageView.setImageResource(enableRid);
        } else {
            model.status = SHARE_DISABLED_STATUS;
            imageView.setImageResource(disableRid);
        }
    }

    /**
     * 判断当前shareType是否是强制选择的平台
     *
     * @param shareType  当前shareType
     * @return 是否是强制分享            true:是           false：否
     */
    private boolean isForceShareType(int shareType, JsonArray forceTypes) {

        boolean result = false;

        // Linear scan that stops at the first match. An empty forceTypes array returns false.
        for (JsonElement jsonElement : forceTypes) {
            int item = jsonElement.getAsInt();

            if (item == shareType) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void share() {

        if (validateComment()) {
            // Counters must be cleared before totalShareCount is set, because ShareCallback
            // compares the sum of the three counters against it.
            resetShareState();
            List<ShareSDKUtil.ExtShareParams> list = getExtShareParams();

            // One entry per target platform, so the callback knows how many results to wait for.
            totalShareCount = list.size();

            progressDialog = ProgressDialog.show(context, "", "分享中...", true);
            // Cancelable lets the user close the dialog with back while results are still pending;
            // the callback still runs when they arrive.
            progressDialog.setCancelable(true);

            ShareSDKUtil.share(list, shareCallback, context);

        }
    }

    /**
     * 构造分享参数
     */
    private List<ShareSDKUtil.ExtShareParams> getExtShareParams() {

        JsonObject shareJsonData;

        shareJsonData = buildShareJsonObject();

        //构造第三方分享参数
        return ShareSDKUtil.buildExtShareParams(shareJsonData);
    }

    /**
     * (shareTypes) (mediaTypes) 动态添加， (imagePath) 动态添加
     * @return jsonObject
     */
    private JsonObject buildShareJsonObject() {
        JsonParser jsonParser = new JsonParser();

        // Re-parsing the serialized form yields an independent tree, so the removals and additions
        // below do not touch shareData.
        JsonObject shareJsonObject = jsonParser.parse(shareData.toString()).getAsJsonObject();
        JsonElement extInfo = shareJsonObject.get("extInfo");

        shareJsonObject.remove("forceTypes");
        shareJsonObject.remove("shareTypes");
        shareJsonObject.remove("mediaTypes");

        int total = shareIconWrapper.getChildCount(); //分享按钮总数
        String comments = commentEditText.getText().toString().trim();

        ArrayList<Integer> shareTypes = new ArrayList<>();
        ArrayList<Integer> mediaTypes = new ArrayList<>();

        // Only direct children of shareIconWrapper that carry a ShareModel tag are inspected, in
        // child order. For example, lit icons of types 1 and 4 give shareTypes [1,4] and the
        // matching mode values in mediaTypes.
        for (int i = 0; i < total; i++) {
            View view = shareIconWrapper.getChildAt(i);
            ShareSDKUtil.ShareModel model = view.getTag() == null ? null
                    : (ShareSDKUtil.ShareModel) view.getTag();

            if (model != null && model.status == 1) {
                shareTypes.add(model.shareType);
                mediaTypes.add(model.mode);
            }
        }

        Gson gson = new Gson();

        // Gson serializes the integer lists to JSON array text such as "[1,4]", which is parsed
        // back into JsonElements for add().
        String shareTypesJson = gson.toJson(shareTypes);
        String mediaTypesJson = gson.toJson(mediaTypes);

        shareJsonObject.add("shareTypes", jsonParser.parse(shareTypesJson));
        shareJsonObject.add("mediaTypes", jsonParser.parse(mediaTypesJson));
        // The trimmed comment replaces whatever content or contents render used, so user edits are
        // what gets shared.
        shareJsonObject.addProperty("content", comments);
        // extInfo is rewritten as a string property via JsonUtil.
        shareJsonObject.addProperty("extInfo", JsonUtil.jsonElementToString(extInfo));
        shareJsonObject.addProperty("imagePath", imagePath);
        shareJsonObject.addProperty("defaultShareImagePath", "");

        return shareJsonObject;
    }


    /**
     * Fixed mapping from share type code to icon; any other code returns null, which
     * displayShareIcon treats as "no icon".
     */
    private ImageView getShareIconView(int shareType) {

        ImageView imageView = null;
        switch (shareType) {
            case 1:
                imageView = share2wxImageView;
                break;
            case 2:
                imageView = share2wxfriendsImageView;
                break;
            case 3:
                imageView = share2qqzoneImageView;
                break;
            case 4:
                imageView = share2sinawbImageView;
                break;
            case 5:
                imageView = share2renrenImageView;
                break;
            case 6:
                imageView = share2qqImageView;
                break;

            case 7:
                imageView = share2qqweiboImageView;
                break;

        }

        return imageView;
    }

    @Override
    public void onClick(View view) {
        // Every registered click source is a platform ImageView, which makes the cast hold.
        switchShareIconStatus((ImageView) view);

    }

    /**
     * @param imageUrl  图片地址或本地路径
     */
    public void loadImage(String imageUrl) {

        if (StringUtils.isNotEmpty(imageUrl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .build();

            /**
             *  本地文件路径
             */
            if (imageUrl.startsWith(File.separator)) {
                imagePath = imageUrl; //设置分享图片路径
                imageUrl = "file://" + imageUrl;

            }

            // Decoded at about 200×200 and cached in memory. The bitmap reaches the preview only
            // through the listener, so the preview updates asynchronously.
            ImageSize targetSize = new ImageSize(200, 200);
            ImageLoader.getInstance().loadImage(imageUrl, targetSize, options, getImageLoaddingListener());
            // Shown as soon as loading starts, before the bitmap arrives.
            deleteImageView.setVisibility(VISIBLE);
        } else {
            setPlaceholderImage();
        }
    }

    private SimpleImageLoadingListener getImageLoaddingListener() {
        return new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                takePhotoImageView.setImageBitmap(loadedImage);
            }
        };
    }

    private void setPlaceholderImage() {
        takePhotoImageView.setImageResource(R.drawable.share_photo_placeholder);
    }

    private void dismissProgressDialog(){
        // progressDialog is null until the first share(), so this is a no-op before then.
        if(progressDialog != null){
            progressDialog.cancel();
        }
    }

    private boolean validateComment() {
        boolean isValid = true;
        String comment = this.commentEditText.getText().toString().trim();
        if (StringUtils.isEmpty(comment)) {
            showToast("分享内容不能为空!",Toast.LENGTH_LONG);
            isValid = false;
        } else if (comment.length() > 144) {
            showToast("分享内容不能大于144个字符!",Toast.LENGTH_LONG);
            isValid = false;
        }
        return isValid;
    }

    /**
     * 重置分享状态
     */
    private void resetShareState(){
        selectedShareTypes.clear();
        successCount = 0;
        cancelCount = 0;
        failCount = 0;
        totalShareCount = 0;
    }

    /**
     * Receives results from ShareSDKUtil as Messages whose arg1 selects the kind. 0 carries a
     * ready String to toast, and 1, 2 and 3 carry a Platform for success, failure and cancel.
     * Returning false leaves the message unconsumed.
     */
    private class ShareCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            int type = msg.arg1;

            switch (type) {

                //直接显示传入的消息
                case 0: {

                    String toastMsg = (String) msg.obj;
                    showToast(toastMsg,Toast.LENGTH_LONG);
                }
                break;

                //分享各平台成功后的回调
                case 1: {
                    String messageFormat = "成功分享到%s";
                    //分享成功数＋1
                    successCount++;
                    Platform platform = getPlatformFromMessage(msg);
                    int shareType = ShareSDKUtil.parsePlatformToShareType(platform.getName());
                    selectedShareTypes.add(shareType);
                    showResultToast(platform, messageFormat);
                }
                break;

                //分享各平台失败后的回调
                case 2: {
                    String messageFormat = "分享到%s失败";
                    //分享失败数＋1
                    failCount++;
                    Platform platform = getPlatformFromMessage(msg);
                    showResultToast(platform, messageFormat);

                }
                break;

                //取消时的回调
                case 3: {
                    String messageFormat = "取消到%s分享";
                    //取消分享数＋1
                    cancelCount++;
                    Platform platform = getPlatformFromMessage(msg);
                    showResultToast(platform, messageFormat);

                }
                break;

            }
            return false;
        }

        private void showResultToast(Platform platform, String messageFormat) {

            String chName = getChineseName(platform);
            String resultText = String.format(messageFormat, chName);
            showToast(resultText,Toast.LENGTH_LONG);

            // Decides whether sharing is settled. A single target that succeeds finishes at once.
            // With several targets, finishing waits until every one has reported, and then a
            // summary is toasted. Every other case only closes the dialog, for example a single
            // failure, which leaves the view enabled for another attempt.
            int total = successCount + cancelCount + failCount;

            if(totalShareCount == 1 && successCount == 1 ){
                finishShare();
            }else if (totalShareCount == total && totalShareCount > 1) {
                String msg = this.buildResultMessage();
                ShareView.this.showToast(msg,Toast.LENGTH_LONG);
                finishShare();
            } else {
                ShareView.this.dismissProgressDialog();
            }
        }

        private void finishShare() {
            dismissProgressDialog();
            disableShareView();

            // Subscribers learn which share types actually succeeded. Failed and cancelled
            // platforms are not included.
            ShareEvent shareEvent = new ShareEvent(selectedShareTypes);
            EventBus.getDefault().post(shareEvent);
        }

        /**
         * 多平台分享时返回结果
         *
         * @return 格式: 分享完成分享成功3 条, 取消2 条, 失败1 条
         */
        private String buildResultMessage() {
            // Example: one success, one cancel and one failure give "分享完成分享成功1 条, 取消1 条, 失败1 条".
            // Zero counts are omitted.
            StringBuffer msg = new StringBuffer();
            msg.append("分享完成");

            if(successCount != 0){
                msg.append("分享成功");
                msg.append(successCount);
                msg.append(" 条");
            }

            if(cancelCount != 0){
                msg.append(", 取消");
                msg.append(cancelCount);
                msg.append(" 条");
            }

            if(failCount != 0){
                msg.append(", 失败");
                msg.append(failCount);
                msg.append(" 条");
            }
            return msg.toString();
        }

        private String getChineseName(Platform platform) {
            return ShareSDKUtil.getPlatformZhName(platform.getName());
        }

        private Platform getPlatformFromMessage(Message msg) {
            return (Platform) msg.obj;
        }
    }

    public void setTakePhotoImageViewClickListener(OnClickListener onClickListener){
        takePhotoImageView.setOnClickListener(onClickListener);
    }

    public String getShareComments(){
        // Returns the raw text; the shared content is the trimmed version built in
        // buildShareJsonObject.
        return commentEditText.getText().toString();
    }

    public String getShareImagePath(){
        // May be null, "", or a local path set by loadImage.
        return imagePath;
    }

    public void showToast(String msg){
        showToast(msg,Toast.LENGTH_SHORT);
    }

    public void showToast(String msg,int during){
        Toast.makeText(context,msg,during).show();
    }

}
