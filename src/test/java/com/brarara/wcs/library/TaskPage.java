package com.brarara.wcs.library;

import com.brarara.mundo.controller.ControllerManager;
import com.brarara.wcs.Wait;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.LanguageSettingActivity;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;

/** A web page of the app (a BaseWebViewActivity) whose script calls the native controllers. */
final class TaskPage {

    final BaseWebViewActivity activity;

    /** freeMb: the free space the phone's external storage reports. */
    TaskPage(int freeMb) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeMb * 256, freeMb * 256, freeMb * 256);
        activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
    }

    /** What the page's _mundoNative.exec(service, action, args) gets back (the queued callbacks). */
    String exec(String service, String action, String args) throws Exception {
        String ret = ControllerManager.getInstance().exec(service, action, args, "cb1", activity.webView);
        ShadowLooper.idleMainLooper();
        return ret;
    }

    /** What the page's next retrieveJsMessages() gets, once a callback is queued (20 s at most). */
    String poll() {
        String[] got = new String[1];
        Wait.until(() -> (got[0] = activity.webView.messageQueue.popAndEncode()) != null);
        return got[0];
    }
}
