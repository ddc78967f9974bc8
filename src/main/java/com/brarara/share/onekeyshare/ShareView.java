/*
 * A composite Android share panel that lets the user edit a share message, attach a picture and
 * choose which social platforms to post to. render() reads a JSON configuration, reveals and tags
 * the configured platform icons, fills the message and loads the image. Taps on an icon flip a
 * selection flag kept in the ShareModel tag on that icon. share() checks the message, copies the
 * configuration with the current selection, text and image path, and hands it to ShareSDKUtil.
 * ShareCallback then counts per-platform results, closes the progress dialog, and on completion
 * locks the panel and posts a ShareEvent on EventBus.
 */
package com.brarara.share.onekeyshare;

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
import com.brarara.share.R;
import com.brarara.share.eventbus.ShareEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The view acts as the click listener for every platform icon; the delete and photo views get
 * their own listeners.
 */
public class ShareView extends LinearLayout implements View.OnClickListener {

    public static final int DEFAULT_SHARE_LIMIT = 1000;

    private Context context;
    private EditText commentEditText;
    private TextView countNumberTextView;
    private ImageView takePhotoImageView;

    /**
     * Set only by loadImage for paths beginning with the file separator, and reset to "" by the
     * delete icon; remote URLs are never stored here, so it keeps its previous value (null before
     * any local image) when one is loaded.
     */
    private String imagePath;
    /**
     * Raw configuration kept by render(); buildShareJson reads it, so render() must run before
     * share() or the copy fails on null.
     */
    private JsonObject shareData;
    /**
     * Read from an integer resource and used only for the remaining-characters counter;
     * validateComment applies its own fixed limit.
     */
    private int maxCommentLength;
    private ProgressDialog progressDialog;
    /**
     * Filled by ShareCallback with the share type of each platform that reported success; being a
     * set, repeated successes on one platform count once here.
     */
    private Set<Integer> selectedPlatformTypes;
    private LayoutInflater layoutInflater;
    private View rootView;
    private LinearLayout shareIconWrapper;
    private ImageView share2wxImageView;
    private ImageView share2wxfriendsImageView;
    private ImageView share2qqzoneImageView;
    private ImageView share2qqImageView;
    private ImageView share2sinawbImageView;
    private ImageView share2renrenImageView;
    private ImageView share2qqweiboImageView;
    private ImageView share2facebookImageView;
    private ImageView share2twitterImageView;
    private ImageView share2googleImageView;
    private ImageView share2whatsappImageView;

    private int shareSuccessCount = 0; //记录分享成功数量
    private int cancelCount = 0; //记录分享取消数量
    private int failCount = 0; //记录分享失败数量
    private int totalShareCount = 0; //记录分享的总次数

    private ImageView deleteImageView;
    /**
     * One callback instance is reused across share() calls, which is why the counters live on the
     * view and are cleared by resetShareState.
     */
    private Handler.Callback shareCallback;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        selectedPlatformTypes = new HashSet<>();
        shareCallback = new ShareCallback();

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout under this LinearLayout, so every
        // findViewById below searches this view's own subtree.
        rootView = layoutInflater.inflate(R.layout.share_view, this, true);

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
        share2facebookImageView = (ImageView) rootView.findViewById(R.id.share2facebookImageView);
        share2twitterImageView = (ImageView) rootView.findViewById(R.id.share2twitterImageView);
        share2googleImageView = (ImageView) rootView.findViewById(R.id.share2googleImageView);
        share2whatsappImageView = (ImageView) rootView.findViewById(R.id.share2whatsappImageView);

        deleteImageView = (ImageView) rootView.findViewById(R.id.deleteImage);

        share2wxImageView.setOnClickListener(this);
        share2wxfriendsImageView.setOnClickListener(this);
        share2qqzoneImageView.setOnClickListener(this);
        share2qqImageView.setOnClickListener(this);
        share2sinawbImageView.setOnClickListener(this);
        share2renrenImageView.setOnClickListener(this);
        share2qqweiboImageView.setOnClickListener(this);
        share2facebookImageView.setOnClickListener(this);
        share2googleImageView.setOnClickListener(this);
        share2twitterImageView.setOnClickListener(this);
        share2whatsappImageView.setOnClickListener(this);

