/*
 * Checks whether a newer offline package exists for a named kayle. If one does, it asks the user
 * to confirm, then downloads it behind a horizontal progress dialog and reports back through
 * DownLoadKayleCallBack. checkKayleIsNewVersionValid fetches the offline JSON and passes it to
 * MundoService.checkKayleVersion. It then either calls onSuccess straight away or shows
 * ConfirmDownloadKayleDialog, whose positive button leads to showDownloadKayleDialog. All state is
 * static and shared across calls: one ProgressDialog, the current percent and the last percent
 * pushed to the bar. The context passed in is cast to Activity for UI-thread work, so it must be
 * an Activity.
 */
package com.brarara.wcs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class CheckKayleUtils {
    /**
     * Last computed download percent, 0 to 100 while done is at most total; the cancel button
     * reads it to refuse cancelling at 90 or above.
     */
    private static int progressPercent;
    /**
     * Percent last pushed to the bar; reset to 0 at each download start so the throttle in the
     * progress observer starts fresh.
     */
    private static int lastReportedProgress;
    /**
     * One dialog shared by every download; null means the next download builds a new one.
     */
    private static ProgressDialog progressDialog;

    public static void updateProgress(final ProgressDialog progressDialog, final int done, final int total) {
        setProgressText(progressDialog, done, total);
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public static ProgressDialog setProgressDialog(ProgressDialog progressDialog) {
        CheckKayleUtils.progressDialog = progressDialog;
        return CheckKayleUtils.progressDialog;
    }


    /**
     * Runs the fetch on an IO thread and delivers the JSON to success on the main thread.
     */
    public static void checkKayleIsNewVersionValid(final String kayleName, final Context context, final DownLoadKayleCallBack callBack) {

        // Check if new version
        MundoService.getInstance().getKayleOfflineJson(kayleName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })

                .subscribe(new WcsSubscriber(ApplicationContextManager.getApplicationContextInstance()) {
                    @Override
                    public void success(JsonObject json) {
                        if (MundoService.getInstance().checkKayleVersion(kayleName, json, context)) {
                            // Clearing the shared dialog makes showDownloadKayleDialog create a
                            // fresh ProgressDialog for this context instead of reusing one built
                            // for an earlier context.
                            setProgressDialog(null);
                            new ConfirmDownloadKayleDialog(kayleName, context, json, callBack).show();
                        } else {
                            // No newer version, so the caller proceeds without any dialog.
                            callBack.onSuccess();
                        }
                    }
                });
    }


    public static int getProgressPercent() {
        return progressPercent;
    }

    public static int setProgressPercent(int progressPercent) {
        CheckKayleUtils.progressPercent = progressPercent;
        return CheckKayleUtils.progressPercent;
    }

    public static int getLastReportedProgress() {
        return lastReportedProgress;
    }

    public static int setLastReportedProgress(int lastReportedProgress) {
        CheckKayleUtils.lastReportedProgress = lastReportedProgress;
        return CheckKayleUtils.lastReportedProgress;
    }

    private static void setProgressText(final ProgressDialog progressDialog, final int done, final int total) {
        // %1d and %2d are minimum widths, not argument positions: done 3 of 10 renders "3 /10 ",
        // done 3 of 5 renders "3 / 5 ".
        progressDialog.setProgressNumberFormat(String.format("%1d /%2d ", done, total));
    }


    /**
     * Starts the download and wires its progress into the shared dialog. The dialog is configured
     * here but not shown; the progress observer first shows it when the first update arrives.
     */
    public static void showDownloadKayleDialog(final String kayleName, final Context context, final JsonObject jsonObject, final DownLoadKayleCallBack callBack) {
        setLastReportedProgress(0);
        // A one-element array lets the cancel button lambda set the flag that the
        // DownloadCancelable reads back, since a plain local cannot be reassigned from a lambda.
        final boolean[] isCancle = new boolean[]{false};
        MundoService.DownloadCancelable downloadCancelable = new MundoService.DownloadCancelable() {
            @Override
            public boolean cancel() {
                return isCancle[0];
            }
        };
        // downloadKayle emits progress into this subject as "done/total" strings; distinct() drops
        // any string already seen, so a repeated value never updates the UI twice.
        PublishSubject<String> progressSubject = PublishSubject.create();
        progressSubject
                .distinct()
                .subscribe(new Observer<String>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Expects exactly "done/total", for example "45/200"; any other shape
                        // throws here inside onNext.
                        int done = Integer.parseInt(s.split("/")[0]);
                        int total = Integer.parseInt(s.split("/")[1]);
                        // play with UI using [done] and [total]
                        ProgressDialog dialog = getProgressDialog();
                        if (dialog != null) {
                            CheckKayleUtils.updateProgress(dialog, done, total);
                            // The show is posted to the UI thread and re-reads the shared dialog,
                            // because cancel may set it to null before the posted runnable runs.
                            if (!dialog.isShowing()) {
                                ((Activity) context).runOnUiThread(() -> {
                                    if (getProgressDialog() != null) {
                                        getProgressDialog().show();
                                    }
                                });
                            }
                        }

                        callBack.onProgress(done, total);
                        // Float division keeps the fraction: 45 of 200 gives 22.5, cast to 22.
                        setProgressPercent((int) ((done / (float) total) * 100));


                        // Throttles bar updates to steps of at least two points: with last at 20,
                        // a percent of 21 is skipped, while 22 is pushed and recorded.
                        if (getProgressPercent() > getLastReportedProgress() + 1) {
                            if (getProgressDialog() != null) {
                                setLastReportedProgress(getProgressPercent());
                                ((Activity) context).runOnUiThread(() -> {
                                    if ((getProgressDialog() != null) && getProgressDialog().isShowing()) {
                                        getProgressDialog().setProgress(getProgressPercent());
                                    }
                                });
                            }
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }

                });
        // Reuses the dialog left by a previous call unless checkKayleIsNewVersionValid or the
        // cancel button cleared it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(context.getResources().getString(R.string.msg_updating));
        // Neither back nor an outside touch closes it, so the neutral button is the only way to
        // stop from the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);

        progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.msg_update_cancel), (dialog, which) -> {
            // At 90% or more the click is ignored: no failure callback, and the cancel flag stays
            // false.
            if (progressPercent >= 90) {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Dropping the shared reference makes later progress updates skip the dialog and
                // lets the next download build a new one.
                progressDialog = null;
            }
            callBack.onFailed();
            progressPercent = 0;
            // downloadCancelable.cancel() returns true from now on.
            isCancle[0] = true;
        });
        // The download runs on an IO thread; its first emitted item is treated as completion.
        MundoService.getInstance().downloadKayle(kayleName, jsonObject, progressSubject, downloadCancelable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {

                })
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // dismiss keeps the shared reference, so a later download reuses this
                        // dialog.
                        if (getProgressDialog() != null) {
                            getProgressDialog().dismiss();
                        }
                        callBack.onSuccess();
                        // After success, broadcasts UpDate(false) on the default EventBus.
                        EventBus.getDefault().post(new UpDate(false));
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            ((Activity) context).runOnUiThread(() -> {
                                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                                callBack.onFailed();
                                if (getProgressDialog() != null) {
                                    getProgressDialog().dismiss();
                                }
                            });
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Builder for the confirmation prompt that checkKayleIsNewVersionValid creates and shows; it
     * keeps the name, context and version JSON for the download it may start.
     */
    public static class ConfirmDownloadKayleDialog extends AlertDialog.Builder {

        private Context context;
        private JsonObject kayleObject;
        private String kayleName;

        public ConfirmDownloadKayleDialog(String kayleName, Context context, JsonObject jsonObject, DownLoadKayleCallBack callBack) {
            super(context);
            this.context = context;
            this.kayleObject = jsonObject;
            this.kayleName = kayleName;
            setupButtons(callBack);
        }

        private void setupButtons(final DownLoadKayleCallBack callBack) {
            // The prompt cannot be cancelled, so one of the two buttons always decides: positive
            // starts the download, negative reports onFailed.
            this.setCancelable(false);
            this.setMessage(context.getResources().getString(R.string.msg_hint_update));
            this.setPositiveButton(context.getResources().getString(R.string.msg_update), (dialog, which) -> {
                startDownload(callBack, dialog, which);

            }).setNegativeButton(context.getResources().getString(R.string.menu_cancle), (dialogInterface, i) -> {
                dialogInterface.cancel();
                // Declining counts as a failure to the caller.
                callBack.onFailed();
            });
        }

        private void startDownload(DownLoadKayleCallBack callBack, DialogInterface dialog, int which) {
            // Closes the prompt before the download dialog is set up.
            dialog.cancel();

            CheckKayleUtils.showDownloadKayleDialog(kayleName, context, kayleObject, callBack);
        }

    }


    public interface DownLoadKayleCallBack {
        void onFailed();

        void onSuccess();

        void onProgress(int done, int total);
    }
}
