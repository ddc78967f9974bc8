/*
 * Shows the signed-in customer's profile and lets the user change it, log out or cancel the
 * account. On create it binds the views, sets labels, default avatar and visible rows for the
 * current edition, builds the logout and cancel-account dialogs, and then requests the profile
 * from UserService. The profile callback fills the avatar, masked phone numbers, masked payment
 * name and survey icons, and sets initData, isCanModify and isAliPaySet. onResume caches the
 * stored user in curUser, and both the profile callback and the avatar upload write changes back
 * into it. Sub-screens report back through onActivityResult by request code: 3000 and 3001 start
 * cropping, 3002 uploads the cropped avatar, and 0 to 2 refresh phone, name and payment state.
 */
package com.brarara.wcs.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.account.CustomerProfilesActivity;
import com.brarara.wcs.ui.account.FaceVerificationActivity;
import com.brarara.wcs.ui.account.LogoutActivity;
import com.brarara.wcs.ui.account.ModifyCellphoneActivity;
import com.brarara.wcs.ui.account.PaymentActivity;
import com.brarara.wcs.ui.account.PaymentBankActivity;
import com.brarara.wcs.ui.account.PaymentSmartActivity;
import com.brarara.wcs.ui.account.UpdateCustomerNameActivity;
import com.brarara.wcs.ui.account.UpdatePasswordActivity;
import com.brarara.wcs.ui.widget.RoundImageView;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.ThirdPartLoginUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.FileUtil;
import com.brarara.wcs.util.view.UserInfoUtil;
import com.loopj.android.http.RequestParams;
import com.mob.adsdk.AdSdk;
import com.mob.newssdk.NewsSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Declared as needing login, and the code assumes it: the profile callback and the upload callback
 * write to curUser, which onResume fills from UserService, without a null check.
 */
