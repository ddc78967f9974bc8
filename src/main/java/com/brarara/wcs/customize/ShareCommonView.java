/*
 * Builds a panel where the user types a comment, picks a photo and toggles share icons, then posts
 * the comment to each selected platform through ShareSDKUtil, one platform at a time. Each icon
 * carries a ShareModel as its view tag: displayShareIcon fills these tags and clicks flip their
 * selected flag. batchShare collects the selected tags and calls nextShare; each platform result
 * goes to handleMessage, which starts the next share, counts the outcome and reports successful
 * share types to the listener. The counters, index and lists are shared state that resetState
 * zeroes before every batch or single share.
 */
package com.brarara.wcs.customize;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brarara.wcs.R;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ShareCommonView extends LinearLayout implements Handler.Callback {

    /**
     * Called after every platform result, not only at the end of a batch, with the live set of
     * share types that have succeeded so far.
     */
    public static interface ShareFinishListener {

        public void finish(Set<Integer> selectedTypes);
    }

    /**
     * The objects stored as icon tags are the same ones batchShare adds to shareModels, so its
     * imagePath writes land on the tags themselves.
     */
    public static class ShareModel {
        public int shareType = -1;
        /**
         * share() maps this value before handing it to ShareSDK; the default -1 matches no branch,
         * so no share type is set.
         */
        public int sdkType = -1;
        /**
         * switchShareIconStatus turns 0 into 1 and any other value into 0; batchShare picks only
         * tags equal to 1.
         */
        public int selected = 0;
        public String platform;
        public String title;
        public String titleUrl;
        public String imageUrl;
        public String imagePath;
        public String extInfo;

        public ShareModel(int shareType, String platform) {
            this.shareType = shareType;
            this.platform = platform;
        }

        public ShareModel() {
            this(-1, null);
        }
    }

    private Handler handler;
    private View rootView;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * successCount, cancelCount and failCount are compared with totalShareCount to detect the end
     * of a batch.
     */
    private int successCount = 0;
    private int cancelCount = 0;
    private int failCount = 0;
    /**
     * Position in shareModels of the next model nextShare will send.
     */
    private int shareIndex;
    private int totalShareCount = 0;
    private List<ShareModel> shareModels;

    private LinearLayout shareIconWrapper;
    private EditText commentEditText;
    private ImageView takePhotoImageView;
    private TextView countNumberTextView;

    // 分享图标: 微信、朋友圈、QQ空间、新浪微博、人人网
    private ImageView share2wxImageView;
    private ImageView share2wxfriendsImageView;
    private ImageView share2qqImageView;
    private ImageView share2sinawbImageView;
    private ImageView share2renrenImageView;

    private ProgressDialog progressDialog;

    private ImageView deleteImage;

    // 文字限制
    private int maxCommentLength;

    // 分享结束后的通知
    private ShareFinishListener shareFinishListener;
    /**
     * Share types of platforms that reported success in the current run; resetState clears it.
     */
    private Set<Integer> selectedTypes;

    public ShareCommonView(Context context) {
        this(context, null);
    }

    public ShareCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * One listener serves all five icons and acts on the ShareModel tag of the clicked view.
     */
    private OnClickListener shareIconClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareModel tag = (ShareModel) v.getTag();
            switchShareIconStatus(tag, v);
        }

    };

    /**
     * v must be one of the five icon views, matched by reference; the matching pair of colored and
     * grey drawables follows the new selected state.
     */
    public void switchShareIconStatus(ShareModel tag, View v) {
        int enableRid = 0;
        int disableRid = 0;
        ImageView imageView = null;

        if (share2qqImageView.equals(v)) {
            imageView = share2qqImageView;
            enableRid = R.drawable.ic_share2qq;
            disableRid = R.drawable.ic_grey_share2qq;
        }
        else if (share2sinawbImageView.equals(v)) {
            imageView = share2sinawbImageView;
            enableRid = R.drawable.ic_share2sinawb;
            disableRid = R.drawable.ic_grey_share2sina;
        }
        else if (share2renrenImageView.equals(v)) {
            imageView = share2renrenImageView;
            enableRid = R.drawable.ic_share2renren;
            disableRid = R.drawable.ic_grey_share2renren;
        }
        else if (share2wxImageView.equals(v)) {
            imageView = share2wxImageView;
            enableRid = R.drawable.ic_share2wx;
            disableRid = R.drawable.ic_grey_share2wx;
        }
        else if (share2wxfriendsImageView.equals(v)) {
            imageView = share2wxfriendsImageView;
            enableRid = R.drawable.ic_share2wxfriends;
            disableRid = R.drawable.ic_grey_share2wxfriends;
        }

        // 0 becomes 1 with the colored drawable; any other value becomes 0 with the grey drawable.
        if (tag.selected == 0) {
            tag.selected = 1;
            imageView.setImageResource(enableRid);
        }
        else {
            tag.selected = 0;
            imageView.setImageResource(disableRid);
        }
    }

    private void initView() {
        layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        handler = new Handler(this);

        // The layout is inflated without a parent, so its root layout params are not applied; the
        // addView below supplies MATCH_PARENT instead.
        rootView = layoutInflater.inflate(R.layout.share_common_view, null);
        shareIconWrapper = (LinearLayout) rootView.findViewById(R.id.shareIconWrapper);
        commentEditText = (EditText) rootView.findViewById(R.id.commentEditText);
        takePhotoImageView = (ImageView) rootView.findViewById(R.id.takePhotoImageView);
        countNumberTextView = (TextView) rootView.findViewById(R.id.countNumberTextView);
        share2wxImageView = (ImageView) rootView.findViewById(R.id.share2wxImageView);
        share2wxfriendsImageView = (ImageView) rootView.findViewById(R.id.share2wxfriendsImageView);
        share2qqImageView = (ImageView) rootView.findViewById(R.id.share2qqImageView);
        share2sinawbImageView = (ImageView) rootView.findViewById(R.id.share2sinawbImageView);
        share2renrenImageView = (ImageView) rootView.findViewById(R.id.share2renrenImageView);
        deleteImage = (ImageView) rootView.findViewById(R.id.deleteImage);
        selectedTypes = new HashSet<Integer>();

        share2wxImageView.setOnClickListener(shareIconClickListener);
        share2wxfriendsImageView.setOnClickListener(shareIconClickListener);
        share2qqImageView.setOnClickListener(shareIconClickListener);
        share2sinawbImageView.setOnClickListener(shareIconClickListener);
        share2renrenImageView.setOnClickListener(shareIconClickListener);

        // Platform names are set only here; displayShareIcon later copies fields into these same
        // objects rather than replacing them.
        share2wxImageView.setTag(new ShareModel(LabaConstants.shareModeOne, Wechat.NAME));
        share2wxfriendsImageView.setTag(new ShareModel(LabaConstants.shareModeTwo, WechatMoments.NAME));
        share2qqImageView.setTag(new ShareModel(LabaConstants.shareModeThree, QZone.NAME));
        share2sinawbImageView.setTag(new ShareModel(LabaConstants.shareModeFour, SinaWeibo.NAME));
        share2renrenImageView.setTag(new ShareModel(LabaConstants.shareModeFive, Renren.NAME));

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        super.addView(rootView, params);

        // The counter shows characters left: with a limit of 140 and 25 typed, it shows 115.
        maxCommentLength = getResources().getInteger(R.integer.share_comment_max_length);
        countNumberTextView.setText(maxCommentLength + "");
        commentEditText.addTextChangedListener(new TextWatcher() {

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

            // Uses the full text length, so the afterTextChanged call, which runs last, leaves the
            // count for the new text.
            private void updateCountText(CharSequence s) {
                int commentCount = s.length();
                int remainingWords = maxCommentLength - commentCount;
                countNumberTextView.setText(remainingWords + "");
            }

        });

        shareModels = new ArrayList<ShareCommonView.ShareModel>();
    }

    /**
     * Clears the list of queued models, but the tag objects keep their fields and selected flags.
     */
    private void resetState() {
        successCount = 0;
        cancelCount = 0;
        failCount = 0;
        shareIndex = 0;
        totalShareCount = 0;
        shareModels.clear();
        selectedTypes.clear();
    }

    /**
     * The URL is kept as the view tag so getTakePhotoImageViewTag can return it; an empty URL only
     * resets the drawable and leaves any earlier tag in place.
     */
    public void showShareImageOnTakePhotoImageView(String imageUrl) {
        if (StringUtils.isNotEmpty(imageUrl)) {
            takePhotoImageView.setTag(imageUrl);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
            ImageLoader.getInstance().displayImage(imageUrl, takePhotoImageView, options);
        }
        else {
            resetTakePhotoImageView();
        }
    }

    /**
     * Each model is matched to an icon by shareType and copied into that icon's tag; unknown types
     * are skipped. forceTypes must not be null. A forced icon is toggled after the copy and then
     * disabled: if the model came with selected 0, the icon ends up selected (1).
     */
    public void displayShareIcon(List<ShareModel> shareModels, List<Integer> forceTypes) {
        for (int i = 0; i < shareModels.size(); i++) {
            ShareModel shareModel = shareModels.get(i);
            int shareType = shareModel.shareType;

            ImageView imageView = null;

            if (shareType == LabaConstants.shareModeThree) {
                imageView = share2qqImageView;
            }
            else if (shareType == LabaConstants.shareModeFour) {
                imageView = share2sinawbImageView;
            }
            else if (shareType == LabaConstants.shareModeFive) {
                imageView = share2renrenImageView;
            }
            else if (shareType == LabaConstants.shareModeTwo) {
                imageView = share2wxfriendsImageView;
            }
            else if (shareType == LabaConstants.shareModeOne) {
                imageView = share2wxImageView;
            }

            if (imageView != null) {
                ShareModel tag = (ShareModel) imageView.getTag();
                tag.sdkType = shareModel.sdkType;
                tag.title = shareModel.title;
                tag.titleUrl = shareModel.titleUrl;
                tag.imageUrl = shareModel.imageUrl;
                tag.selected = shareModel.selected;
                // QQ空间不复制extInfo
                if (shareType != LabaConstants.shareModeThree) {
                    tag.extInfo = shareModel.extInfo;
                }
                imageView.setVisibility(VISIBLE);

                if (forceTypes.contains(shareType)) {
                    switchShareIconStatus(tag, imageView);
                    imageView.setEnabled(false);
                }
            }
        }
    }

    /**
     * The trimmed comment must be non-empty and at most 144 characters, a limit separate from
     * maxCommentLength; a 145-character comment shows a toast and returns false.
     */
    public boolean isValid() {
        boolean isValid = true;

        String comment = commentEditText.getText().toString().trim();
        if (StringUtils.isEmpty(comment)) {
            AndroidUtil.displayToast(context, "分享内容不能为空!");
            isValid = false;
        }
        else {
            if (comment.length() > 144) {
                AndroidUtil.displayToast(context, "分享内容不能大于144个字符!");
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Every child of shareIconWrapper is cast to a ShareModel tag. An empty imagePath is stored as
     * null. Only the first share starts here; handleMessage starts the rest.
     */
    public void batchShare(String imagePath) {
        resetState();

        for (int i = 0; i < shareIconWrapper.getChildCount(); i++) {
            View childView = shareIconWrapper.getChildAt(i);
            ShareModel tag = (ShareModel) childView.getTag();

            if (tag.selected == 1) {
                if (StringUtils.isEmpty(imagePath)) {
                    tag.imagePath = null;
                }
                else {
                    tag.imagePath = imagePath;
                }

                shareModels.add(tag);
                totalShareCount++;
            }
        }

        if (shareModels.size() > 0) {
            nextShare();
        }
        else {
            AndroidUtil.displayToast(context, "请至少选择一个分享渠道");
        }
    }

    /**
     * With totalShareCount 1, handleMessage dismisses the dialog after the first result;
     * shareModels stays empty, so its nextShare call does nothing.
     */
    public void shareAndResetCounter(ShareModel shareModel, String imagePath) {
        resetState();
        totalShareCount = 1;
        share(shareModel, imagePath);
    }

    /**
     * Does nothing once shareIndex reaches the list size, so the call made after the last result
     * is harmless.
     */
    public void nextShare() {
        if (shareModels.size() > shareIndex) {
            ShareModel shareModel = shareModels.get(shareIndex);
            shareIndex++;
            share(shareModel, shareModel.imagePath);
        }
    }

    /**
     * Reuses one cancelable progress dialog and builds silent ExtShareParams whose callback is
     * platformActionListener; the result arrives later through that listener.
     */
    public void share(ShareModel shareModel, String imagePath) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "", "正在分享");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setCancelable(true);
        }
        else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        // The text is read when each share starts, so every share in a batch reads the box afresh.
        String comment = commentEditText.getText().toString().trim();

        int modioType = shareModel.sdkType;
        int shareType = shareModel.shareType;
        String platform = shareModel.platform;
        String title = shareModel.title;
        String titleUrl = shareModel.titleUrl;
        String imageUrl = shareModel.imageUrl;
        String extInfo = shareModel.extInfo;

        // 转换为ShareSDK的分享类型
        if (modioType == 0) {
            modioType = 1;
        }
        else if (modioType == 1) {
            modioType = 2;
        }
        else if (modioType == 2) {
            modioType = 4;
        }
        else if (modioType == 3) {
            modioType = 5;
        }
        else if (modioType == 4) {
            modioType = 6;
        }
        else if (modioType == 5) {
            // Worked mapping: sdkType 2 becomes 4; sdkType 5 becomes 7 only when shareType is 1,
            // otherwise -1, which skips setShareType.
            if (shareType == 1) {
                modioType = 7;
            }
            else {
                modioType = -1;
            }
        }
        else if (modioType == 6) {
            modioType = 8;
        }
        else if (modioType == 7) {
            modioType = 9;
        }

        ShareSDKUtil.ExtShareParams extParams = new ShareSDKUtil.ExtShareParams();
        extParams.shareParams.setText(comment);
        extParams.platform = platform;
        extParams.silent = true;
        extParams.callback = platformActionListener;

        if (modioType != -1) {
            extParams.shareParams.setShareType(modioType);
        }

        if (StringUtils.isNotEmpty(title)) {
            extParams.shareParams.setTitle(title);
        }
        // Without a titleUrl, the url is set to the empty string.
        if (StringUtils.isNotEmpty(titleUrl)) {
            extParams.shareParams.setTitleUrl(titleUrl);
            extParams.shareParams.setUrl(titleUrl);
        }
        else {
            extParams.shareParams.setUrl("");
        }
        if (StringUtils.isNotEmpty(imageUrl)) {
            extParams.shareParams.setImageUrl(imageUrl);
        }
        if (StringUtils.isNotEmpty(imagePath)) {
            extParams.shareParams.setImagePath(imagePath);

            // QQ空间有本地图片时清空图片URL
            if (shareType == LabaConstants.shareModeThree) {
                extParams.shareParams.setImageUrl("");
            }
        }
        if (StringUtils.isNotEmpty(extInfo)) {
            extParams.shareParams.setExtInfo(extInfo);
        }

        ShareSDKUtil.share2Platform(context, extParams);
    }

    /**
     * arg1 codes come from platformActionListener: 1 complete, 2 error, 3 cancel. nextShare runs
     * first, so the next platform starts before this result is counted, keeping one share in
     * flight. A message without a Platform still advances the queue but is not counted.
     */
    @Override
    public boolean handleMessage(Message msg) {
        nextShare();

        if (msg.obj instanceof Platform) {
            Platform platform = (Platform) msg.obj;
            String englishName = platform.getName();
            Resources resource = context.getResources();
            String chineseName = getLocalizedName(resource, englishName);

            String msgStr = "";
            switch (msg.arg1) {
            case 1: // 成功
                msgStr = "成功分享到" + chineseName;
                int type = getShareTypeOfPlatform(englishName);
                selectedTypes.add(type);

                successCount++;
                break;
            case 2: // 失败
                msgStr = "分享到" + chineseName + "失败";
                failCount++;
                break;
            case 3: // 取消
                msgStr = "取消到" + chineseName + "分享";
                cancelCount++;
                break;
            }

            AndroidUtil.displayToast(context, msgStr, 3500);

            // A single share dismisses the dialog on its first result. In a batch, three
            // selections ending with two successes and one cancel give "分享完成, 成功 2 条, 取消 1 条".
            if (totalShareCount == 1) {
                progressDialog.dismiss();
            }
            else if (totalShareCount > 1) {
                int finishTotal = successCount + cancelCount + failCount;
                if (finishTotal == totalShareCount) {
                    String shareFinishMsg = "分享完成";
                    if (successCount != 0) {
                        shareFinishMsg = shareFinishMsg + ", 成功 " + successCount + " 条";
                    }
                    if (cancelCount != 0) {
                        shareFinishMsg = shareFinishMsg + ", 取消 " + cancelCount + " 条";
                    }
                    if (failCount != 0) {
                        shareFinishMsg = shareFinishMsg + ", 失败 " + failCount + " 条";
                    }

                    AndroidUtil.displayToast(context, shareFinishMsg, 3500);
                    progressDialog.dismiss();
                }
            }

            // Runs after every result, passing the same set object, which grows with each success.
            if (shareFinishListener != null) {
                shareFinishListener.finish(selectedTypes);
            }

            // 批量分享首次成功后禁止修改内容和图片
            if (successCount == 1 && totalShareCount > 1) {
                commentEditText.setEnabled(false);
                takePhotoImageView.setEnabled(false);
                deleteImage.setEnabled(false);
            }
        }

        return false;
    }

    /**
     * An unrecognized name yields "", so the toast carries no platform name.
     */
    private String getLocalizedName(Resources resource, String englishName) {
        String chineseName = "";
        if (QZone.NAME.equals(englishName)) {
            chineseName = resource.getString(R.string.qzone);
        }
        else if (SinaWeibo.NAME.equals(englishName)) {
            chineseName = resource.getString(R.string.sinaweibo);
        }
        else if (WechatMoments.NAME.equals(englishName)) {
            chineseName = resource.getString(R.string.wechatmoments);
        }
        else if (Wechat.NAME.equals(englishName)) {
            chineseName = resource.getString(R.string.wechat);
        }
        else if (Renren.NAME.equals(englishName)) {
            chineseName = resource.getString(R.string.renren);
        }
        return chineseName;
    }

    /**
     * An unrecognized name falls back to shareModeOne, so a success from it is recorded as that
     * type.
     */
    private int getShareTypeOfPlatform(String englishName) {
        int shareType = LabaConstants.shareModeOne;
        if (QZone.NAME.equals(englishName)) {
            shareType = LabaConstants.shareModeThree;
        }
        else if (SinaWeibo.NAME.equals(englishName)) {
            shareType = LabaConstants.shareModeFour;
        }
        else if (WechatMoments.NAME.equals(englishName)) {
            shareType = LabaConstants.shareModeTwo;
        }
        else if (Wechat.NAME.equals(englishName)) {
            shareType = LabaConstants.shareModeOne;
        }
        else if (Renren.NAME.equals(englishName)) {
            shareType = LabaConstants.shareModeFive;
        }
        return shareType;
    }

    /**
     * Each callback becomes a message carrying its outcome code, the action and the platform. The
     * message is posted to the Handler, so handleMessage runs on that Handler's looper thread.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onCancel(Platform platform, int action) {
            Message msg = new Message();
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = action;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Platform platform, int action, Throwable arg2) {
            Message msg = new Message();
            msg.arg1 = 2;
            msg.arg2 = action;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

    };

    public ImageView getDeleteImage() {
        return deleteImage;
    }

    public void showDeleteImage() {
        deleteImage.setVisibility(VISIBLE);
    }

    public void resetTakePhotoImageView() {
        takePhotoImageView.setImageResource(R.drawable.shortcut);
    }

    public void hideDeleteImage() {
        deleteImage.setVisibility(GONE);
    }

    /**
     * Returns "" when no image URL has been set as the tag.
     */
    public String getTakePhotoImageViewTag() {
        Object tag = takePhotoImageView.getTag();
        return tag == null ? "" : tag.toString();
    }

    public void setShareFinishListener(ShareFinishListener shareFinishListener) {
        this.shareFinishListener = shareFinishListener;
    }

    public EditText getCommentEditText() {
        return commentEditText;
    }

    public ImageView getTakePhotoImageView() {
        return takePhotoImageView;
    }

    public void disableTakePhotoImageView() {
        takePhotoImageView.setEnabled(false);
    }

    /**
     * Disables every child of shareIconWrapper and the comment box; selections are left as they
     * are.
     */
    public void disableShareIcon() {
        for (int i = 0; i < shareIconWrapper.getChildCount(); i++) {
            View childView = shareIconWrapper.getChildAt(i);
            childView.setEnabled(false);
        }
        commentEditText.setEnabled(false);
    }
}
