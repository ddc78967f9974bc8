// Stand-in for ShareSDK's entry point: hands out one platform stand-in per name.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

public class ShareSDK {
    private static Context appContext;
    private static Map<String, Platform> platforms;
    private static boolean removeCookieOnAuthorize;

    public static synchronized void initSDK(Context context) {
        if (platforms != null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        platforms = new LinkedHashMap<String, Platform>();
        // The list is always these eleven platforms in this order, whatever the app is set up for;
        // ShareSDK builds it from the platforms configured for the app.
        Platform[] all = {new SinaWeibo(appContext), new TencentWeibo(appContext), new QZone(appContext),
                new Wechat(appContext), new WechatMoments(appContext), new QQ(appContext),
                new Renren(appContext), new Facebook(appContext), new Twitter(appContext),
                new GooglePlus(appContext), new WhatsApp(appContext)};
        for (Platform p : all) {
            platforms.put(p.getName(), p);
        }
    }

    public static synchronized void stopSDK(Context context) {
        platforms = null;
    }

    /** Sets itself up with the running application when initSDK was not called first. */
    private static synchronized Map<String, Platform> requirePlatforms() {
        if (platforms == null) {
            try {
                initSDK((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException("Please call ShareSDK.initSDK(Context) before any action.", e);
            }
        }
        return platforms;
    }

    public static Platform getPlatform(String name) {
        return requirePlatforms().get(name);
    }

    public static Platform getPlatform(Context context, String name) {
        initSDK(context);
        return getPlatform(name);
    }

    public static Platform[] getPlatformList() {
        return requirePlatforms().values().toArray(new Platform[0]);
    }

    public static Platform[] getPlatformList(Context context) {
        initSDK(context);
        return getPlatformList();
    }

    public static void removeCookieOnAuthorize(boolean remove) {
        // Only stored: no sign-in page opens here, so the flag has no effect, whereas ShareSDK
        // uses it to clear web cookies before a sign-in.
        removeCookieOnAuthorize = remove;
    }

    /** The usage statistics event of the share panel: only logged here. */
    public static void logDemoEvent(int event, Platform platform) {
        Log.d("ShareSDK", "event " + event + (platform == null ? "" : " " + platform.getName()));
    }
}
