/*
 * Manages splash-screen ads and third-party ad settings, keeping all state in SpUtils.
 * getScreenAd2_2 syncs the stored splash-ad record (AD_JSON_KEY) with the server and downloads its
 * files into the external cache "ad" folder. saveAdStatus stores the time the app went to the
 * background, and needShowAd compares that time plus the ad's interval against the clock.
 * getThirdPardAd replaces the third-party config (AD_CONFIG_JSON_KEY). isNeedShow and isShowVedio
 * read that config, and saveThirdPardAdLog patches one displayStatus entry in it.
 */
package com.brarara.service.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.zeroturnaround.zip.ZipUtil;

public class AdService extends BaseService {
    /**
     * Holds the time in milliseconds at which the app was seen in the background. saveAdStatus
     * writes it, needShowAd reads and clears it, and delAdRecode clears it.
     */
    private final String enterBgTimeKey = "enter_bg_time";


    public static synchronized AdService getInstance() {
        return AdServiceHolder.INSTANCE;
    }

    private File getAdCacheDir() {
        // The folder is created if missing, and the result of mkdirs is not checked.
        File file = new File(FileService.getInstance().getExternalCacheDir(), "ad");
        if (!file.exists()) file.mkdirs();
        return file;
    }


    /**
     * 删除进入后台时间记录
     *
     */
    public boolean delAdRecode() {
        SpUtils.removeKey(enterBgTimeKey);
        return true;
    }

    /**
     * 是否有广告
     *
     * @return
     */
    public boolean exitsAd() {
        // This only checks that a record is stored; unlike getAdInfo, it does not look for the
        // file on disk.
        String result = SpUtils.decodeString(WcsConstants.AD_JSON_KEY, "");
        if (StringUtils.isNotEmpty(result)) {
            return true;
        }
        return false;
    }

    public JsonObject getAdInfo() {
        String result = SpUtils.decodeString(WcsConstants.AD_JSON_KEY, "");
        JsonObject json;
        if (StringUtils.isNotEmpty(result)) {
            json = new JsonParser().parse(result).getAsJsonObject();
            String filePath = JsonUtil.jsonElementToString(json.get("filePath"));
            File file = new File(filePath);
            // A record whose filePath no longer exists is removed from storage, so exitsAd also
            // turns false afterwards.
            if (file.exists()) {
                return json;
            }
            SpUtils.removeKey(WcsConstants.AD_JSON_KEY);
            return null;
        }
        return null;
    }


