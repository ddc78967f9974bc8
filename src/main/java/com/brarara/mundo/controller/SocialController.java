/*
 * Bridges share requests from the web page to ShareSDK and reports the outcome back through the
 * inherited callbackContext. shareContent reads the request JSON, maps its integer platform code
 * with toSharePlatformType, builds a ShareSDK parameter object and hands it to ShareSDKUtil.share
 * together with a fresh ShareCallback. ShareSDK later delivers a Message whose arg1 holds the
 * outcome, and ShareCallback turns it into a {"state": n} object sent as success or error.
 * showNotification posts a status-bar notification and, through a delayed UIHandler message,
 * removes it again. onDestroy clears the callback and the statusBarTips flag.
 */
package com.brarara.mundo.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.R;
import com.brarara.share.onekeyshare.ShareSDKUtil;
import com.mob.tools.utils.UIHandler;

public class SocialController extends MundoController {

    public static final String TAG = "ShareController";

    /**
     * Callback of the latest shareContent call; it is replaced on every call and nulled in
     * onDestroy.
     */
    private ShareCallback shareCallback;
    /**
     * Copied from the request's statusBarTips flag on every shareContent call and reset to false
     * on destroy.
     */
    private boolean statusBarTips = false;

    /**
     * Outcome codes read from Message.arg1 in ShareCallback; the same number is echoed to the page
     * as "state".
     */
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAILURE = 2;
    private static final int STATE_CANCEL = 3;

    /**
     * Handler.Callback passed to ShareSDKUtil.share; the private constructor means only the
     * enclosing controller creates instances.
     */
    public class ShareCallback implements Handler.Callback {
        private ShareCallback() {}

        private String getPlatformDisplayName(Platform platform) {
            return ShareSDKUtil.getPlatformZhName(platform.getName());
        }

        private Platform getPlatform(Message msg) {
            return (Platform) (msg.obj);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // arg1 carries the outcome code, and obj carries the Platform the share went to.
            int state = msg.arg1;

            getPlatformDisplayName(getPlatform(msg));

            JsonObject result = new JsonObject();
            result.addProperty("state", state);

            // Cancel and failure both use the error channel and are told apart only by "state"; a
            // state other than 1, 2 or 3 sends nothing to the page.
            if (state == STATE_CANCEL) {
                callbackContext.error(result);
            } else if (state == STATE_SUCCESS) {
                callbackContext.success(result);
            } else if (state == STATE_FAILURE) {
                callbackContext.error(result);
            }
            // Returning false, per the Handler.Callback contract, leaves the message unmarked as
            // handled, so the Handler's own handleMessage still runs.
            return false;
        }
    }

