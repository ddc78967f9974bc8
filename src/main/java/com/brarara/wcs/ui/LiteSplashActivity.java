/*
 * Full-screen splash that waits for two service initialisations before leaving. SystemService runs
 * first on the io scheduler, and its result starts MundoService init. Either the result or an
 * error from that second step calls goToNextPage. goToNextPage opens the main screen for a
 * logged-in user and the login screen otherwise, then finishes the splash.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.util.Log;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.persistence.service.SystemService;
import com.brarara.wcs.persistence.service.UserService;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.valbetia.mundo.service.MundoService;

import roboguice.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@WcsActivityAnnotation(needDetectedNetwork = false)
public class LiteSplashActivity extends BaseWebViewActivity {

    @InjectView(R.id.ib_skip)
    ImageButton skipButton;
    @InjectView(R.id.web_ad)
    WebView adWebView;

    private int remainingSeconds = 1;
    private Handler uiHandler = new Handler();
    private Runnable pendingTask;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Startup chain: SystemService init, then MundoService init, then goToNextPage(). The
        // splash only moves on after SystemService emits a result and MundoService finishes or fails.
        SystemService.getInstance()
                .init()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(LiteSplashActivity::onInitError)
                .subscribe(this::initMundoService);
    }

    static void onInitError(Throwable e) {

    }

    final void initMundoService(String params) {
        // Because subscribe is given an error handler, a failed MundoService init still leaves the
        // splash; doOnError logs the failure before that handler runs.
        MundoService.getInstance()
                .init()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(LiteSplashActivity::logInitError)
                .subscribe(this::onInitResult, e -> goToNextPage());
    }

    private static void logInitError(Throwable e) {
        Log.e(LiteSplashActivity.class.getSimpleName(), "MundoService init failed", e);
    }

    private void onInitResult(String result) {
        goToNextPage();
    }


    /**
     * Back exits the whole app through app.exitApp(true) rather than only closing this screen.
     */
    @Override
    public void onBackPressed() {
        app.exitApp(true);
    }

    public void goToNextPage() {
        if (UserService.getInstance().isLogin()) {
            ActivityUtility.switchTo(this, LiteMainActivity.class);
        } else {
            ActivityUtility.switchTo(this, LoginActivity.class);
        }
        // finish removes the splash from the back stack, and the following call replaces the
        // default transition with the two right-to-left animations.
        finish();
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);
    }
}