    public void getScreenAd2_2() {
        String result = SpUtils.decodeString(WcsConstants.AD_JSON_KEY, "");
        // Sends -1 when no record is stored or the stored record has no id.
        int id = -1;
        if (StringUtils.isNotEmpty(result)) {
            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
            id = JsonUtil.jsonElementToInteger(json.get("id"), -1);
        }

        String url = "2.2/admin/getScreenAd";
        Map<String, Object> params = new HashMap<>();
        params.put("screenType", 0);
        params.put("id", id);
        params.put("deviceType", 2);
        // Both scheduling calls use the io scheduler, so the callbacks below run off the main
        // thread, which the blocking execute call further down depends on.
        requestWithParams(url, params)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void success(JsonObject response) {

                        JsonArray jsonArray = JsonUtil.jsonElementToArray(response.get("screenAd"));
                        int isActive = JsonUtils.jsonElementToInteger(response.get("isActive"));
                        // An empty list only clears the local ad when isActive is 0. It deletes
                        // the whole folder holding the ad file, then the record. The record stays
                        // if the file is already gone or the deletion throws.
                        if (jsonArray.size() == 0) {
                            String result = SpUtils.decodeString(WcsConstants.AD_JSON_KEY, "");
                            JsonObject json;
                            if (StringUtils.isNotEmpty(result) && isActive == 0) {
                                json = new JsonParser().parse(result).getAsJsonObject();

                                File adFile = new File(JsonUtil.jsonElementToString(json.get("filePath")));
                                if (adFile.exists()) {
                                    try {
                                        FileUtils.deleteDirectory(adFile.getParentFile());

                                        SpUtils.removeKey(WcsConstants.AD_JSON_KEY);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return;
                        }
                        // Downloads happen only when not on a mobile connection, and only the
                        // first ad in the list is used.
                        boolean mobile = Connectivity.isConnectedMobile(context);
                        if (!mobile) {
                            JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(jsonArray.get(0));
                            String url = JsonUtils.jsonElementToString(jsonObject.get("imageLink"));
                            if (isActive == 1) {
                                okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
                                try {
                                    // The folder is named after the URL's base name. A URL ending
                                    // in /splash.zip gives folder "splash" and file "splash.zip".
                                    File cacheDir = new File(getAdCacheDir(), FilenameUtils.getBaseName(url));
                                    if (!cacheDir.exists()) {
                                        cacheDir.mkdirs();
                                    }
                                    OkHttpClient client = new OkHttpClient();
                                    Response resp = client.newCall(request).execute();
                                    if (resp.isSuccessful()) {
                                        File adFile = new File(cacheDir, FilenameUtils.getName(url));
                                        IOUtils.copy(resp.body().byteStream(), new FileOutputStream(adFile));
                                        // Only a zip download is recorded. It is unpacked beside
                                        // itself, its filePath is set to index.html in that
                                        // folder, the whole ad object is stored, and the zip is
                                        // then deleted. Any other file is saved but not recorded.
                                        if (adFile.getAbsolutePath().endsWith(".zip")) {
                                            ZipUtil.unpack(adFile, adFile.getParentFile());
                                            jsonObject.addProperty("filePath", adFile.getParentFile() + File.separator + "index.html");
                                            SpUtils.encode(WcsConstants.AD_JSON_KEY, jsonObject.toString());
                                            adFile.delete();
                                        }
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // For an inactive ad, the same path derivation finds the
                                // downloaded file. Only that file is deleted before the record is
                                // removed.
                                File cacheDir = new File(getAdCacheDir(), FilenameUtils.getBaseName(url));
                                File adFile = new File(cacheDir, FilenameUtils.getName(url));
                                if (adFile.exists()) {
                                    adFile.delete();
                                }
                                SpUtils.removeKey(WcsConstants.AD_JSON_KEY);
                            }
                        }


                    }
                });
    }

    /**
     * 判断当前app是否in background
     *
     * @return
     */
    public boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If this app's package owns the top activity of the first running task, the app counts as
        // in the foreground. An empty task list also returns false.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && topActivity.getPackageName().equals(context.getPackageName())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否需要广告
     *
     * @return
     */
    public boolean isNeedShow(int positionCode) {
        String adConfigJson = SpUtils.decodeString(WcsConstants.AD_CONFIG_JSON_KEY);
        Log.d("gdt_ad_mob adJson", adConfigJson);
        JsonObject json;
        if (StringUtils.isNotEmpty(adConfigJson)) {
            json = new JsonParser().parse(adConfigJson).getAsJsonObject();
            // The first entry whose locationType equals positionCode decides the result, and later
            // entries are never checked. An enableFlag of 1 gives true, and a missing config gives
            // false.
            JsonArray adConfigs = JsonUtil.jsonElementToArray(json.get("adConfig"));
            if (adConfigs.size() > 0) {
                for (int i = 0; i < adConfigs.size(); i++) {
                    JsonObject element = JsonUtil.jsonElementToJsonObject(adConfigs.get(i));
                    if (adConfigs.get(i) != null && element.get("locationType").getAsInt() == positionCode) {
                        if (element.get("enableFlag").getAsInt() == 1) {
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        Log.d("gdt_ad_mob adJson false", adConfigJson);
        return false;
    }

    /**
     * 判断激励视频能不能显示
     *
     * @param positionCode
     * @return
     */
    public boolean isShowVedio(int positionCode) {
        String adConfigJson = SpUtils.decodeString(WcsConstants.AD_CONFIG_JSON_KEY);
        if (StringUtils.isNotEmpty(adConfigJson)) {
            JsonObject json = new JsonParser().parse(adConfigJson).getAsJsonObject();
            // displayStatus is keyed by the position code as a string, so positionCode 3 looks up
            // "3". Only a value of 1 allows the video.
            JsonObject statusJson = JsonUtil.jsonElementToJsonObject(json.get("displayStatus"));

            if (json.get("displayStatus") != null && statusJson.get(positionCode + "") != null) {
                if (statusJson.get(positionCode + "").getAsInt() == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 展示广告
     *
     * @return
     */
    public boolean needShowAd() {
        Long enterBgTime = SpUtils.decodeLong(enterBgTimeKey, -1L);

        // -1 means no background time was recorded, so no ad is due.
        if (enterBgTime == -1)
            return false;

        if (exitsAd() && getAdInfo() != null) {
            // The interval is in minutes. With interval 5 and a background time of T, the ad is
            // due once the clock passes T + 300000 ms.
            long interval = JsonUtils.jsonElementToLong(getAdInfo().get("interval"), 0);
            long adTime = SpUtils.decodeLong(enterBgTimeKey, -1L) + interval * 60 * 1000;
            Date showTime = new Date(adTime);
            Date nowTime = new Date();
            if (nowTime.after(showTime)) {//展示间隔时间到了
                // Clearing the timestamp here limits the ad to one showing per stay in the
                // background.
                SpUtils.removeKey(enterBgTimeKey);
                return true;
            }
        }
        return false;
    }

    /**
     * 保存活跃时间
     */
    public void saveAdStatus(Context context) {
        //如果当前是在后台
        if (isApplicationBroughtToBackground(context)) {
            // A time is saved only while in the background and only if an ad record exists, so
            // needShowAd stays false otherwise.
            if (exitsAd()) {
                SpUtils.encode(enterBgTimeKey, System.currentTimeMillis());
            }
        }
    }


    /**
     * 获取三方广告控制信息控制
     */
    public void getThirdPardAd(Context context) {
        //设备id
        String deviceId = "";
        try {
            // Appending to "" turns a null id into the text "null". If the call throws, the id
            // stays empty.
            deviceId = deviceId + UserService.getInstance().getJPushDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "2/ad/checkAdDisplayEnabled";

        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);

        // On success, the stored config is replaced wholesale by the response, on the main thread.
        requestCached(url, params, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject response) {
                        SpUtils.removeKey(WcsConstants.AD_CONFIG_JSON_KEY);
                        SpUtils.encode(WcsConstants.AD_CONFIG_JSON_KEY, response.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    /**
     * 保存三方广告展示log
     *
     * @param type
     * @param adType
     */
    public void saveThirdPardAdLog(Context context, final int type, long adType) {
        //设备id
        String deviceId = "";
        try {
            deviceId = deviceId + UserService.getInstance().getJPushDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "2/ad/saveAdLog";

        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("type", type);
        params.put("adType", adType);

        requestEncoded(url, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject response) {
                        String result = SpUtils.decodeString(WcsConstants.AD_CONFIG_JSON_KEY);

                        // Only an existing displayStatus entry for this type is overwritten with
                        // videoFlag. isShowVedio(type) then reads the new value, and a type with
                        // no entry is not added.
                        if (StringUtils.isNotEmpty(result) && response.get("videoFlag") != null) {
                            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                            JsonObject typeJson = JsonUtil.jsonElementToJsonObject(json.get("displayStatus"));
                            if (json.get("displayStatus") != null && typeJson.get(type + "") != null) {
                                typeJson.remove(type + "");
                                typeJson.addProperty(type + "", response.get("videoFlag").getAsInt());
                                json.remove("displayStatus");
                                json.add("displayStatus", typeJson);
                                SpUtils.removeKey(WcsConstants.AD_CONFIG_JSON_KEY);
                                SpUtils.encode(WcsConstants.AD_CONFIG_JSON_KEY, json.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    /**
     * This constructor is public, so instances other than the holder's can be made. They share
     * state only through SpUtils.
     */
    public AdService() {
    }

    public static final class AdServiceHolder {
        public static final AdService INSTANCE = new AdService();

        private AdServiceHolder() {
        }

    }
}