@WcsActivityAnnotation(needLogin = true)
public class CustomerInfoActivity extends BaseWebViewActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    @BindView(R.id.layout_headimg)
    public RelativeLayout layoutHeadImg;

    @BindView(R.id.imgV_headimg)
    public RoundImageView imgHead;

    @BindView(R.id.layout_username)
    public RelativeLayout layoutUsername;

    @BindView(R.id.txtV_username2)
    public TextView txtVUserName;

    @BindView(R.id.layout_detailinfo)
    public RelativeLayout layoutDetailInfo;

    /**
     * Its drawn text width decides where layoutIcons starts, computed in getProfileInfo.
     */
    @BindView(R.id.txtV_subtitle_detailinfo)
    public TextView txtVDetailInfo;

    /**
     * Holds one ImageView for each survey in the profile, up to six, added in getProfileInfo.
     */
    @BindView(R.id.layout_icons)
    public LinearLayout layoutIcons;

    @BindView(R.id.layout_alipay)
    public RelativeLayout layoutAlipay;

    @BindView(R.id.layout_logout)
    public RelativeLayout layoutLogout;

    @BindView(R.id.btn_logout)
    public Button btnLogout;

    /**
     * Shows the payment name with its first character replaced by '*', set from the profile or
     * from the payment screen's result.
     */
    @BindView(R.id.txtV_alipay)
    public TextView txtAlipayName;

    /**
     * Label text depends on the edition: the China, Cambodia and other editions each get a
     * different string in onCreateHandledException.
     */
    @BindView(R.id.txtV_detailinfo_title)
    public TextView txtInfoAlipay;

    @BindView(R.id.layout_psw)
    public RelativeLayout layoutModifyPsw;

    @BindView(R.id.layout_cellphone)
    public RelativeLayout layoutCellphone;

    @BindView(R.id.txtV_cellphone)
    public TextView txtVCellPhone;

    /**
     * Shown in place of layoutCellphone when the profile carries a non-empty agentBindCellphone;
     * the two rows are never both made visible by getProfileInfo.
     */
    @BindView(R.id.layout_cellphone_bind)
    public RelativeLayout layoutCellphoneBind;

    @BindView(R.id.txtV_cellphone_bind)
    public TextView txtVCellPhoneBind;

    /**
     * Made visible in onCreateHandledException for every edition except China, where it keeps the
     * visibility set by the layout.
     */
    @BindView(R.id.cancel_customer)
    public TextView cancelCustomer;

    /**
     * Set to this in onCreateHandledException and used as the context for dialogs, subscribers,
     * permission checks and the upload request.
     */
    private Activity activity;

    /**
     * Full set asked for through EasyPermissions with request code 123 in requirePermissions.
     */
    public String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Request code passed with PERMISSIONS_STORAGE when getStoragePermission asks the system for
     * storage access.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set when the user chooses the camera, then read back when result 3000 arrives and handed to
     * the crop step; the gallery path does not use it.
     */
    private Uri mCapturedImageURI;

    /**
     * Stays false until the profile request succeeds; the payment and username rows ignore taps
     * while it is false, because they need isAliPaySet and isCanModify from the profile.
     */
    private boolean initData;

    /**
     * Request codes 0, 1 and 2 are kept apart from the image codes 3000 to 3002 so that
     * onActivityResult can tell every result apart by code alone.
     */
    private static final int UPDATE_CELLPHONE = 0;

    private static final int UPDATE_USERNAME = 1;

    private static final int UPDATE_ALIPAY = 2;

    /**
     * Comes from the profile or from the payment screen's result, and is forwarded to the payment
     * screen so it knows whether an account already exists.
     */
    private boolean isAliPaySet;

    /**
     * True only when the profile's customerNameAllowUpdate equals 1, or when the name screen
     * returns true; forwarded to that screen as isUsernameCanModify.
     */
    private boolean isCanModify;

    /**
     * Progress dialog for the avatar upload; it is created in setHeadImgAndUpload and closed
     * through closePrgDlg from either upload callback.
     */
    private ProgressDialog dialog;

    /**
     * Reloaded from UserService on every onResume, updated and saved by the profile and upload
     * callbacks, and set to null after logout or account cancellation.
     */
    private UserV2 curUser;

    @BindString(R.string.userinfo_selectPic)
    public String selectPic;

    /**
     * Options for the avatar dialog; the chosen index goes to selectPic, where 0 means camera and
     * 1 means gallery.
     */
    @BindArray(R.array.userinfo_getHeadImg)
    public String[] selectPicArr;

    /**
     * Built once in initLogoutDialog and shown again on every tap of btnLogout.
     */
    private AlertDialog logoutAlertDialog;

    private View layoutLogoutView;

    /**
     * Created lazily in showCancleCustomerDialog and set back to null when the checkbox has to be
     * moved into a new dialog.
     */
    private AlertDialog cancleCustomerAlertDialog;

    private View checkBoxView;

    /**
     * The same CheckBox object is reused for every cancel dialog, so its checked state carries
     * over from one showing to the next.
     */
    private CheckBox checkBox;

    /**
     * Sends an empty parameter map to the cancel endpoint; on success the stored user and
     * third-party account info are removed, UpDate("0") is posted on the EventBus, curUser is
     * cleared and the screen finishes. Failures are left to WcsSubscriber's own handling.
     */
    private void cancelCustomer(AlertDialog dialog) {
        HashMap params = new HashMap<>();
        // subscribeOn runs the request on the io scheduler while observeOn delivers the result on
        // the main thread, which the view work and finish() in success need.
        UserService.getInstance().cancelCustomer(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // The positive-button handler dismisses this dialog right after starting
                        // the request, so here it is normally already closed.
                        dialog.dismiss();
                        UserService.getInstance().removeUser();
                        ThirdPartLoginUtil.removeAccountInfo(CustomerInfoActivity.this);
                        EventBus.getDefault().post(new UpDate("0"));
                        curUser = null;
                        finish();
                    }
                });
    }

    /**
     * Checks for null and for isShowing, so either upload callback can call it even when no dialog
     * was ever shown.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Positions the survey icon row from the label width, then fetches the profile and applies it
     * to the views and to the flags that gate the other rows.
     */
    private void getProfileInfo() {
        Paint paint = new Paint();
        paint.setTextSize(txtVDetailInfo.getTextSize());
        // Example: if the label is 120 px wide and 15 dp is 30 px on the device, leftMargin
        // becomes 120 + 30 * 2 = 180 px. The params object is changed in place, and the label's
        // text here is whatever the layout gave it.
        int textWidth = getTextWidth(paint, txtVDetailInfo.getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutIcons
                .getLayoutParams();
        params.leftMargin = textWidth + DensityUtils.dipTopx(this, 15f) * 2;
        UserService
                .getInstance()
                .getCustomerPersonalInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void success(JsonObject jsonObject) {
                        System.out.println("getCustomerPersonalInfoV2");
                        System.out.println(jsonObject);
                        // Set before any field is read, so the payment and name rows become usable
                        // even if a later step in this callback throws.
                        initData = true;
                        String alipayName = JsonUtil.jsonElementToString(jsonObject
                                .get("paymentName"));
                        String imageUrl = JsonUtil.jsonElementToString(jsonObject
                                .get("customerImage"));
                        if (!StringUtils.isEmpty(imageUrl)) {
                            // A value that is not an http or https URL is treated as a relative
                            // path and combined with the profile_image_url base by UserInfoUtil
                            // before loading.
                            if (!URLUtil.isHttpUrl(imageUrl)
                                    && !URLUtil.isHttpsUrl(imageUrl)) {
                                imageUrl = UserInfoUtil.processUserProfile(ResourceReader.readString(activity,
                                        R.string.profile_image_url), imageUrl);
                            }
                            ImageLoader.getInstance().displayImage(imageUrl, imgHead);
                        } else {
                            // When there is no image, the same edition-specific default avatar is
                            // applied as in onCreateHandledException.
                            if (SystemService.getInstance().isChinaEdition()) {
                                imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon));
                            } else if (SystemService.getInstance().isCambodiaEdition()) {
                                imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_km));
                            } else {
                                imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_en));
                            }
                        }
                        JsonArray surveys = JsonUtil.jsonElementToArray(jsonObject
                                .get("surveys"));

                        // Any value other than 1, including a missing field that the helper turns
                        // into some other number, leaves the name locked.
                        isCanModify = (JsonUtil.jsonElementToInteger(jsonObject
                                .get("customerNameAllowUpdate")) == 1) ? true : false;

                        String cellphoneBind = JsonUtil.jsonElementToString(jsonObject
                                .get("agentBindCellphone"));

                        if (StringUtils.isNotEmpty(cellphoneBind)) {
                            layoutCellphoneBind.setVisibility(View.VISIBLE);
                            layoutCellphone.setVisibility(View.GONE);
                            // This keeps the first 3 and the characters at positions 8 to 11,
                            // with four stars between them. For example, "abcdefghijk" becomes
                            // "abc****hijk". A shorter number keeps what it has of those positions.
                            int bindLength = cellphoneBind.length();
                            // Math.min keeps every index inside the string, so a short value such
                            // as "ab" gives "ab****" instead of throwing.
                            String newBindPhone = cellphoneBind.substring(0, Math.min(3, bindLength)) + "****"
                                    + cellphoneBind.substring(Math.min(7, bindLength), Math.min(11, bindLength));
                            txtVCellPhoneBind.setText(newBindPhone);
                        } else {
                            layoutCellphone.setVisibility(View.VISIBLE);
                            layoutCellphoneBind.setVisibility(View.GONE);
                        }

                        // The number is written into curUser and saved before it is masked.
                        // Because of that, the fallback branch below reads this same string and
                        // also shows nothing unless it has 11 characters.
                        String cellPhone = JsonUtil.jsonElementToString(jsonObject
                                .get("cellphone"));
                        curUser.setUserNumberPhone(cellPhone);
                        UserService.getInstance().saveUser(curUser);
                        if (SystemService.getInstance().isChinaEdition()) {
                            String newPhone = null;
                            if (cellPhone.length() == 11) {
                                // Example: "12345678901" is shown as "123****8901"; a number of
                                // any other length leaves the text view unchanged.
                                newPhone = cellPhone.substring(0, 3) + "****" + cellPhone.substring(7, 11);
                                txtVCellPhone.setText(newPhone);
                            } else {
                                if (StringUtils.isNotEmpty(curUser.getUserNumberPhone())) {
                                    if (curUser.getUserNumberPhone().length() == 11) {
                                        newPhone = curUser.getUserNumberPhone().substring(0, 3) + "****" +
                                                curUser.getUserNumberPhone().substring(7, 11);
                                        txtVCellPhone.setText(newPhone);
                                    }
                                }
                            }
                        } else {
                            // Outside the China edition, every character except the last four
                            // becomes '*'. For example, a 10-character number gives six stars
                            // followed by its last 4 characters. A number of 4 characters or
                            // fewer is shown without stars.
                            String newPhone = "";
                            int phoneLength = cellPhone.length() - 4;
                            for (int i = 0; i < phoneLength; i++) {
                                newPhone += "*";
                            }
                            newPhone += cellPhone.substring(Math.max(0, cellPhone.length() - 4), cellPhone.length());
                            txtVCellPhone.setText(newPhone);
                        }
                        // Example: "Lee" becomes "*ee" and a single-character name becomes "*". An
                        // empty name clears the label and marks the payment account as not set.
                        if (StringUtils.isNotEmpty(alipayName)) {
                            txtAlipayName.setText("*" + alipayName.substring(1));
                            isAliPaySet = true;
                        } else {
                            txtAlipayName.setText("");
                            isAliPaySet = false;
                        }
                        if (surveys.size() > 0) {
                            // Example: 9 surveys give 6 icons and 4 surveys give 4. Sizes and
                            // margins are raw pixels (45 by 45 with a 5 px gap), not dp. Icons are
                            // appended to whatever the row already holds, and this method runs
                            // once, from onCreateHandledException.
                            int iconCount = surveys.size() > 6 ? 6 : surveys.size();
                            JsonObject joItem;
                            for (int i = 0; i < iconCount; i++) {
                                LinearLayout.LayoutParams icLayoutParams = new LinearLayout.LayoutParams(45, 45);
                                icLayoutParams.leftMargin = 5;
                                joItem = surveys.get(i).getAsJsonObject();
                                String icon = JsonUtil.jsonElementToString(joItem.get("icon"));
                                ImageView imageView = new ImageView(CustomerInfoActivity.this);
                                imageView.setLayoutParams(icLayoutParams);
                                ImageLoader.getInstance().displayImage(icon, imageView);
                                layoutIcons.addView(imageView);
                            }
                        }
                    }
                });
    }

    /**
     * Returns true only when write access is already granted. Otherwise it starts the system
     * request and returns false at once, because the user's answer arrives later through the
     * permission callbacks. Any exception also yields false.
     */
    private boolean getStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 计算文本绘制宽度
     */
    public static int getTextWidth(Paint paint, String str) {
        // Each character's width is rounded up before it is added, so widths 7.2 and 7.8 give 8 +
        // 8 = 16, not 15. A null or empty string gives 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    private void initActionbar() {
        ActionBar ab = getSupportActionBar();
        // The same color goes to both the status bar and the action bar. Only the Cambodia edition
        // calls this method.
        int color = Color.parseColor("#017B1E");
        StatusBarCompatUtils.compat(this, color);
        ab.setBackgroundDrawable(new ColorDrawable(color));
    }

    private void initCancleCustomerDialog() {
        // Inflated with no parent and kept only for its checkbox, which is later set as the cancel
        // dialog's view on its own. The Malaysia edition swaps in its own checkbox text.
        checkBoxView = this.getLayoutInflater().inflate(R.layout.checkbox_cancle_customer, null);
        layoutLogoutView = checkBoxView.findViewById(R.id.layout_logoutview);
        checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox_cancle_customer);
        if (SystemService.getInstance().isMalaysiaEdition()) {
            checkBox.setText(getResources().getString(R.string.cancle_customer_hint3_ms));
        }
    }

    private void initLogoutDialog() {
        Random mRandom = new Random();
        String hint1 = getResources().getString(R.string.exit_hint1);
        String hint2 = getResources().getString(R.string.exit_hint2);
        String hint3 = getResources().getString(R.string.exit_hint3);
        String hint4 = getResources().getString(R.string.exit_hint4);
        String hint5 = getResources().getString(R.string.exit_hint5);
        String hint6 = getResources().getString(R.string.exit_hint6);

        // The dialog can't be cancelled by back or outside taps, so only OK, which calls logout,
        // or Cancel closes it. It is created here once and reused by onClick.
        String exitMsg = getResources().getString(R.string.exit_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                CustomerInfoActivity.this);
        builder.setTitle(getResources().getString(R.string.msg_apply_hint));
        builder.setMessage(exitMsg).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        logoutAlertDialog = builder.create();
    }

    /**
     * Same steps as cancelCustomer after success, plus clearing the ad and news SDK user IDs in
     * the China edition. The AlertDialog has already closed itself, so no dialog is passed in.
     */
    private void logout() {
        HashMap params = new HashMap<>();
        UserService.getInstance().logoutV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        UserService.getInstance().removeUser();
                        ThirdPartLoginUtil.removeAccountInfo(CustomerInfoActivity.this);
                        EventBus.getDefault().post(new UpDate("0"));
                        curUser = null;
                        if (SystemService.getInstance().isChinaEdition()) {
                            thirdPartAdLogout();
                        }
                        finish();
                    }
                });
    }

    /**
     * EasyPermissions calls this method again once every permission in perms is granted under code
     * 123; by then hasPermissions is true and nothing more happens.
     */
    @AfterPermissionGranted(123)
    private void requirePermissions() {
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, perms);
        }
    }

    /**
     * Position 0 stores a media URI for the later crop step and hands FileUtil's output file to
     * the camera intent under code 3000. Position 1 opens the gallery under code 3001. Other
     * positions do nothing.
     */
    private void selectPic(int position) {
        switch (position) {
            case 0:
                mCapturedImageURI = FileUtil.getOutputMediaFileUri(this, FileUtil.MEDIA_TYPE_IMAGE);
                File photoFile = FileUtil.getOutputFile(this, FileUtil.MEDIA_TYPE_IMAGE);
                Common.takePhoto(activity, photoFile, 3000);
                break;
            case 1:
                Common.selectImage(activity, 3001);
                break;
            default:
                break;
        }
    }

    /**
     * 设值监听器
     */
    private void setListener() {
        // This activity is the single listener for all ten views; onClick tells them apart by view
        // id.
        btnLogout.setOnClickListener(this);
        layoutHeadImg.setOnClickListener(this);
        layoutUsername.setOnClickListener(this);
        layoutAlipay.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);
        layoutModifyPsw.setOnClickListener(this);
        layoutDetailInfo.setOnClickListener(this);
        layoutCellphone.setOnClickListener(this);
        layoutCellphoneBind.setOnClickListener(this);
        cancelCustomer.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showCancleCustomerDialog() {
        /* 复选框已挂在旧弹窗上时先移除，并重新创建弹窗 */
        ViewGroup vg = (ViewGroup) checkBox.getParent();
        // A view that already has a parent cannot be given to another dialog, so it is detached
        // here and the old dialog is dropped. The existing dialog is reused only when the checkbox
        // has no parent at this point.
        if (vg != null) {
            vg.removeAllViews();
            cancleCustomerAlertDialog = null;
        }
        // The warning string is picked per edition before the dialog is built, but it is applied
        // only when a new dialog is created.
        String warning = getResources().getString(R.string.cancle_customer_hint1);
        if (SystemService.getInstance().isMalaysiaEdition()) {
            warning = getResources().getString(R.string.cancle_customer_hint1_ms);
        }
        if (cancleCustomerAlertDialog != null) {
            cancleCustomerAlertDialog.show();
        } else {
            AlertDialog.Builder cancleBuilder = new AlertDialog.Builder(CustomerInfoActivity.this);
            // The checkbox itself is the custom view, not the whole inflated layout.
            cancleBuilder.setView(checkBox);
            cancleBuilder.setTitle(getResources().getString(R.string.msg_apply_hint));
            // Buttons get null listeners here and real ones in the OnShowListener below. Buttons
            // set through the builder close the dialog on any tap, while these leave it open when
            // the box is unchecked.
            cancleBuilder.setMessage(warning).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), null)
                    .setNegativeButton(getResources().getString(R.string.menu_cancle), null);
            cancleCustomerAlertDialog = cancleBuilder.create();
            cancleCustomerAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positiveBtn = cancleCustomerAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeBtn = cancleCustomerAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked: the cancel request starts and the dialog closes; the
                            // request's success later finishes the screen. Unchecked: a toast,
                            // Malaysia text or default, asks for confirmation and the dialog stays
                            // open.
                            if (checkBox.isChecked()) {
                                cancelCustomer(cancleCustomerAlertDialog);
                                cancleCustomerAlertDialog.dismiss();
                            } else {
                                if (SystemService.getInstance().isMalaysiaEdition()) {
                                    Toast.makeText(CustomerInfoActivity.this, getResources().getString(R.string.cancle_customer_hint2_ms), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CustomerInfoActivity.this, getResources().getString(R.string.cancle_customer_hint2), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    });
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancleCustomerAlertDialog.dismiss();
                        }
                    });

                }
            });
            cancleCustomerAlertDialog.show();
        }
    }

    /**
     * A fresh list dialog is built on each tap; the tapped index goes to selectPic before the
     * dialog is dismissed.
     */
    private void showChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(selectPic);
        builder.setItems(selectPicArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPic(which);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 清除广告与资讯SDK中的用户ID
     */
    private void thirdPartAdLogout() {
        AdSdk.getInstance().setUserId(null);
        NewsSdk.getInstance().setUserId(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 3000 and 3001 pass the picked image to the crop step, 3002 uploads the cropped
        // file, and codes 0 to 2 refresh state from the sub-screens. Results other than RESULT_OK
        // are ignored in every case.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3000:

                if (resultCode == RESULT_OK) {
                    // The camera does not return the image in data, so the URI saved in selectPic
                    // is what gets cropped.
                    Common.cropImage(this, 3000,
                            mCapturedImageURI);
                }
                break;
            case 3001:
                if (resultCode == RESULT_OK) {
                    Common.cropImage(this, 3001, data.getData());
                }
                break;
            case 3002:
                if (resultCode == RESULT_OK) {
                    String newFilePath = data.getStringExtra("savedFilePath");
                    // The savedFilePath extra equal to the msg_save_fail string marks a failed
                    // save, and nothing is uploaded then.
                    if (!getResources().getString(R.string.msg_save_fail).equals(newFilePath)) {
                        setHeadImgAndUpload(newFilePath);
                    }
                }
                break;
            // Masks the returned number with the same rules as getProfileInfo. Unlike there,
            // curUser is not updated, so the China fallback shows the previously stored number
            // when the new one isn't 11 characters.
            case UPDATE_CELLPHONE:
                if (resultCode == Activity.RESULT_OK) {
                    String newCellPhone = data.getStringExtra("cellphone");
                    if (StringUtils.isNotEmpty(newCellPhone)) {
                        String newPhone = "";
                        if (SystemService.getInstance().isChinaEdition()) {
                            if (newCellPhone.length() == 11) {
                                newPhone = newCellPhone.substring(0, 3) + "****" + newCellPhone.substring(7, 11);
                                txtVCellPhone.setText(newPhone);
                            } else {
                                if (StringUtils.isNotEmpty(curUser.getUserNumberPhone())) {
                                    if (curUser.getUserNumberPhone().length() == 11) {
                                        newPhone = curUser.getUserNumberPhone().substring(0, 3) + "****" +
                                                curUser.getUserNumberPhone().substring(7, 11);
                                        txtVCellPhone.setText(newPhone);
                                    }
                                }
                            }
                        } else {
                            int phoneLength = newCellPhone.length() - 4;
                            for (int i = 0; i < phoneLength; i++) {
                                newPhone += "*";
                            }
                            newPhone += newCellPhone.substring(Math.max(0, newCellPhone.length() - 4), newCellPhone.length());
                            txtVCellPhone.setText(newPhone);
                        }
                    }
                }
                break;
            case UPDATE_USERNAME:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra reads as false, which locks the name row's edit permission.
                    isCanModify = data.getBooleanExtra("isCanModify", false);
                }
                break;
            case UPDATE_ALIPAY:
                if (resultCode == Activity.RESULT_OK) {
                    isAliPaySet = data.getBooleanExtra("isAliPaySet", false);
                    String alipayName = data.getStringExtra("alipayName");
                    // Only a set account with a non-empty name changes the label. Otherwise the
                    // old text stays while isAliPaySet still takes the new value.
                    if (isAliPaySet && StringUtils.isNotEmpty(alipayName)) {
                        txtAlipayName.setText("*" + alipayName.substring(1));
                    }
                }
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_headimg:
                showChooseDialog();
                break;
            case R.id.layout_alipay:
                // The payment screen depends on the edition: China, Cambodia, or all others. Each
                // is opened under UPDATE_ALIPAY and only after the profile has loaded.
                Params params = new Params();
                params.put("isAliPaySet", isAliPaySet);
                if (SystemService.getInstance().isChinaEdition()) {
                    if (initData) {
                        ActivityUtility.switchTo(CustomerInfoActivity.this, PaymentActivity.class, params, UPDATE_ALIPAY);
                    }
                } else if (SystemService.getInstance().isCambodiaEdition()) {
                    if (initData) {
                        ActivityUtility.switchTo(CustomerInfoActivity.this, PaymentSmartActivity.class, params, UPDATE_ALIPAY);
                    }
                } else {
                    if (initData) {
                        ActivityUtility.switchTo(CustomerInfoActivity.this, PaymentBankActivity.class, params, UPDATE_ALIPAY);
                    }
                }
                break;
            case R.id.btn_logout:
                logoutAlertDialog.show();
                break;
            case R.id.layout_username:
                if (initData) {
                    params = new Params();
                    params.put("isUsernameCanModify", isCanModify);
                    ActivityUtility.switchTo(CustomerInfoActivity.this, UpdateCustomerNameActivity.class, params, UPDATE_USERNAME);
                }
                break;
            // Opens a separate screen without a result code; it is not the confirmation dialog
            // used by btnLogout.
            case R.id.layout_logout:
                ActivityUtility.switchTo(CustomerInfoActivity.this, LogoutActivity.class);
                break;
            case R.id.layout_psw:
                ActivityUtility.switchTo(CustomerInfoActivity.this, UpdatePasswordActivity.class);
                break;
            case R.id.layout_detailinfo:
                ActivityUtility.switchTo(CustomerInfoActivity.this, CustomerProfilesActivity.class);
                break;
            case R.id.layout_cellphone:
                ActivityUtility.switchTo(CustomerInfoActivity.this, ModifyCellphoneActivity.class, UPDATE_CELLPHONE);
                break;
            // Reacts only for agent users and passes four fixed flags to face verification without
            // a request code, so nothing comes back to onActivityResult.
            case R.id.layout_cellphone_bind:
                // 更新绑定代理下手机号
                if (UserService.getInstance().getUser().isAgent()) {
                    params = new Params();
                    params.put("agentPhoneFlag", 0);
                    params.put("facePhotoFlag", true);
                    params.put("passwordChangeFlag", 1);
                    params.put("modifyPwd", 1);
                    ActivityUtility.switchTo(CustomerInfoActivity.this, FaceVerificationActivity.class, params);
                }
                break;
            case R.id.cancel_customer:
                showCancleCustomerDialog();
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // The layout must be set and bound before the edition setup below touches any bound view.
        setContentView(R.layout.activity_userinfo);
        ButterKnife.bind(this);

        activity = this;
        this.initData = false;
        // China keeps the logout row visible. Cambodia recolors the bars and the logout button and
        // shows the cancel row. Every other edition shows the cancel row with the
        // Malaysia-specific text.
        if (SystemService.getInstance().isChinaEdition()) {
            txtInfoAlipay.setText(getResources().getString(R.string.userinfo_alipay));
            imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon));
            layoutLogout.setVisibility(View.VISIBLE);
        } else if (SystemService.getInstance().isCambodiaEdition()) {
            txtInfoAlipay.setText(getResources().getString(R.string.userinfo_pipay));
            imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_km));
            initActionbar();
            btnLogout.setBackgroundColor(getResources().getColor(R.color.cambodia_smartluy_color));
            cancelCustomer.setVisibility(View.VISIBLE);
        } else {
            txtInfoAlipay.setText(getResources().getString(R.string.userinfo_bank));
            imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_en));
            cancelCustomer.setVisibility(View.VISIBLE);
            cancelCustomer.setText(getResources().getString(R.string.cancle_customer_ms));
        }

        // Only CAMERA is checked here. When it is missing, an explanation dialog appears first,
        // and its OK button asks for the full perms set.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(getString(R.string.permission_information));
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requirePermissions();
                }
            });
            builder.show();
        }

        // Listeners and both dialogs are set up before the profile request starts, so the callback
        // and any early tap find them ready.
        setListener();
        initLogoutDialog();
        initCancleCustomerDialog();

        getProfileInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Runs each time the screen comes back into view, so a name changed on another screen shows up
     * here. A missing user leaves the name text as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserV2 user = UserService.getInstance().getUser();
        curUser = user;
        if (user != null)
            txtVUserName.setText(user.getUserName());
    }

    public void setHeadImgAndUpload(String filePath) {
        // Shows an indeterminate progress dialog that the callbacks close through closePrgDlg.
        dialog = ProgressDialog.show(this, "",
                ResourceReader.readString(this, R.string.loading), true);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The file stream is sent as the multipart field "photo".
        params.put("photo", fis);
        WcsHttpUtil.post(
                getHttpUrl(R.string.url_customers_upload_photo2),
                params,
                activity,
                new AsyncHttpResponseHandlerNoDialogWrapper(activity) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        closePrgDlg();
                    }

                    @Override
                    public void onSuccessHandledException(String content) {
                        // The reply must be a JSON object. Its customerImage value is stored and
                        // shown as given, without the relative-path handling used in
                        // getProfileInfo.
                        JsonObject jo = new JsonParser()
                                .parse(content).getAsJsonObject();
                        String imgUrl = JsonUtils.jsonElementToString(jo
                                .get("customerImage"));
                        curUser.setUserImagePath(imgUrl);
                        UserService.getInstance().saveUser(curUser);

                        ImageLoader.getInstance().displayImage(imgUrl, imgHead);

                        Toast.makeText(activity,
                                getResources().getString(R.string.image_upload_success), Toast.LENGTH_SHORT).show();
                        closePrgDlg();
                    }
                });
    }

}
