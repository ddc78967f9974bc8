/*
 * Settings screen for the lite UI: it shows the external cache size and the app version, clears
 * the cache on a worker thread, and checks for and downloads a newer Kayle data package. On
 * creation it binds views, fills the size and version labels, and starts the version check, whose
 * result sets jsonObject and isShow. Tapping the data row opens an action sheet, after a
 * confirmation dialog when on a mobile connection. The chosen item starts a download that streams
 * "done/total" progress strings through a subject into the progress bar, and cache cleaning posts
 * the refreshed size back through runOnUiThread.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.ui.widget.UpdateProgress;
import com.brarara.wcs.util.ThreadPoolUtil;
import com.brarara.wcs.util.WcsUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class LiteSettingActivity extends BaseWebViewActivity implements View.OnClickListener {

    @BindView(R.id.txtV_setting_clear_cache)
    public TextView txtVClearCache;

    @BindView(R.id.txtV_cacheSize)
    public TextView txtVCacheSize;

    @BindView(R.id.layout_setting_check_data)
    public RelativeLayout layoutCheckData;

    @BindView(R.id.txtV_tip_version)
    public TextView txtVTipVersion;

    @BindView(R.id.txtV_newData)
    public TextView txtVNewData;

    @BindView(R.id.txtV_version_progress)
    public TextView txtVersionProgress;

    @BindView(R.id.pgsBar)
    public UpdateProgress pgsBar;

    /**
     * Only filled and read in onCreateHandledException, to show the version name.
     */
    private PackageInfo packageInfo = null;
    /**
     * Latest Kayle JSON from checkKayleIsNewVersionValid, kept whether or not a newer version was
     * found; it stays null until that check succeeds, and both download calls receive it.
     */
    private JsonObject jsonObject;
    /**
     * Chooses the action sheet items: true offers upload and redownload, false only redownload. It
     * starts true, so a tap before the check returns sees both; the check sets it, and any
     * progress update or finished download sets it to false.
     */
    private boolean isShow = true;

    /**
     * Runs the sheet choice: 1 calls downloadKayle, 2 calls redownloadKayleFile, and any other
     * value does nothing. Each case hides the new-data hint and shows the progress views, then
     * subscribes to a fresh PublishSubject before starting the download, because a PublishSubject
     * does not replay values sent before subscription.
     */
    private void onSheetItemSelected(int which) {
        switch (which) {
            case 1:
                txtVNewData.setVisibility(View.GONE);
                pgsBar.setVisibility(View.VISIBLE);
                txtVersionProgress.setVisibility(View.VISIBLE);
                PublishSubject<String> progressSubject = PublishSubject.create();
                // distinct drops a progress string equal to one already seen, so each distinct
                // step is drawn once; values are observed on the main thread because they touch
                // views.
                progressSubject.distinct().subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                        .doOnError(throwable -> {
                        }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        pgsBar.setVisibility(View.VISIBLE);
                        txtVersionProgress.setVisibility(View.VISIBLE);
                        txtVersionProgress.setText(getResources().getString(R.string.setting_progress) + s);
                        // Progress text is "done/total"; for example "3/10" gives max 10 and
                        // progress 3, and the label reads the setting_progress text followed by
                        // "3/10". parseInt throws if either side is not a plain integer.
                        int threadInt = Integer.parseInt(s.split("/")[0]);
                        int sizeInt = Integer.parseInt(s.split("/")[1]);
                        pgsBar.setMax(sizeInt);
                        pgsBar.setProgress(threadInt);
                        isShow = false;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // Each value this download emits resets and hides the progress views; an error
                // goes to onDownloadFailed, which also shows the message as a toast.
                MundoService.getInstance().downloadKayle(WcsUtil.getKayleV2Url(),
                        jsonObject, progressSubject, () -> false).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> {
                }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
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
            case 2:
                txtVNewData.setVisibility(View.GONE);
                pgsBar.setVisibility(View.VISIBLE);
                txtVersionProgress.setVisibility(View.VISIBLE);
                PublishSubject<String> downUpdateProgressSubject = PublishSubject.create();
                downUpdateProgressSubject.distinct().subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                        .doOnError(throwable -> {
                        }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        pgsBar.setVisibility(View.VISIBLE);
                        txtVersionProgress.setVisibility(View.VISIBLE);
                        txtVersionProgress.setText(getResources().getString(R.string.setting_progress) + s);
                        int threadInt = Integer.parseInt(s.split("/")[0]);
                        int sizeInt = Integer.parseInt(s.split("/")[1]);
                        pgsBar.setMax(sizeInt);
                        pgsBar.setProgress(threadInt);
                        isShow = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // Same flow as case 1 but through redownloadKayleFile, with its own progress
                // subject and identical result handling.
                MundoService.getInstance().redownloadKayleFile(WcsUtil.getKayleV2Url(),
                        jsonObject, downUpdateProgressSubject, () -> false).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> {
                }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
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
     * Resets the progress views the same way a finished download does, then shows the error as a
     * toast, falling back to toString when the throwable has no localized message so the toast
     * never gets null text.
     */
    private void onDownloadFailed(Throwable e) {
        pgsBar.setVisibility(View.INVISIBLE);
        txtVersionProgress.setVisibility(View.INVISIBLE);
        txtVersionProgress.setText("");
        pgsBar.setMax(0);
        String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shaped as a DialogInterface.OnClickListener so it can be passed as a method reference; both
     * arguments are ignored.
     */
    private void onSubmitConfirmed(DialogInterface dialog, int id) {
        showActionSheetDialog();
    }

    private void clearCache() {
        // Cleaning walks the file system, so it runs on the pool rather than the UI thread;
        // clearExternalCache refreshes the label afterwards.
        ThreadPoolUtil.execute(this::clearExternalCache);
    }

    /**
     * Must run on the main thread since it sets text and shows toasts. It shows "0KB" when the
     * cache dir is null or missing, otherwise the size left after cleaning; the finish toast
     * appears in both cases.
     */
    private void updateCacheSizeText() {
        if (getExternalCacheDir() == null || !getExternalCacheDir().exists()) {
            txtVCacheSize.setText("0KB");
            Toast.makeText(this,
                    getResources().getString(R.string.setting_clear_cache_finish),
                    Toast.LENGTH_SHORT).show();
        } else {
            long cacheSize = FileUtils.sizeOfDirectory(getExternalCacheDir());
            txtVCacheSize.setText(Formatter.formatFileSize(this, cacheSize));

            Toast.makeText(this,
                    getResources().getString(R.string.setting_clear_cache_finish),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void clearExternalCache() {
        SystemService.getInstance().cleanExternalCache(this);
        // Called only after cleanExternalCache returns, so the size read reflects the cleaned
        // directory.
        runOnUiThread(this::updateCacheSizeText);
    }

    /**
     * 检测 Kayle 更新
     */
    public void checkKayleIsNewVersionValid() {
        // Fetches the offline JSON on an io thread and handles it on the main thread, where
        // checkKayleVersion decides whether a newer package exists. A newer version shows the hint
        // and lets the sheet offer upload; otherwise only redownload is offered.
        MundoService.getInstance().getKayleOfflineJson(WcsUtil.getKayleV2Url())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnError(throwable -> {
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject data) {
                if (MundoService.getInstance().checkKayleVersion(WcsUtil
                        .getKayleV2Url(), data, LiteSettingActivity.this)) {
                    txtVNewData.setVisibility(View.VISIBLE);
                    jsonObject = data;
                    isShow = true;
                } else {
                    txtVNewData.setVisibility(View.GONE);
                    jsonObject = data;
                    isShow = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_setting_check_data) {
            // On a mobile connection the user confirms first through showSubmitConfirmDialog; on
            // any other connection the sheet opens at once.
            if (Connectivity.isConnectedMobile(this)) {
                showSubmitConfirmDialog();
            } else {
                showActionSheetDialog();
            }
        } else if (viewId == R.id.txtV_setting_clear_cache) {
            clearCache();
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lite_setting);
        ButterKnife.bind(this);

        // A null cache dir shows zero and an existing one shows its size; a non-null dir that does
        // not exist leaves the label with its layout text.
        if (getExternalCacheDir() == null) {
            txtVCacheSize.setText(Formatter.formatFileSize(this, 0));
        } else if (getExternalCacheDir().exists()) {
            long cacheSize = FileUtils.sizeOfDirectory(getExternalCacheDir());
            txtVCacheSize.setText(Formatter.formatFileSize(this, cacheSize));
        }

        // Looks up this app's own package; on NameNotFoundException the trace is only printed and
        // the version label keeps its layout text.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                txtVTipVersion.setText(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        checkKayleIsNewVersionValid();

        txtVClearCache.setOnClickListener(this);
        layoutCheckData.setOnClickListener(this);
        // Progress views start hidden and appear only once a download item is chosen.
        pgsBar.setVisibility(View.INVISIBLE);
        txtVersionProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Dialog
    public void showActionSheetDialog() {
        // Item ids 1 and 2 match the cases in onSheetItemSelected, so changing an id here needs
        // the same change there.
        IosDialog ios = new IosDialog(this);
        ArrayList<SheetItem> list = new ArrayList<>();
        list.clear();
        if (isShow) {
            list.add(new SheetItem(getResources().getString(R.string.setting_upload), 1));
            list.add(new SheetItem(getResources().getString(R.string.setting_redownload), 2));
        } else {
            list.add(new SheetItem(getResources().getString(R.string.setting_redownload), 2));
        }

        ios.setSheetItems(list, this::onSheetItemSelected);
        ios.show();
    }

    public void showSubmitConfirmDialog() {
        // Cancelable dialog whose positive button, labelled with the menu_cancle text, only
        // cancels, while the negative button, labelled ok, goes on to the action sheet.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.msg_apply_hint));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getResources().getString(R.string.menu_cancle), (dialog, which)
                -> dialog.cancel());
        alertDialog.setNegativeButton(getResources().getString(R.string.ok),
                this::onSubmitConfirmed);
        alertDialog.setMessage(getResources().getString(R.string.setting_check_kayle));
        alertDialog.show();
    }
}
