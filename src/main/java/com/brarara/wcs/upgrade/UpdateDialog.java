/*
 * Shows an update prompt. Accepting binds DownloadWcsApkService through the application context,
 * passing downloadUrl in the intent. Once connected, it registers a result callback and starts the
 * download through the service's binder. The binding is dropped on the first "finish" or "cancel"
 * result the service reports.
 */
package com.brarara.wcs.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brarara.wcs.R;
import com.brarara.wcs.service.DownloadWcsApkService;
import com.brarara.wcs.service.ICallbackResult;

/**
 * Asks whether to update; on yes the apk at downloadUrl is fetched by DownloadWcsApkService. A
 * forced update can't be declined: the dialog can't be cancelled and "cancel" closes the activity.
 */
public class UpdateDialog {

    public static void show(final Activity activity, String desc, final String downloadUrl, final boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.msg_hint_update));
        builder.setMessage(desc);
        // With forceUpdate, back presses and outside taps don't dismiss the dialog, so only the
        // two buttons close it.
        builder.setCancelable(!forceUpdate);
        // The dialog closes before the download starts, and the activity stays open.
        builder.setPositiveButton(activity.getString(R.string.msg_update), (dialog, which) -> {
            dialog.dismiss();
            startDownload(activity, downloadUrl);
        });
        builder.setNegativeButton(activity.getString(R.string.msg_update_cancel), (dialog, which) -> {
            dialog.dismiss();
            if (forceUpdate) {
                // Declining a forced update ends the calling activity.
                activity.finish();
            }
        });
        builder.show();
    }

    private static void startDownload(Activity activity, String downloadUrl) {
        // The connection and callback use only the application context, so the binding is not tied
        // to the activity that showed the dialog.
        final Context appContext = activity.getApplicationContext();
        Intent intent = new Intent(appContext, DownloadWcsApkService.class);
        intent.putExtra("downloadUrl", downloadUrl);
        appContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // this is the ServiceConnection, kept so the callback can unbind it later.
                final ServiceConnection connection = this;
                // The bound service must return its DownloadBinder here; any other binder makes
                // this cast throw ClassCastException.
                DownloadWcsApkService.DownloadBinder binder = (DownloadWcsApkService.DownloadBinder) service;
                binder.addCallback(new ICallbackResult() {
                    // Prevents a second unbindService on a connection that is no longer bound,
                    // which would throw IllegalArgumentException.
                    private boolean unbound;

                    @Override
                    public void OnBackResult(Object result) {
                        // Unbinds once, on the first "finish" or "cancel".
                        if (!unbound && ("finish".equals(result) || "cancel".equals(result))) {
                            unbound = true;
                            appContext.unbindService(connection);
                        }
                    }
                });
                binder.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