        // Read before the counter is first set so the label starts at the full allowance for an
        // empty comment.
        maxCommentLength = getResources().getInteger(R.integer.share_comment_max_length);

        countNumberTextView.setText(maxCommentLength + "");

        commentEditText.addTextChangedListener(getCommentEditTextChangedListener());
        deleteImageView.setOnClickListener(getDeleteImageClickListener());
    }

    private TextWatcher getCommentEditTextChangedListener() {
        return new TextWatcher() {

            // The label shows allowance minus current length and may go negative; with an
            // allowance of 140 and 150 characters typed it reads "-10". The length is of the raw
            // text, not trimmed.
            private void updateCountText(CharSequence s) {
                int charLen = s.length();
                int remaining = maxCommentLength - charLen;
                countNumberTextView.setText(remaining + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCountText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // beforeTextChanged receives the old text, so this briefly shows the old count;
                // afterTextChanged runs last and leaves the count for the new text.
                updateCountText(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateCountText(s);
            }
        };
    }

    private View.OnClickListener getDeleteImageClickListener() {
        return (view) -> {
            onDeleteImageClick(view);
        };
    }

    private void onDeleteImageClick(View view) {
        // An empty string rather than null goes into the share JSON, telling the sharer there is
        // no local image.
        imagePath = "";
        resetTakePhotoImage();
        // The view passed in is the delete icon itself, so it hides itself until the next image is
        // loaded or enableShareView runs.
        view.setVisibility(View.GONE);
    }

    private void resetTakePhotoImage() {
        takePhotoImageView.setImageResource(R.drawable.share_photo_placeholder);
    }

    /**
     * Only successful loads replace the picture; on failure or cancellation the previous bitmap or
     * placeholder stays.
     */
    private SimpleImageLoadingListener getImageLoaddingListener() {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                takePhotoImageView.setImageBitmap(loadedImage);
            }
        };
    }

    /**
     * Clears the per-run tallies so showResultToast compares completedCount against this run's
     * total only.
     */
    private void resetShareState() {
        selectedPlatformTypes.clear();
        shareSuccessCount = 0;
        cancelCount = 0;
        failCount = 0;
        totalShareCount = 0;
    }

    public void disableShareView() {
        commentEditText.setEnabled(false);
        takePhotoImageView.setEnabled(false);
        // Disabling stops the comment and photo views from taking input, and hiding the delete
        // icon stops the picture from being removed after a finished share.
        deleteImageView.setVisibility(View.GONE);
    }

    public void enableShareView() {
        commentEditText.setEnabled(true);
        takePhotoImageView.setEnabled(true);
        // Shows the delete icon whether or not an image is currently loaded.
        deleteImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 根据配置显示分享图标，forceTypeArray 中的分享渠道不可取消
     */
    public void displayShareIcon(JsonArray shareType, JsonArray forceTypeArray, JsonArray userPreferShareTypes) {
        // shareType and userPreferShareTypes are read as parallel arrays by index, so the second
        // must have at least as many entries as the first; all three arrays must be non-null.
        // Types with no matching icon are skipped silently.
        int shareIconCount = shareType.size();
        for (int i = 0; i < shareIconCount; i++) {
            int shareIconType = shareType.get(i).getAsInt();
            int mediaType = userPreferShareTypes.get(i).getAsInt();
            ImageView imageView = getShareImageView(shareIconType);
            if (imageView != null) {
                ShareSDKUtil.ShareModel shareModel = new ShareSDKUtil.ShareModel(shareIconType, 1, mediaType);
                imageView.setVisibility(View.VISIBLE);
                imageView.setTag(shareModel);

                // A disabled view does not dispatch clicks, so onClick never reaches
                // switchShareIconStatus for a forced platform and its selection flag cannot be
                // turned off.
                if (containsType(shareIconType, forceTypeArray)) {//强制分享的渠道不能取消.
                    imageView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Linear scan; an empty array means no platform is forced.
     */
    private boolean containsType(int type, JsonArray forceTypeArray) {
        for (JsonElement jsonElement : forceTypeArray) {
            int forceType = jsonElement.getAsInt();
            if (type == forceType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for any unknown type code, which displayShareIcon treats as "no icon to show".
     */
    private ImageView getShareImageView(int type) {
        switch (type) {
            case ShareSDKUtil.SHARE_TYPE_WECHAT:
                return share2wxImageView;
            case ShareSDKUtil.SHARE_TYPE_WECHAT_MOMENTS:
                return share2wxfriendsImageView;
            case ShareSDKUtil.SHARE_TYPE_QZONE:
                return share2qqzoneImageView;
            case ShareSDKUtil.SHARE_TYPE_SINA_WEIBO:
                return share2sinawbImageView;
            case ShareSDKUtil.SHARE_TYPE_RENREN:
                return share2renrenImageView;
            case ShareSDKUtil.SHARE_TYPE_QQ:
                return share2qqImageView;
            case ShareSDKUtil.SHARE_TYPE_TENCENT_WEIBO:
                return share2qqweiboImageView;
            case ShareSDKUtil.SHARE_TYPE_FACEBOOK:
                return share2facebookImageView;
            case ShareSDKUtil.SHARE_TYPE_TWITTER:
                return share2twitterImageView;
            case ShareSDKUtil.SHARE_TYPE_GOOGLE_PLUS:
                return share2googleImageView;
            case ShareSDKUtil.SHARE_TYPE_WHATSAPP:
                return share2whatsappImageView;
            default:
                return null;
        }
    }

    /**
     * 根据选中的分享渠道以及分享内容进行分享.
     */
    public void share() {
        // Validation runs before any state is touched, so a rejected message leaves the previous
        // run's tallies and dialog alone.
        boolean validateOk = validateComment(); //validate share comment

        if (!validateOk) {
            return;
        }

        resetShareState();

        List<ShareSDKUtil.ExtShareParams> shareParams = buildShareParams();
        // The expected number of callback results; showResultToast finishes the run once success,
        // fail and cancel counts add up to this.
        totalShareCount = shareParams.size();

        // Indeterminate dialog; because it is cancelable the user can close it while results are
        // still arriving, and the callbacks still count them.
        progressDialog = ProgressDialog.show(context, "", "分享中...", true);
        progressDialog.setCancelable(true);

        ShareSDKUtil.share(shareParams, shareCallback, context);
    }


    private List<ShareSDKUtil.ExtShareParams> buildShareParams() {
        JsonObject shareJsonObj = buildShareJson();
        return ShareSDKUtil.buildExtShareParams(shareJsonObj);
    }

    private JsonObject buildShareJson() {
        JsonParser jsonParser = new JsonParser();

        // Serialising and reparsing makes an independent copy, so the removals and additions below
        // never alter shareData and render's configuration survives repeated shares.
        String shareData_ = shareData.toString();
        JsonObject shareDataJsonObject = jsonParser.parse(shareData_).getAsJsonObject();

        String extInfo = JsonUtil.jsonElementToString(shareDataJsonObject.get("extInfo"));

        // The configuration lists are dropped and replaced below with only the icons the user left
        // selected.
        shareDataJsonObject.remove("forceTypes");
        shareDataJsonObject.remove("shareTypes");
        shareDataJsonObject.remove("mediaTypes");

        // Only direct children of the wrapper are examined; an icon nested deeper in the layout
        // would not be found.
        int childCount = shareIconWrapper.getChildCount();

        String content = commentEditText.getText().toString().trim();

        List<Integer> shareTypes = new ArrayList<>();
        List<Integer> mediaTypes = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            View view = shareIconWrapper.getChildAt(i);
            Object tag = view.getTag();
            ShareSDKUtil.ShareModel shareModel = tag == null ? null : (ShareSDKUtil.ShareModel) tag;
            // The ShareModel field named mediaType is used as the on/off selection flag (1 on, 0
            // off) by switchShareIconStatus, while the model's platformType value is what goes
            // into the outgoing mediaTypes list.
            if (shareModel != null && shareModel.mediaType == 1) { //只关心选中且不为空的分享类型.
                shareTypes.add(shareModel.shareType);
                mediaTypes.add(shareModel.platformType);
            }
        }

        // Gson turns the integer lists into JSON text, which is reparsed into JsonArray elements
        // that can be added to the object.
        Gson gson = new Gson();
        String shareTypesStr = gson.toJson(shareTypes);
        String mediaTypesStr = gson.toJson(mediaTypes);

        JsonArray shareTypesArray = jsonParser.parse(shareTypesStr).getAsJsonArray();
        JsonArray mediaTypesArray = jsonParser.parse(mediaTypesStr).getAsJsonArray();

        shareDataJsonObject.add("shareTypes", shareTypesArray);
        shareDataJsonObject.add("mediaTypes", mediaTypesArray);
        // The trimmed text goes out, matching what validateComment checked, not the raw text
        // returned by getShareComments.
        shareDataJsonObject.addProperty("content", content);
        shareDataJsonObject.addProperty("extInfo", extInfo);
        shareDataJsonObject.addProperty("imagePath", imagePath);
        shareDataJsonObject.addProperty("defaultShareImagePath", "");

        return shareDataJsonObject;
    }

    @Override
    public void onClick(View v) {
        // Only the platform icons register this listener, so the cast to ImageView holds.
        switchShareIconStatus((ImageView) v);
    }

    /**
     * 检查分享内容是否为空以及是否超出字数限制
     */
    private boolean validateComment() {
        // Trimming first means a message of only spaces counts as empty.
        String content = commentEditText.getText().toString().trim();

        if (StringUtils.isEmpty(content)) {
            showToast("分享内容不能为空!", Toast.LENGTH_LONG);
            return false;
        } else if (content.length() > 144) {
            showToast("分享内容不能大于144个字符!", Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * Handles per-platform result messages posted by ShareSDKUtil; the private constructor means
     * only ShareView creates it.
     */
    public class ShareCallback implements Handler.Callback {

        private ShareCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // arg1 selects the result: 1 success, 2 failure and 3 cancel all carry the Platform in
            // obj; 0 carries an error string.
            switch (msg.arg1) {
                case 1: {//成功
                    Platform platform = getPlatform(msg);
                    shareSuccessCount++;
                    int shareType = ShareSDKUtil.parsePlatformToShareType(platform.getName());
                    // The SDK platform name is mapped back to this module's share type so the
                    // ShareEvent lists types, not SDK names.
                    selectedPlatformTypes.add(shareType);
                    showResultToast(platform, "成功分享到%s");
                }
                break;
                case 2: {//失败
                    Platform platform = getPlatform(msg);
                    failCount++;
                    showResultToast(platform, "分享到%s失败");
                }
                break;
                case 3: {//取消
                    Platform platform = getPlatform(msg);
                    cancelCount++;
                    showResultToast(platform, "取消到%s分享");
                }
                break;
                // This branch only shows the error text; it changes no counter and does not close
                // the dialog.
                case 0: {//失败
                    String exp = (String) msg.obj;
                    showToast(exp, Toast.LENGTH_LONG);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }

        private void showResultToast(Platform platform, String successTip) {
            String platformName = getPlatformDisplayName(platform);
            String msg = String.format(successTip, platformName);
            showToast(msg, Toast.LENGTH_LONG);

            // Results received so far in this run, whatever their outcome.
            int completedCount = getSuccessCount(ShareView.this) + getCancelCount(ShareView.this) + getFailCount(ShareView.this); //完成的分享次数

            // A single-platform run finishes only on success; a single failure or cancel falls to
            // the else branch, which closes the dialog but leaves the panel enabled for another
            // try.
            if (getTotalShareCount(ShareView.this) == 1 && getSuccessCount(ShareView.this) == 1) {//当是独立分享且成功时
                finishSharing();
            } else if (getTotalShareCount(ShareView.this) == completedCount && getTotalShareCount(ShareView.this) > 1) {//当多平台分享全部完成时
                String resultMsg = buildResultMessage();
                showToast(resultMsg, Toast.LENGTH_LONG);
                finishSharing();
            } else {
                // Closing the dialog on each intermediate result means it disappears after the
                // first result of a multi-platform run.
                dismissShareDialog(ShareView.this);
            }
        }

        /**
         * Order matters: the dialog closes and the panel locks before subscribers hear about the
         * finished share through EventBus.
         */
        private void finishSharing() {
            dismissShareDialog(ShareView.this);
            disableShareView();
            EventBus.getDefault().post(new ShareEvent(getSelectedPlatformTypes(ShareView.this)));
        }


        /**
         * Only non-zero tallies are appended; for two successes and one cancel the text is
         * "分享完成分享成功2 条, 取消1 条".
         */
        private String buildResultMessage() {
            StringBuffer sb = new StringBuffer();
            sb.append("分享完成");
            if (getSuccessCount(ShareView.this) != 0) {
                sb.append("分享成功");
                sb.append(getSuccessCount(ShareView.this));
                sb.append(" 条");
            }

            if (getCancelCount(ShareView.this) != 0) {
                sb.append(", 取消");
                sb.append(getCancelCount(ShareView.this));
                sb.append(" 条");
            }

            if (getFailCount(ShareView.this) != 0) {
                sb.append(", 失败");
                sb.append(getFailCount(ShareView.this));
                sb.append(" 条");
            }

            return sb.toString();
        }

        private Platform getPlatform(Message msg) {
            return (Platform) msg.obj;
        }

        private String getPlatformDisplayName(Platform platform) {
            String platformName = platform.getName();
            return ShareSDKUtil.getPlatformZhName(platformName);
        }
    }

    /**
     * progressDialog stays null until the first share(), so the null check lets results or deletes
     * arrive before any share without failing.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Empty or null input shows the placeholder and leaves imagePath and the delete icon as they
     * were.
     */
    public void loadImage(String imagePath) {
        if (StringUtils.isNotEmpty(imagePath)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .build();

            if (imagePath.startsWith(File.separator)) {//当前为本地图片
                this.imagePath = imagePath;
                imagePath = "file://" + imagePath;
            }
            // The bitmap is requested at a 200 by 200 target size and cached in memory.
            ImageSize targetImageSize = new ImageSize(200, 200);
            ImageLoader.getInstance().loadImage(imagePath, targetImageSize, options, getImageLoaddingListener());
            // Made visible immediately, before the asynchronous load completes or even if it
            // fails.
            deleteImageView.setVisibility(VISIBLE);
        } else {
            resetTakePhotoImage();
        }
    }

    /**
     * Icons are configured before the text and image so the panel is ready even if image loading
     * fails later.
     */
    public void render(JsonObject data) {
        this.shareData = data;

        JsonArray shareType = JsonUtil.jsonElementToArray(data.get("shareTypes"));
        JsonArray forceTypeArray = JsonUtil.jsonElementToArray(data.get("forceTypes"));
        JsonArray mediaTypes = JsonUtil.jsonElementToArray(data.get("mediaTypes"));

        String image = JsonUtil.jsonElementToString(data.get("image"));
        String imageUrl = JsonUtil.jsonElementToString(data.get("imageUrl"));
        String localImagePath = JsonUtil.jsonElementToString(data.get("imagePath"));

        displayShareIcon(shareType, forceTypeArray, mediaTypes);

        JsonArray contentArr = JsonUtil.jsonElementToArray(data.get("contents")); //默认分享语数组
        String content = "";//分享内容

        // A non-empty "contents" array overrides "content"; with three entries nextInt(3) picks
        // index 0, 1 or 2 at random on each render.
        if (contentArr == null || contentArr.size() == 0) {//取配置的默认分享文案
            content = JsonUtil.jsonElementToString(data.get("content"));
        } else {
            int arrIndex = new Random().nextInt(contentArr.size());
            content = contentArr.get(arrIndex).getAsString();
        }

        commentEditText.setText(content);

        // "image" takes precedence; "imageUrl" is used only when "image" is empty.
        if (StringUtils.isNotEmpty(image)) {
            loadImage(image);
        } else {
            loadImage(imageUrl);
        }
    }

    /**
     * The string must parse to a JSON object, otherwise getAsJsonObject throws.
     */
    public void render(String data) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
        render(jsonObject);
    }

    /**
     * Returns the untrimmed text, unlike the trimmed value that share() validates and sends.
     */
    public String getShareComments() {
        return commentEditText.getText().toString();
    }

    /**
     * May be null if no local image was ever loaded, or "" after the delete icon was pressed.
     */
    public String getShareImagePath() {
        return imagePath;
    }

    public void setTakePhotoImageViewClickListener(OnClickListener listener) {
        takePhotoImageView.setOnClickListener(listener);
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * Flips one icon between selected (colour drawable) and unselected (grey drawable); the icon
     * must carry the ShareModel tag set by displayShareIcon.
     */
    public void switchShareIconStatus(ImageView imageView) {
        int grey = 0;
        int color = 0;

        int id = imageView.getId();
        if (id == R.id.share2qqImageView) {
            color = R.drawable.ic_share2qq;
            grey = R.drawable.ic_grey_share2qq;
        } else if (id == R.id.share2qqzoneImageView) {
            color = R.drawable.ic_share2qqzone;
            grey = R.drawable.ic_grey_share2qqzone;
        } else if (id == R.id.share2sinawbImageView) {
            color = R.drawable.ic_share2sinawb;
            grey = R.drawable.ic_grey_share2sina;
        } else if (id == R.id.share2renrenImageView) {
            color = R.drawable.ic_share2renren;
            grey = R.drawable.ic_grey_share2renren;
        } else if (id == R.id.share2wxImageView) {
            color = R.drawable.ic_share2wx;
            grey = R.drawable.ic_grey_share2wx;
        } else if (id == R.id.share2wxfriendsImageView) {
            color = R.drawable.ic_share2wxfriends;
            grey = R.drawable.ic_grey_share2wxfriends;
        } else if (id == R.id.share2qqweiboImageView) {
            color = R.drawable.ic_share2qqweibo;
            grey = R.drawable.ic_grey_share2qqweibo;
        } else if (id == R.id.share2facebookImageView) {
            color = R.drawable.ic_share2facebook;
            grey = R.drawable.ic_grey_share2facebook;
        } else if (id == R.id.share2googleImageView) {
            color = R.drawable.ic_share2google;
            grey = R.drawable.ic_grey_share2google;
        } else if (id == R.id.share2twitterImageView) {
            color = R.drawable.ic_share2twitter;
            grey = R.drawable.ic_grey_share2twitter;
        } else if (id == R.id.share2whatsappImageView) {
            color = R.drawable.ic_share2whatsapp;
            grey = R.drawable.ic_grey_share2whatsapp;
        }

        // The drawable ids above stay 0 for an id not in the chain, so the image is cleared rather
        // than swapped.
        ShareSDKUtil.ShareModel shareModel = (ShareSDKUtil.ShareModel) imageView.getTag();

        // The flag written here is the one buildShareJson reads, so the displayed colour and what
        // is sent always agree.
        if (shareModel.mediaType == 0) {//切换彩色
            shareModel.mediaType = 1;
            imageView.setImageResource(color);
        } else {//切换灰色
            shareModel.mediaType = 0;
            imageView.setImageResource(grey);
        }
    }

    /**
     * Static accessors expose the private per-run state of a given ShareView; ShareCallback reads
     * its tallies through them.
     */
    public static int getCancelCount(ShareView shareView) {
        return shareView.cancelCount;
    }

    public static int incrementCancelCount(ShareView shareView) {
        // Post-increment returns the value before the increment: with a count of 2 it returns 2
        // and leaves 3. The same holds for the other increment helpers.
        return shareView.cancelCount++;
    }

    public static int getSuccessCount(ShareView shareView) {
        return shareView.shareSuccessCount;
    }

    public static int incrementSuccessCount(ShareView shareView) {
        return shareView.shareSuccessCount++;
    }

    public static Set getSelectedPlatformTypes(ShareView shareView) {
        // Returns the live set, which resetShareState clears at the start of the next share().
        return shareView.selectedPlatformTypes;
    }

    public static int getFailCount(ShareView shareView) {
        return shareView.failCount;
    }

    public static int incrementFailCount(ShareView shareView) {
        return shareView.failCount++;
    }

    public static int getTotalShareCount(ShareView shareView) {
        return shareView.totalShareCount;
    }

    public static void dismissShareDialog(ShareView shareView) {
        // Delegates to cancelProgressDialog, so it does nothing when no share has been started.
        shareView.cancelProgressDialog();
    }

    public static int getMaxCommentLength(ShareView shareView) {
        return shareView.maxCommentLength;
    }

    public static TextView getCountNumberTextView(ShareView shareView) {
        return shareView.countNumberTextView;
    }

    public static ImageView getTakePhotoImageView(ShareView shareView) {
        return shareView.takePhotoImageView;
    }
}
