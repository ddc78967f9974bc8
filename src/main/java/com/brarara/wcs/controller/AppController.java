/*
 * Carries out UI and navigation commands sent from the web page to its hosting activity. Each
 * public method takes the page's JSON arguments and acts on the activity returned by
 * webView.getMundoActivity(). It may finish that activity, configure or hide its action bar, open
 * another WebActivity, launch a WeChat mini program, or hand a URL to the system with a VIEW
 * intent. Action bar changes funnel through setActionBarHidden, which checks the activity type and
 * current visibility before touching the UI.
 */
package com.brarara.wcs.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppController extends MundoController {

    private void hideActionBar() {
        setActionBarHidden(true);
    }

    private void showActionBar() {
        setActionBarHidden(false);
    }

    /**
     * Does nothing unless the host is a MundoActivity that has a support action bar. The change is
     * queued only when visibility actually differs, so hiding an already hidden bar posts no work.
     * Show and hide go through runOnUiThread so they run on the main thread whatever thread calls
     * this.
     */
    private void setActionBarHidden(boolean isHide) {
        final Activity activity = webView.getMundoActivity();
        if (!(activity instanceof MundoActivity)) {
            return;
        }
        MundoActivity mundoActivity = (MundoActivity) activity;
        final ActionBar actionBar = mundoActivity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (isHide && actionBar.isShowing()) {
            mundoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.hide();
                }
            });
        } else if (!isHide && !actionBar.isShowing()) {
            mundoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.show();
                }
            });
        }
    }

    /**
     * Finishing the host activity closes the page and returns to whatever screen lies beneath it.
     */
    public void back(JsonObject jo) {
        webView.getMundoActivity().finish();
    }

    /**
     * Only a BaseWebViewActivity can apply the navBar settings; with any other host activity the
     * call is ignored.
     */
    public void config(JsonObject jo) {
        if (webView.getMundoActivity() instanceof BaseWebViewActivity) {
            BaseWebViewActivity mundoActivity = (BaseWebViewActivity) webView.getMundoActivity();
            JsonObject navBarJo = JsonUtils.jsonElementToJsonObject(jo.get("navBar"));
            mundoActivity.configActionBar(navBarJo);
        }
    }

    /**
     * Opens a new WebActivity whose url parameter is the page's taskDetailUrl.
     */
    public void execExtra(JsonObject jo) {
        String url = JsonUtil.jsonElementToString(jo.get("taskDetailUrl"));
        Params params = new Params();
        params.put("url", url);
        ActivityUtility.switchTo(webView.getMundoActivity(), WebActivity.class, params);
    }

    public void openMiniProgram(final JsonObject jo) {
        String miniPath = JsonUtil.jsonElementToString(jo.get("path"));
        String appId = JsonUtil.jsonElementToString(jo.get("appId"));
        String miniId = JsonUtil.jsonElementToString(jo.get("miniId"));
        int miniType = JsonUtil.jsonElementToInteger(jo.get("miniProgramType"));
        String universalLink = JsonUtil.jsonElementToString(jo.get("universalLink"));

        // appId registers the WeChat API, while miniId names the mini program to open; nothing is
        // sent unless WeChat is installed.
        final IWXAPI iwxApi = WXAPIFactory.createWXAPI(webView.getMundoActivity(), appId);
        if (iwxApi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniId; // 填小程序原始id
            req.path = miniPath;
            // 1 and 2 are passed through, anything else opens the release version (0)
            if (miniType == 1) {
                req.miniprogramType = 1;
            } else if (miniType == 2) {
                req.miniprogramType = 2;
            } else {
                req.miniprogramType = 0;
            }
            iwxApi.sendReq(req);
        } else {
            Toast.makeText(webView.getMundoActivity(), activity.getResources().getString(R.string.check_weichat), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The URL is given to whatever app handles a VIEW intent for it, for example a browser for an
     * http link.
     */
    public void openUrl(JsonObject jo) {
        String url = JsonUtil.jsonElementToString(jo.get("url"));

        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(url));
        webView.getMundoActivity().startActivity(intent);
    }

    /**
     * Reads navBar.hidden from the arguments; true hides the action bar and false shows it, both
     * through setActionBarHidden.
     */
    public void style(JsonObject jo) {
        boolean hidden = JsonUtil.jsonElementToBoolean(JsonUtil.jsonElementToJsonObject(jo.get("navBar")).get("hidden"));
        setActionBarHidden(hidden);
    }

    public void exit(JsonObject jo) {
    }

}
