// Stand-in for ShareSDK's Platform: a share completes when the platform's own app is installed on
// the phone and reports an error when it isn't; no sign-in service is reachable here, so the other
// actions report an error. The sign-in store and the client check are real.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    protected final Context context;
    private final String name;
    private final String clientPackage;
    private PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String clientPackage) {
        this.context = context;
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        if (db == null) {
            db = new PlatformDb(context, name);
        }
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** True when the platform's own app is installed on this device. */
    public boolean isClientValid() {
        if (clientPackage == null || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Here this is the same installed-app check as isClientValid; in ShareSDK, isValid tells
     * whether the platform holds a sign-in, as isAuthValid does.
     */
    public boolean isValid() {
        return isClientValid();
    }

    public boolean isAuthValid() {
        return getDb().isValid();
    }

    public void removeAccount() {
        getDb().removeAccount();
    }

    /**
     * The removeCookie flag is ignored here; in ShareSDK, passing true also clears the sign-in
     * page's web cookies.
     */
    public void removeAccount(boolean removeCookie) {
        removeAccount();
    }

    public void showUser(String account) {
        report(ACTION_USER_INFOR, false);
    }

    public void followFriend(String account) {
        report(ACTION_FOLLOWING_USER, false);
    }

    public void share(ShareParams params) {
        if (isClientValid()) {
            report(ACTION_SHARE, true);
        } else {
            report(ACTION_SHARE, false);
        }
    }

    private void report(final int action, final boolean complete) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        // Results are posted to the main looper, while ShareSDK calls these listeners on a worker
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    l.onComplete(Platform.this, action, new HashMap<String, Object>());
                } else {
                    l.onError(Platform.this, action,
                            new IllegalStateException(name + " service is not available on this device"));
                }
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams() {
            params = new HashMap<String, Object>();
        }

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<String, Object>(params);
        }

        public void set(String key, Object value) {
            params.put(key, value);
        }

        @SuppressWarnings("unchecked")
        public <T> T get(String key, Class<T> type) {
            Object value = params.get(key);
            return type.isInstance(value) ? (T) value : null;
        }

        public HashMap<String, Object> toMap() {
            return params;
        }

        public void setTitle(String title) { set("title", title); }
        public String getTitle() { return get("title", String.class); }
        public void setTitleUrl(String titleUrl) { set("titleUrl", titleUrl); }
        public String getTitleUrl() { return get("titleUrl", String.class); }
        public void setText(String text) { set("text", text); }
        public String getText() { return get("text", String.class); }
        public void setUrl(String url) { set("url", url); }
        public String getUrl() { return get("url", String.class); }
        public void setImageUrl(String imageUrl) { set("imageUrl", imageUrl); }
        public String getImageUrl() { return get("imageUrl", String.class); }
        public void setImagePath(String imagePath) { set("imagePath", imagePath); }
        public String getImagePath() { return get("imagePath", String.class); }
        public void setFilePath(String filePath) { set("filePath", filePath); }
        public String getFilePath() { return get("filePath", String.class); }
        public void setComment(String comment) { set("comment", comment); }
        public String getComment() { return get("comment", String.class); }
        public void setSite(String site) { set("site", site); }
        public String getSite() { return get("site", String.class); }
        public void setSiteUrl(String siteUrl) { set("siteUrl", siteUrl); }
        public String getSiteUrl() { return get("siteUrl", String.class); }
        public void setExtInfo(String extInfo) { set("extInfo", extInfo); }
        public String getExtInfo() { return get("extInfo", String.class); }
        public void setAddress(String address) { set("address", address); }
        public String getAddress() { return get("address", String.class); }
        public void setVenueName(String venueName) { set("venueName", venueName); }
        public String getVenueName() { return get("venueName", String.class); }
        public void setVenueDescription(String venueDescription) { set("venueDescription", venueDescription); }
        public String getVenueDescription() { return get("venueDescription", String.class); }
        public void setShareTencentWeibo(boolean share) { set("isShareTencentWeibo", share); }
        public void setMusicUrl(String musicUrl) { set("musicUrl", musicUrl); }
        public void setTags(String[] tags) { set("tags", tags); }

        public void setLatitude(float latitude) { set("latitude", latitude); }
        public float getLatitude() {
            Float value = get("latitude", Float.class);
            return value == null ? 0 : value;
        }
        public void setLongitude(float longitude) { set("longitude", longitude); }
        public float getLongitude() {
            Float value = get("longitude", Float.class);
            return value == null ? 0 : value;
        }
        public void setShareType(int shareType) { set("shareType", shareType); }
        public int getShareType() {
            Integer value = get("shareType", Integer.class);
            return value == null ? 0 : value;
        }
    }
}
