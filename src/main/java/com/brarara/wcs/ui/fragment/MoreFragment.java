/*
 * A settings screen that shows the installed version name and the size of the external cache, and
 * runs the version and Kayle data checks. It also sends row clicks to web pages, other screens,
 * cache clearing, the update dialog and Kayle download. onActivityCreated binds listeners, starts
 * two background requests and registers for UpDate events; onDestroy undoes the subscriptions and
 * registration. The first request stores the server's upgrade flag as the tag of txtVTipVersion,
 * which the check-version click reads later. The Kayle check fills isShow and jsonObject, which
 * decide the action-sheet options and feed the download calls. Download progress arrives as
 * "pos/count" strings on a PublishSubject and drives pgsBar until the download stream emits.
 */
package com.brarara.wcs.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.SpUtils;
import com.brarara.service.utils.WcsToast;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.scanv4.CaptureActivity;
import com.brarara.wcs.ui.LanguageSettingActivity;
import com.brarara.wcs.ui.NotificationActivity;
import com.brarara.wcs.ui.UploadActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.account.AuthActivity;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.ui.widget.UpdateProgress;
import com.brarara.wcs.upgrade.UpdateDialog;
import com.brarara.wcs.util.ThreadPoolUtil;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Each layout row routes its taps to onClick through setListener, and several rows are shown or
 * hidden by edition before the user sees them.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.layout_notice)
    public RelativeLayout layoutNotice;
    @BindView(R.id.txtV_setting_message)
    public TextView textViewShowNotice;
    @BindView(R.id.txtV_setting_aboutus)
    public TextView txtVHelp;
    @BindView(R.id.txtV_setting_about)
    public TextView txtVAbout;
    @BindView(R.id.txtV_setting_tool)
    public TextView txtVTool;
    @BindView(R.id.layout_setting_tool)
    public RelativeLayout layout_setting_tool;
    @BindView(R.id.txtV_setting_clear_cache)
    public TextView txtVClearCache;
    @BindView(R.id.togglebtn_wifi)
    public ToggleButton toggBtnWifi;
    /**
     * Besides showing the version name, this view's tag holds the last upgrade flag from the
     * server; onClick reads that tag to pick toast or dialog.
     */
    @BindView(R.id.txtV_tip_version)
    public TextView txtVTipVersion;//显示版本号
    @BindView(R.id.layout_setting_check_new_version)
    public RelativeLayout layoutCheckVersion;//检查新版本
    @BindView(R.id.layout_setting_check_data)
    public RelativeLayout layoutCheckData;
    @BindView(R.id.layout_setting_current_version)
    public RelativeLayout layoutCurrentVersion;//当前版本
    @BindView(R.id.txtV_tip_current_version)
    public TextView txtVCurrentTipVersion;//显示版本号
    @BindView(R.id.txtV_cacheSize)
    public TextView txtVCacheSize;
    @BindView(R.id.togglebtn_gps)
    public ToggleButton toggBtnGps;
    @BindView(R.id.pgsBar)
    public UpdateProgress pgsBar;
    @BindView(R.id.txtV_version_progress)
    public TextView txtVersionProgress;
    @BindView(R.id.txtV_newData)
    public TextView txtVNewData;
    @BindView(R.id.txtV_newVersion)
    public TextView txtVNewVersion;
    @BindView(R.id.txtV_setting_language)
    public TextView txtVSettingLanguage;
    @BindView(R.id.layout_setting_language)
    public RelativeLayout layoutSettingLanguage;
    @BindView(R.id.txtV_setting_gps)
    public TextView txtVGps;
    @BindView(R.id.layout_setting_authorize)
    public RelativeLayout layoutSettingAuthorize;
    @BindView(R.id.txtV_setting_authorize)
    public TextView txtVAuth;
    @BindView(R.id.layout_setting_invite)
    public RelativeLayout layoutSettingInvite;
    @BindView(R.id.txtV_setting_invite)
    public TextView txtVInvite;
    @BindView(R.id.layout_upload)
    public RelativeLayout layoutUpload;
    @BindView(R.id.txtV_upload_answer_data)
    public TextView tvUploadAnswerData;
    @BindView(R.id.tv_newUserGuide)
    public TextView tv_newUserGuide;


    /**
     * These values are compared directly with the upgradeFlag integer in the server response, so
     * they must match what the service returns.
     */
    public static final int VERSION_NO_NEED_UPDATE = 0; //当前版本不需要更新
    public static final int VERSION_NEED_UPDATE = 1; //当前版本可更新
    public static final int VERSION_FORCE_UPDATE = 2; //当前版本强制更新
    /**
     * The error flag is kept apart from 0 to 2 so a failed check can show its own toast instead of
     * the up-to-date one.
     */
    public static final int VERSION_CHECK_ERROR = 404; //检查版本发生错误

    public static final int CLEAR_CACHE = 400;
    /**
     * Decides whether the Kayle action sheet offers "upload" as well as "redownload". It starts
     * true, is set by the Kayle check and UpDate events, and is cleared by any progress or
     * finished download.
     */
    private boolean isShow = true;
    private PackageInfo packageInfo = null;
    /**
     * The Kayle source JSON from the last successful check. It stays null until that check
     * returns, and both download calls receive it as is.
     */
    private JsonObject jsonObject;
    /**
     * Collects every download and progress subscription so onDestroy can dispose them together;
     * the version and Kayle-check subscriptions are not added here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout params of the XML root element are not applied, because no
        // parent is given to generate them.
        View view = inflater.inflate(R.layout.fragment_more, null);

        // Fills every @BindView field from the inflated view; all later methods assume these
        // fields are set, so this must run before onActivityCreated.
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    public void onActivityCreatedHandledException(Bundle savedInstanceState) {


    }

    //after activity created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and edition-based row visibility are set first, so the rows are in their final
        // state before the async results arrive.
        setListener();

        //设置版本号
        try {
            // Flags 0 fetch only basic package info. The name goes into both version rows because
            // setListener shows only one of them, depending on the edition.
            packageInfo = mBaseActivity.getPackageManager().getPackageInfo(mBaseActivity.getPackageName(), 0);
            if (packageInfo != null) {
                txtVTipVersion.setText(packageInfo.versionName);
                txtVCurrentTipVersion.setText(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //计算应用缓存大小
        if (getActivity().getExternalCacheDir() == null) {
            txtVCacheSize.setText(Formatter.formatFileSize(getActivity(), 0));
        } else if (getActivity().getExternalCacheDir().exists()) {
            try {
                // sizeOfDirectory adds up file sizes recursively and can throw for a missing or
                // unreadable directory; the catch leaves the label unchanged instead of crashing
                // the screen.
                txtVCacheSize.setText(Formatter.formatFileSize(getActivity(), FileUtils.sizeOfDirectory(getActivity().getExternalCacheDir())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //wifi管理
        toggBtnWifi.setChecked(SpUtils.decodeBoolean("isAutoSubmit", true));

        // Progress widgets stay hidden until startKayleDownload shows them.
        pgsBar.setVisibility(View.INVISIBLE);
        txtVersionProgress.setVisibility(View.INVISIBLE);

        //check new version
        AdminService.getInstance().getLatestVersionV2(2).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(errorHandler -> {

                })
                .subscribe(new WcsSubscriber(mBaseActivity) {
                    @Override
                    public void success(JsonObject latestVersion) {
                        int version = JsonUtil.jsonElementToInteger(latestVersion.get("version"));
                        int upgradeFlag = JsonUtil.jsonElementToInteger(latestVersion.get("upgradeFlag"));
                        String downLoadUrl = JsonUtil.jsonElementToString(latestVersion.get("downLoadUrl"));
                        String upgradeDesc = JsonUtil.jsonElementToString(latestVersion.get("upgradeDesc"));
                        // Only the four known flags store a tag. Any other value leaves the tag
                        // null, and the check-version click then does nothing. For example, flag 1
                        // stores tag 1 and shows the "new" marker, while 404 stores the tag but
                        // leaves the marker's visibility as it was.
                        switch (upgradeFlag) {
                            case VERSION_NEED_UPDATE:
                                txtVTipVersion.setTag(VERSION_NEED_UPDATE);
                                txtVNewVersion.setVisibility(View.VISIBLE);
                                break;
                            case VERSION_FORCE_UPDATE:
                                txtVTipVersion.setTag(VERSION_FORCE_UPDATE);
                                txtVNewVersion.setVisibility(View.VISIBLE);
                                break;
                            case VERSION_NO_NEED_UPDATE:
                                txtVTipVersion.setTag(VERSION_NO_NEED_UPDATE);
                                txtVNewVersion.setVisibility(View.GONE);
                                break;
                            case VERSION_CHECK_ERROR:
                                txtVTipVersion.setTag(VERSION_CHECK_ERROR);
                                break;
                        }
                    }

                });
        // Runs the Kayle data check in parallel with the version check; the two write to different
        // views and fields.
        checkKayleIsNewVersionValid();

        // Registration pairs with the unregister in onDestroy. Events posted before this point are
        // not received by this fragment.
        EventBus.getDefault().register(this);
        // Outside the China edition the authorize and invite rows are hidden. The tool row is
        // hidden in every edition, even though its text still has a click listener.
        if (SystemService.getInstance().isChinaEdition()) {

        } else {
            layoutSettingAuthorize.setVisibility(View.GONE);
            layoutSettingInvite.setVisibility(View.GONE);
        }
        layout_setting_tool.setVisibility(View.GONE);
    }

    /**
     * Under the greenrobot EventBus naming convention, this method receives UpDate events on the
     * main thread. The fragment's own posts in startKayleDownload also arrive here, which hides
     * the marker and clears isShow a second time.
     */
    public void onEventMainThread(UpDate event) {
        if (event.getUpdate()) {
            txtVNewData.setVisibility(View.VISIBLE);
            isShow = true;
        } else {
            txtVNewData.setVisibility(View.GONE);
            isShow = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    //setting the listeners
    private void setListener() {
        // Every view here calls the same onClick, which switches on the view id, so a new row
        // needs both a listener line here and a case there.
        txtVGps.setOnClickListener(this);
        txtVAbout.setOnClickListener(this);
        layoutCheckVersion.setOnClickListener(this);
        layoutCheckData.setOnClickListener(this);
        txtVHelp.setOnClickListener(this);
        txtVTool.setOnClickListener(this);
        txtVClearCache.setOnClickListener(this);
        toggBtnWifi.setOnClickListener(this);
        textViewShowNotice.setOnClickListener(this);
        txtVAuth.setOnClickListener(this);
        txtVInvite.setOnClickListener(this);
        tv_newUserGuide.setOnClickListener(this);
        tvUploadAnswerData.setOnClickListener(this);
        // China edition hides the language row and keeps the check-version row. Other editions
        // hide the check-version row and show the read-only current-version row instead.
        if (SystemService.getInstance().isChinaEdition()) {
            layoutSettingLanguage.setVisibility(View.GONE);
        } else {
            layoutCheckVersion.setVisibility(View.GONE);
            layoutCurrentVersion.setVisibility(View.VISIBLE);
        }
        txtVSettingLanguage.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        Boolean FALSE = false;
        Boolean TRUE = true;
        switch (v.getId()) {
            case R.id.togglebtn_wifi://wifi管理
                // By the time onClick runs, ToggleButton has already flipped its checked state, so
                // this stores the new state that onActivityCreated reads back next time.
                if (toggBtnWifi.isChecked()) {
                    SpUtils.encode("isAutoSubmit", TRUE);
                } else {
                    SpUtils.encode("isAutoSubmit", FALSE);
                }
                break;
            case R.id.togglebtn_gps:
                SpUtils.encode("isAutoGps", TRUE);
                SpUtils.encode("isAutoGps", FALSE);
                break;
            case R.id.txtV_setting_message:
                ActivityUtility.switchTo(activity, NotificationActivity.class);
                break;
            case R.id.txtV_setting_aboutus://about us
                // The title comes from resources and the page address is chosen by edition.
                // Outside China, the current language code is inserted into the page path, so each
                // language opens its own page.
                Params params = new Params();
                params.put("title", getResources().getString(R.string.setting_about));
                if (SystemService.getInstance().isChinaEdition()) {
                    params.put("url", "https://m.workhub.example/aboutus/index.html");
                } else {
                    if (SystemService.getInstance().isCambodiaEdition()) {
                        params.put("url", "https://m.jobboard.example/smart_aboutus_language/aboutus_"+SystemService.getInstance().getLanguage()+"/index.html");
                    }else{
                        params.put("url", "https://m.jobboard.example/aboutus_language/aboutus_"+SystemService.getInstance().getLanguage()+"/index.html");
                    }

                }
                ActivityUtility.switchTo(activity, WebActivity.class, params);

                break;
            case R.id.txtV_setting_about://联系我们
                Params paramsContact = new Params();
                paramsContact.put("title", getResources().getString(R.string.setting_contact_company));
                paramsContact.put("url", "https://m.workhub.example/support/");
                ActivityUtility.switchTo(activity, WebActivity.class, paramsContact);
                break;
            case R.id.txtV_setting_clear_cache://delete cache data
                clearCache();

                break;
            case R.id.txtV_setting_tool:
                // Builds the scanner request with fixed extras. The host activity is cast to
                // MundoActivity, so any other host activity would throw a ClassCastException here.
                Intent extraIntent = new Intent(activity, CaptureActivity.class);
                extraIntent.putExtra("loadFromAlbum", false);
                extraIntent.putExtra("scanSavePath", "");
                extraIntent.putExtra("price", false);
                extraIntent.putExtra("needImage", true);
                extraIntent.putExtra("channel", "");
                extraIntent.putExtra("codes", "[2345322455,3456567673]");

                Log.wtf("EXTRA_SCAN_QR_CODE_REQUEST_RESULT onCreateHandledException", extraIntent.toString());
                ((MundoActivity)activity).startActivity(extraIntent);

                break;
            case R.id.layout_setting_check_new_version:
                //检查新版本
                boolean isDownloadApk = SpUtils.decodeBoolean("isDownloadApk", false);
                if (isDownloadApk) {
                    Toast.makeText(mBaseActivity, getResources().getString(R.string.setting_download_new_versin), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null tag means the first version request has not returned a known flag yet, so
                // the click is ignored.
                if (txtVTipVersion.getTag() == null) {
                    return;
                }
                // Tag 0 shows the up-to-date toast and 404 shows the check-error toast. Tags 1 and
                // 2 fetch fresh version data and open the update dialog.
                int tagUpdateData = (int) txtVTipVersion.getTag();
                if (tagUpdateData == VERSION_NO_NEED_UPDATE) {
                    Toast.makeText(mBaseActivity, getResources().getString(R.string.setting_new_versin), Toast.LENGTH_SHORT).show();
                } else if (tagUpdateData == VERSION_CHECK_ERROR) {
                    Toast.makeText(mBaseActivity, getResources().getString(R.string.setting_check_new_versin), Toast.LENGTH_SHORT).show();
                } else {
                    getLatestVersionV2();
                }

                break;
            case R.id.layout_setting_check_data:
                //检查kayle版本
                if (Connectivity.isConnectedMobile(mBaseActivity)) {
                    showSubmitConfirmDialog();
                } else {
                    showActionSheetDialog();
                }
                break;
            case R.id.txtV_setting_language:
                ActivityUtility.switchTo(activity, LanguageSettingActivity.class);
                break;
            case R.id.txtV_setting_authorize:
                ActivityUtility.switchTo(mBaseActivity, AuthActivity.class);
                break;
            case R.id.txtV_setting_invite:
                Params paramsInvite = new Params();
                paramsInvite.put("title", getResources().getString(R.string.setting_invite));
                paramsInvite.put("url", "https://m.workhub.example/share/");
                ActivityUtility.switchTo(activity, WebActivity.class, paramsInvite);
                break;
            case R.id.txtV_upload_answer_data:
                ActivityUtility.switchTo(activity, UploadActivity.class);
                break;
            case R.id.tv_newUserGuide:
                Params paramsNewUser = new Params();
                paramsNewUser.put("title", getResources().getString(R.string.setting_newUserGuide));
                paramsNewUser.put("url", "https://m.workhub.example/guide/");
                ActivityUtility.switchTo(activity, WebActivity.class, paramsNewUser);
                break;
            default:
                break;
        }
    }


    /**
     * The positive slot carries the cancel label and only cancels; the negative slot carries the
     * ok label and continues to the action sheet, so button order on screen follows that
     * assignment.
     */
    public void showSubmitConfirmDialog() {
        AlertDialog.Builder alterDialog = new AlertDialog.Builder(mBaseActivity);
        alterDialog.setTitle(getResources().getString(R.string.msg_apply_hint));

        // Dismissing by back or outside tap behaves like cancel: no sheet is shown.
        alterDialog.setCancelable(true);

        alterDialog.setPositiveButton(getResources().getString(R.string.menu_cancle), (dialog, which) -> {
            dialog.cancel();
        });

        alterDialog.setNegativeButton(getResources().getString(R.string.ok), (dialog, which) -> {
            onSubmitConfirmed(dialog, which);
        });
        alterDialog.setMessage(getResources().getString(R.string.setting_check_kayle));
        alterDialog.show();
    }

    /**
     * The dialog and button arguments are ignored; confirming always leads to the same sheet as a
     * non-mobile click.
     */
    private void onSubmitConfirmed(DialogInterface dialog, int which) {//确认后显示模型操作选项
        showActionSheetDialog();

    }

    //获取版本更新信息
    private void getLatestVersionV2() {

        // This refetches instead of reusing the first response, so the dialog gets the current
        // download address and description. Any non-zero flag opens the dialog. Flag 2 makes it
        // forced, while 1, and also 404 in a fresh response, open it unforced.
        AdminService.getInstance().getLatestVersionV2(2).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(errorHandler -> {

                })
                .subscribe(new WcsSubscriber(mBaseActivity) {
                    @Override
                    public void success(JsonObject latestVersion) {
                        int version = JsonUtil.jsonElementToInteger(latestVersion.get("version"));
                        int upgradeFlag = JsonUtil.jsonElementToInteger(latestVersion.get("upgradeFlag"));
                        String downLoadUrl = JsonUtil.jsonElementToString(latestVersion.get("downLoadUrl"));
                        String upgradeDesc = JsonUtil.jsonElementToString(latestVersion.get("upgradeDesc"));
                        boolean forceUpdate = false;
                        if (upgradeFlag == VERSION_FORCE_UPDATE) {
                            forceUpdate = true;
                        }
                        if (upgradeFlag != VERSION_NO_NEED_UPDATE) {
                            UpdateDialog.show(mBaseActivity, upgradeDesc, downLoadUrl, forceUpdate);
                        }

                    }


                });
    }


    /**
     * 弹出模型上传操作提示
     */
    public void showActionSheetDialog() {
        // Each SheetItem's number is the value startKayleDownload switches on: 1 for update, 2 for
        // redownload. With isShow true both are offered; with false only redownload is.
        IosDialog ad = new IosDialog(mBaseActivity);
        ArrayList<SheetItem> sheetItems = new ArrayList<SheetItem>();

        sheetItems.clear();
        if (isShow) {
            sheetItems.add(new SheetItem(getResources().getString(R.string.setting_upload), 1));
            sheetItems.add(new SheetItem(getResources().getString(R.string.setting_redownload), 2));
        } else {
            sheetItems.add(new SheetItem(getResources().getString(R.string.setting_redownload), 2));
        }
        // The method reference passes the chosen item's number back into startKayleDownload.
        ad.setSheetItems(sheetItems, this::startKayleDownload);
        ad.show();
    }

    /**
     * Asks MundoService whether the fetched Kayle source is newer than local data. Both branches
     * keep the source in jsonObject for a later download; only the marker and isShow differ.
     */
    public void checkKayleIsNewVersionValid() {
        //检查kayle版本

        MundoService.getInstance().getKayleOfflineJson(WcsUtil.getKayleV2Url()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(
                        error -> {

                        }
                ).subscribe(new WcsSubscriber(getContext()) {
            @Override
            public void success(JsonObject source) {
                // The callback runs on the main thread because of observeOn, so the marker and
                // field writes need no extra thread switch.
                boolean checkKayleResult = MundoService.getInstance().checkKayleVersion(WcsUtil.getKayleV2Url(), source, mBaseActivity);
                if (checkKayleResult) {
                    txtVNewData.setVisibility(View.VISIBLE);
                    jsonObject = source;
                    isShow = true;
                } else {
                    txtVNewData.setVisibility(View.GONE);
                    jsonObject = source;
                    isShow = false;
                }
            }
        });
    }


    /**
     * 选择下载模型方式
     *
     * @param position 1 更新，2 重新下载
     */
    private void startKayleDownload(int position) {



        // Positions other than 1 and 2 do nothing.
        switch (position) {
            case 1://更新
                // Posting UpDate(false) also reaches this fragment's onEventMainThread, so isShow
                // is cleared and later sheets offer only redownload; other subscribers are
                // notified too.
                EventBus.getDefault().post(new UpDate(false));
                txtVNewData.setVisibility(View.GONE);
                pgsBar.setVisibility(View.VISIBLE);
                txtVersionProgress.setVisibility(View.VISIBLE);
                // The subject is the progress channel handed to MundoService. distinct drops any
                // string already seen, not just repeats in a row. observeOn moves updates to the
                // main thread, and subscribing before the download starts means no early value is
                // lost, since a PublishSubject does not replay.
                PublishSubject<String> updateProgress = PublishSubject.create();
                updateProgress.distinct().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnError(errorHandler -> {

                        }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String progress) {
                        pgsBar.setVisibility(View.VISIBLE);
                        txtVersionProgress.setVisibility(View.VISIBLE);
                        txtVersionProgress.setText(getResources().getString(R.string.setting_progress) + progress);
                        // Progress must have the form "pos/count". For example, "3/10" shows the
                        // progress label followed by 3/10, sets the max to 10 and the progress to
                        // 3.
                        int pos = Integer.parseInt(progress.split("/")[0]);
                        int count = Integer.parseInt(progress.split("/")[1]);
                        pgsBar.setMax(count);
                        pgsBar.setProgress(pos);
                        isShow = false;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                });


                // Receives the saved source JSON, the progress subject and a lambda that always
                // returns false. The disposable goes into disposables so onDestroy stops UI
                // callbacks.
                MundoService.getInstance().downloadKayle(WcsUtil.getKayleV2Url(), jsonObject,
                        updateProgress,
                        () -> false
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(errorHandler -> {

                        }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String s) {

                        // Any emission from the download stream is treated as the end: progress
                        // widgets are hidden and reset, and upload stays off the sheet.
                        pgsBar.setVisibility(View.INVISIBLE);
                        txtVersionProgress.setVisibility(View.INVISIBLE);
                        txtVersionProgress.setText("");
                        pgsBar.setMax(0);
                        isShow = false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reset the same widgets and show a toast through onDownloadFailed.
                        onDownloadFailed(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
                break;
            case 2://重新下载
                txtVNewData.setVisibility(View.GONE);
                EventBus.getDefault().post(new UpDate(false));
                pgsBar.setVisibility(View.VISIBLE);
                txtVersionProgress.setVisibility(View.VISIBLE);

                // Same progress pipeline as the update case, subscribed before redownloadKayleFile
                // starts for the same no-replay reason.
                PublishSubject<String> rebuildProgress = PublishSubject.create();
                rebuildProgress.distinct().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnError(errorHandler -> {

                        }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String progress) {
                        pgsBar.setVisibility(View.VISIBLE);
                        txtVersionProgress.setVisibility(View.VISIBLE);
                        txtVersionProgress.setText(getResources().getString(R.string.setting_progress) + progress);
                        // Same "pos/count" parsing as the update branch: "7/20" gives max 20 and
                        // progress 7.
                        int pos = Integer.parseInt(progress.split("/")[0]);
                        int count = Integer.parseInt(progress.split("/")[1]);
                        pgsBar.setMax(count);
                        pgsBar.setProgress(pos);
                        isShow = false;

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                });
                // Full redownload uses the same source JSON and the same always-false lambda; its
                // result and errors are handled just as in the update case.
                MundoService.getInstance().redownloadKayleFile(WcsUtil.getKayleV2Url(), jsonObject,rebuildProgress,()->false).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(errorHandler -> {

                        }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String s) {

                        pgsBar.setVisibility(View.INVISIBLE);
                        txtVersionProgress.setVisibility(View.INVISIBLE);
                        txtVersionProgress.setText("");
                        pgsBar.setMax(0);
                        isShow = false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        onDownloadFailed(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
                break;


        }
    }

    /**
     * Resets the progress UI for both download kinds. When the throwable has no localized message,
     * the toast falls back to toString so it is never blank.
     */
    private void onDownloadFailed(Throwable e) {
        pgsBar.setVisibility(View.INVISIBLE);
        txtVersionProgress.setVisibility(View.INVISIBLE);
        txtVersionProgress.setText("");
        pgsBar.setMax(0);
        String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        WcsToast.showToast(mBaseActivity, message, Toast.LENGTH_SHORT);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Cleaning runs on a pool thread so file deletion does not block the main thread;
        // clearExternalCache then posts the refresh back to the UI thread.
        ThreadPoolUtil.execute(() -> {
            clearExternalCache();
        });
    }

    /**
     * Measures the cache again after cleaning. If the directory is gone or missing, the label
     * reads "0KB". The finish toast is shown in both cases.
     */
    private void refreshCacheSize() {

        if (getActivity().getExternalCacheDir() != null && getActivity().getExternalCacheDir().exists()) {
            txtVCacheSize.setText(Formatter.formatFileSize(getActivity(), FileUtils.sizeOfDirectory(getActivity().getExternalCacheDir())));
            WcsToast.showToast(mBaseActivity, getResources().getString(R.string.setting_clear_cache_finish), Toast.LENGTH_SHORT);
        } else {
            txtVCacheSize.setText("0KB");
            WcsToast.showToast(mBaseActivity, getResources().getString(R.string.setting_clear_cache_finish), Toast.LENGTH_SHORT);
        }

    }

    private void clearExternalCache() {
        SystemService.getInstance().cleanExternalCache(activity);
        // Views can only be touched on the main thread, so the label refresh is posted with
        // runOnUiThread instead of being called from the pool thread.
        activity.runOnUiThread(() -> refreshCacheSize());
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every stored download and progress subscription but leaves the container
        // usable. Unregistering pairs with the register in onActivityCreated.
        disposables.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 跳转到应用详情设置页面
     */
    public static void getAppDetailSettingIntent(Context context) {
        // A static helper that opens the system details page for this app. FLAG_ACTIVITY_NEW_TASK
        // lets it start from a non-activity context.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two SDK branches cover every API level between them. Level 9 and up uses the
        // details-settings action with a package URI; level 8 and below names the settings
        // component explicitly and passes the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

}