    /**
     * Shows text as a notification under one fixed id; cancelTime is a delay in milliseconds after
     * which it is removed again. Any exception is printed and swallowed.
     */
    private void showNotification(long cancelTime, String text) {
        try {
            Context appContext = webView.getMundoActivity().getApplicationContext();

            NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final int id = 165191050;
            // Cancelling the same id first means a new tip replaces an earlier one, so at most one
            // is visible.
            nm.cancel(id);
            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.ic_notify, text, when);
            Intent intent = new Intent();
            PendingIntent pi = PendingIntent.getActivity(appContext, 0, intent, 0);

            // FLAG_AUTO_CANCEL lets the notification disappear when the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(id, notification);

            // A cancelTime of 0 or below schedules no removal, so the notification stays until
            // dismissed.
            if (cancelTime > 0) {
                // Cancel the notification again after the given delay
                Message msg = new Message();
                msg.what = 0x3;
                // The manager and id travel inside the message, so the delayed callback can cancel
                // it without captured state.
                msg.obj = nm;
                msg.arg1 = id;
                UIHandler.sendMessageDelayed(msg, cancelTime, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 0x3) {
                            NotificationManager nm = (NotificationManager) msg.obj;
                            if (nm != null) {
                                nm.cancel(msg.arg1);
                            }
                        }
                        return true;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showStatusTip(String text) {
        // A 2000 ms delay: the tip is posted and removed about two seconds later.
        showNotification(2000, text);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.statusBarTips = false;
        this.shareCallback = null;
    }

    /**
     * Expects args with a "content" object, an integer "type", a boolean "statusBarTips" and a
     * "tags" array. Each content field is converted on its own.
     */
    public void shareContent(JsonObject args) {

        JsonObject content = JsonUtil.jsonElementToJsonObject(args.get("content"));
        int type = JsonUtil.jsonElementToInteger(args.get("type"));
        this.statusBarTips = JsonUtil.jsonElementToBoolean(args.get("statusBarTips"));
        // Despite the variable name, this is read from "tags" and written back unchanged under
        // "tags".
        JsonArray imageUrls = JsonUtil.jsonElementToArray(args.get("tags"));

        // Content
        String text = JsonUtil.jsonElementToString(content.get("text"));
        String title = JsonUtil.jsonElementToString(content.get("title"));
        String titleUrl = JsonUtil.jsonElementToString(content.get("titleUrl"));
        String site = JsonUtil.jsonElementToString(content.get("site"));
        String siteUrl = JsonUtil.jsonElementToString(content.get("siteUrl"));
        String url = JsonUtil.jsonElementToString(content.get("url"));
        String image = JsonUtil.jsonElementToString(content.get("image"));
        String musicUrl = JsonUtil.jsonElementToString(content.get("musicUrl"));
        int mediaType = JsonUtil.jsonElementToInteger(content.get("mediaType"));
        double latitude = JsonUtil.jsonElementToDouble(content.get("latitude"));
        double longitude = JsonUtil.jsonElementToDouble(content.get("longitude"));

        JsonObject params = new JsonObject();


        // shareTypes holds exactly one entry: the mapped platform, or NO_SHARE_TYPE for an unknown
        // code.
        JsonArray types = new JsonArray();
        types.add(new JsonPrimitive(toSharePlatformType(type)));
        params.add("shareTypes", types);


        JsonArray mediaTypes = new JsonArray();
        mediaTypes.add(new JsonPrimitive(mediaType));
        params.add("mediaTypes", mediaTypes);

        params.add("forceTypes", new JsonArray());

        // subtitle is always empty, forceTypes is always an empty array, and the image value is
        // written under both "image" and "imageUrl".
        params.addProperty("minchannels", 1);
        params.addProperty("content", text);
        params.add("tags", imageUrls);
        params.addProperty("title", title);
        params.addProperty("subtitle", "");
        params.addProperty("image", image);
        params.addProperty("imageUrl", image);
        params.addProperty("url", url);
        params.addProperty("titleUrl", titleUrl);
        params.addProperty("site", site);
        params.addProperty("siteUrl", siteUrl);
        params.addProperty("musicUrl", musicUrl);
        params.addProperty("latitude", latitude);
        params.addProperty("longitude", longitude);


        // Share
        shareCallback = new ShareCallback();
        ShareSDKUtil.share(params, shareCallback, false, this.webView.getMundoActivity());
    }

    /**
     * Maps the page's platform codes 1 to 10 to ShareSDKUtil constants. For example, 1 gives
     * SHARE_TYPE_WECHAT and 6 gives SHARE_TYPE_TENCENT_WEIBO; any other code gives NO_SHARE_TYPE.
     */
    private int toSharePlatformType(int type) {
        int shareType;
        switch (type) {
            case 6:
                shareType = ShareSDKUtil.SHARE_TYPE_TENCENT_WEIBO;
                break;
            case 1:
                shareType = ShareSDKUtil.SHARE_TYPE_WECHAT;
                break;
            case 2:
                shareType = ShareSDKUtil.SHARE_TYPE_WECHAT_MOMENTS;
                break;
            case 4:
                shareType = ShareSDKUtil.SHARE_TYPE_QZONE;
                break;
            case 5:
                shareType = ShareSDKUtil.SHARE_TYPE_SINA_WEIBO;
                break;
            case 9:
                shareType = ShareSDKUtil.SHARE_TYPE_WHATSAPP;
                break;
            case 8:
                shareType = ShareSDKUtil.SHARE_TYPE_TWITTER;
                break;
            case 3:
                shareType = ShareSDKUtil.SHARE_TYPE_QQ;
                break;
            case 7:
                shareType = ShareSDKUtil.SHARE_TYPE_FACEBOOK;
                break;
            case 10:
                shareType = ShareSDKUtil.SHARE_TYPE_GOOGLE_PLUS;
                break;
            default:
                shareType = ShareSDKUtil.NO_SHARE_TYPE;
                break;
        }

        return shareType;
    }

}
