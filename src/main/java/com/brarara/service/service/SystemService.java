/*
 * Prepares local data at app start and wires up the app's long-running background jobs.
 * applicationInit copies bundled asset JSON for reward units and status descriptions into
 * files/wcs, sets the language on first run, and requests one GPS fix that reports the selected
 * and GPS city ids. It also starts admin refreshes, deletes the HTTP log and cleans task info.
 * mainActivityInit cleans old data, stores server customer attributes in SpUtils, turns saved
 * barcode scans into offline answers, and subscribes to Wi-Fi connections to submit delayed work,
 * plus a memory check every 10 seconds. SpUtils keys are the state these steps share.
 */
package com.brarara.service.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.LanguageSetting;
import com.gcssloop.encrypt.symmetric.AESUtil;
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.BarcodeInfo;
import com.brarara.service.entity.City;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.sqlite.BarcodeTable;
import com.brarara.service.task.event.UserEvent;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.EncodingUtils;

public class  SystemService extends BaseService {

    /**
     * Preference key marking that first-run language setup has been done. It is also the prefix of
     * the versioned key built by initFlagKey(), and it is the value written under both keys.
     */
    private static final String initFlagKey = "wcs_init";

    /**
     * SystemServiceHolder creates the single instance when that holder class is first loaded,
     * which happens on the first call here.
     */
    @NonNull
    public static synchronized SystemService getInstance() {
        return SystemServiceHolder.instance;
    }


    /**
     * Set once in the constructor and used only by initCitiesOnce; the other methods call
     * LocationService.getInstance() directly.
     */
    @NonNull
    private LocationService locationService;


    /**
     * If the package lookup fails, getPackageInfo returns null and this line throws
     * NullPointerException.
     */
    private static String getVersionName(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionName;
    }

    /**
     * Like getVersionName, this depends on getPackageInfo succeeding. Together they form the
     * suffix of initFlagKey().
     */
    private static int getVersionCode(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionCode;
    }

    /**
     * Looks up this app's own package. Any exception is printed and turned into null.
     */
    @Nullable
    private static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();

            return packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Runs once, when SystemServiceHolder builds the instance.
     */
    public SystemService() {
        locationService = LocationService.getInstance();
    }


    /**
     * getDecryptStr passes the same key literal, so text encrypted here can be read back through
     * getDecryptStr.
     */
    public String getEncryptStr(String values) {
        return AESUtil.aes(values, "AES_KEY_PLACEHOLDER", Cipher.ENCRYPT_MODE);
    }

    public String getDecryptStr(String values) {
        return AESUtil.aes(values, "AES_KEY_PLACEHOLDER", Cipher.DECRYPT_MODE);
    }


    /**
     * Sizes the buffer from available() and fills it with a single read call, then decodes the
     * bytes as UTF-8. Any exception, such as a missing asset, leaves the result as "", and callers
     * treat "" as nothing to do.
     */
    public String getStringFromAssets(String fileName) {
        String Result = "";
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            Result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return Result;
    }

    /**
     * Turns the "units" object of rewardUnits.json, keyed by country code, into an array written
     * to files/wcs/<GET_REWARD_VERSION_KEY>.json. For example {"units":{"MY":{...}}} becomes
     * [{...,"countryCode":"MY"}]. "enabledRelease" is also stored under the same GET_REWARD_VERSION_KEY key.
     */
    public boolean initRewardUtil() {
        JsonArray unitsArray = new JsonArray();
        File rewardUnitsFile;
        try {
            rewardUnitsFile = new File(getWcsFilesDir(), WcsConstants.GET_REWARD_VERSION_KEY + ".json");
            String rewardUnitsText = getStringFromAssets("rewardUnits.json");
            // An empty or missing asset writes nothing but still returns true. Only an exception
            // while parsing or writing returns false.
            if (StringUtils.isNotEmpty(rewardUnitsText)) {
                JsonObject rewardUnitJson = JsonUtils.parseToJsonObject(rewardUnitsText);
                JsonObject rewardUnits = JsonUtils.jsonElementToJsonObject(rewardUnitJson.getAsJsonObject("units"));
                // The release number is stored in SpUtils before the units loop, so it is saved
                // even if a later entry fails to convert.
                int rewardUtilVersion = JsonUtils.jsonElementToInteger(rewardUnitJson.get("enabledRelease"));
                SpUtils.encode(WcsConstants.GET_REWARD_VERSION_KEY,rewardUtilVersion);
                for (Map.Entry<String, JsonElement> entry : rewardUnits.entrySet()) {
                    String key = entry.getKey();
                    JsonObject item = JsonUtils.jsonElementToJsonObject(entry.getValue());
                    item.addProperty("countryCode", key);
                    unitsArray.add(item);
                }

                // Passing false overwrites the file rather than appending. getRewardJsonArray
                // reads this file back.
                FileUtils.writeStringToFile(rewardUnitsFile, unitsArray.toString(), false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads back the array written by initRewardUtil. A missing, empty or unreadable file falls
     * back to the empty array created first.
     */
    public JsonArray getRewardJsonArray() {
        JsonArray rewardJsonArray = new JsonArray();
        try {

            File rewardUtilFile = new File(getWcsFilesDir(), WcsConstants.GET_REWARD_VERSION_KEY + ".json");
            String rewardJsonString = null;
            if(rewardUtilFile.exists()){
                rewardJsonString = FileUtils.readFileToString(rewardUtilFile);
                if(StringUtils.isNotEmpty(rewardJsonString)){
                    rewardJsonArray = JsonUtils.parseToJsonArray(rewardJsonString);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return rewardJsonArray;
    }

    /**
     * Copies the asset byte for byte into a file of the same name under files/wcs, overwriting any
     * earlier copy. result never changes, so a copy returns true and any exception, such as a
     * missing asset, returns false.
     */
    public boolean initStatusDesc(String fileName) {
        boolean result = true;
        Context inContext = context;
        try {
            File statusDescFile = new File(getWcsFilesDir(), fileName);
            InputStream in = inContext.getAssets().open(fileName);
            OutputStream out = new FileOutputStream(statusDescFile);
            IOUtils.copy(in, out);
        } catch (Exception e) {
            return false;
        }

        return result;
    }

    /**
     * Every file this class writes lives in this directory. It is created on first use.
     */
    public File getWcsFilesDir() {
        File wcsFilesDir = new File(context.getFilesDir(), "wcs");
        if (!wcsFilesDir.exists()) {
            wcsFilesDir.mkdirs();
        }
        return wcsFilesDir;
    }

    /**
     * Builds a status-to-StatusDesc lookup for the current language. For example, language "en"
     * reads assignment_status_desc-en.json from assets, not the files/wcs copy. A missing asset
     * gives an empty array, and an exception partway through keeps the entries already added.
     */
    public SparseArray<StatusDesc> getStatusDesc() {
        SparseArray<StatusDesc> statusDescSparseArray = new SparseArray<>();
        String fileName = "assignment_status_desc-" + SystemService.getInstance().getLanguage() + ".json";
        String statusDescString;
        try {
            statusDescString = getStringFromAssets(fileName);
            if (StringUtils.isNotEmpty(statusDescString)) {
                JsonObject statusDescsJsonObject = JsonUtils.parseToJsonObject(statusDescString);
                JsonArray statusDescsArray = JsonUtils.jsonElementToArray(statusDescsJsonObject.get("assignmentStatusDesc"));
                int statusDescArrayLength = statusDescsArray.size();
                for (int index = 0; index < statusDescArrayLength; index++) {
                    JsonObject statusDescJsonObject = statusDescsArray.get(index).getAsJsonObject();
                    int status = JsonUtil.jsonElementToInteger(statusDescJsonObject.get("assignmentStatus"));
                    String statusText = JsonUtil.jsonElementToString(statusDescJsonObject.get("assignmentStatusText"));
                    String statusColor = JsonUtil.jsonElementToString(statusDescJsonObject.get("assignmentStatusColor"));
                    String buttonText = JsonUtil.jsonElementToString(statusDescJsonObject.get("buttonText"));
                    String multiSubmitButtonText = JsonUtil.jsonElementToString(statusDescJsonObject.get("multiSubmitButtonText"));
                    String assignmentStatusMsg = JsonUtil.jsonElementToString(statusDescJsonObject.get("assignmentStatusMsg"));
                    StatusDesc statusDesc = new StatusDesc();
                    statusDesc.assignmentStatus = status;
                    statusDesc.statusText = statusText;
                    statusDesc.statusColor = statusColor;
                    statusDesc.buttonText = buttonText;
                    statusDesc.multiSubmitButtonText = multiSubmitButtonText;
                    statusDesc.statusMsg = assignmentStatusMsg;
                    // SparseArray.put replaces an existing key, so if two entries share an
                    // assignmentStatus, the later one wins.
                    statusDescSparseArray.put(status, statusDesc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusDescSparseArray;
    }

    public String getLanguage() {
        return LanguageSetting.getLanguage(context);
    }

    /**
     * Returns total RAM in whole MB, or 0 on IOException. For example, the first line "MemTotal:
     * 3891234 kB" splits into ["MemTotal:", "3891234", "kB"]. 3891234 × 1024 bytes divided by
     * 1048576 gives 3800.
     */
    public long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine = "";
        String[] arrayOfString;
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            arrayOfString = firstLine.split("\\s+");
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
            localBufferedReader.close();
        } catch (IOException e) {
        }
        return initial_memory / (1024 * 1024);
    }

    /**
     * availMem is in bytes. Integer division turns it into whole MB, so 1610612736 becomes 1536.
     */
    public long getAvailMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem / (1024 * 1024);
    }

    /**
     * Uses the context passed in, not the inherited one. FileUtils.deleteDirectory removes the
     * cache directory itself as well as its contents, and it runs only while external storage is
     * mounted.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public void cleanExternalCache(@NonNull Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                FileUtils.deleteDirectory(context.getExternalCacheDir()); //刪除目錄下的所有檔案
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Logs one line per running process this app can see. dalvikPrivateDirty is in kB, so dividing
     * by 1024 gives whole MB.
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public void getEveryAppMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
                int[] pids = new int[]{apinfo.pid};
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
                int memsize = memoryInfo[0].dalvikPrivateDirty / 1024;
                Log.e("AppMemory", apinfo.processName + ":" + memsize);


            }
        }
    }

    /**
     * Does nothing unless KILL_BACKGROUND_PROCESSES is granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public void clearMemory() {
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.KILL_BACKGROUND_PROCESSES)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
                    String[] pkgList = apinfo.pkgList;

                    // A higher importance value means less important. Only processes ranked below
                    // visible have their packages killed, so foreground and visible processes are
                    // kept.
                    if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        for (int j = 0; j < pkgList.length; j++) {
                            am.killBackgroundProcesses(pkgList[j]);
                        }
                    }
                }
            }
        }
    }


    /**
     * Copies the asset data first, then applies one-time settings, then starts network work.
     * Results of the asset copies are not checked here.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public void applicationInit() {

        initRewardUtil();

        initStatusDescFiles();



        // Language is chosen only while the flag is empty. After that, a language the user has
        // picked is not reset on later launches.
        String initFlag = SpUtils.decodeString(initFlagKey);
        if (StringUtils.isEmpty(initFlag)) {
            initLanguage();
            SpUtils.encode(initFlagKey,initFlagKey);
        }

        // Both coarse and fine location must be granted, or no city update is sent.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for a single GPS fix (numUpdate 1, interval 0) without a city code, because the
            // city name from the fix is matched locally.
            LocationParams params = new LocationParams.Builder()
                    .setAccuracy(LocationAccuracy.HIGH) // 定位精准
                    .setDistance(100.0F) // 设置定位的距离
                    .setLocationType(LocationParams.LocationType.GPS)
                    .setGetCityCode(false) // 不获取城市编码
                    .setInterval(0L) // 设置定位的时间间隔
                    .setNumUpdate(1) // 只定位一次
                    .build();
            LocationService.getInstance().getLocationUpdates(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError((Throwable itm) -> {
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseLocationService.DefaultLocationSubscriber() {
                        @Override
                        public void success(@NonNull BaseLocationService.LocationInfo locationInfo) {
                            // Results with type -1 are skipped.
                            if (locationInfo.getType() != -1) {
                                String cityName = locationInfo.getCity();

                                City gpsCity = LocationService.getInstance().getGPSCity(cityName);
                                City selectedCity = LocationService.getInstance().getSelectedCity();

                                double latitude = locationInfo.getLatitude();
                                double longitude = locationInfo.getLongitude();

                                // Any exception from the city lookups or the report is printed
                                // here, so it does not reach the subscriber.
                                try {
                                    SystemService.updateCityIdFromService(SystemService.this, selectedCity.getCityId(),
                                            gpsCity.getCityId(), latitude, longitude);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        }
        AdminService.getInstance().getAssignmentStatusDescV2();
        AdminService.getInstance().getRewardUnits();

        // The HTTP log is deleted on every application start.
        deleteHttpLog();

        TaskService.getInstance().cleanTaskInfo();

    }

    /**
     * Removes files/httplog.txt if it exists and ignores the delete result.
     */
    private void deleteHttpLog() {
        File logFile = new File(context.getFilesDir(), "httplog.txt");
        if(logFile.exists()) {
            logFile.delete();
        }
    }

    /**
     * Picks the first entry of supportedLanguages that is contained in the lowercased locale
     * language, or else the server's default. For example, locale "zh" gives "zh", while "fr"
     * falls back to defaultLanguage. The list order decides ties.
     */
    private void initLanguage() {
        String defaultLanguage = WcsNetworkService.getInstance().getSysConfig().defaultLanguage;
        String localeLanguage = context.getResources().getConfiguration().locale.getLanguage();
        String language = defaultLanguage;
        if (StringUtils.isNotEmpty(localeLanguage)) {
            for (String supportedLanguage : supportedLanguages) {
                if (localeLanguage.toLowerCase().contains(supportedLanguage)) {
                    language = supportedLanguage;
                    break;
                }
            }
        }

        // setLanguage ignores an empty value and a value equal to the current language.
        setLanguage(language);
    }

    /**
     * Takes no parameters and goes through requestCached with the flag set to true.
     */
    public Observable<Response> getSystemSetup() {
        String apiName = "2/system/getSystemSetup";

        return requestCached(apiName, null, true);
    }

    /**
     * Does nothing until subscribed. Each subscription runs initCitiesOnce, and exceptions it
     * throws reach the subscriber's error path through Observable.create.
     */
    public Observable<String> initCities() {
        return Observable.create(input -> initCitiesOnce(input));
    }

    /**
     * Adds the version name and code to the key, so "3.1.0" and code 42 give "wcs_init-3.1.0-42".
     * City setup therefore runs again after each upgrade. Bare initFlagKey means the field;
     * initFlagKey() means this method.
     */
    private String initFlagKey() {
        return initFlagKey + "-" + getVersionName(context) + "-" + getVersionCode(context);
    }


    /**
     * The flag is written only when initCities returns true, so a failed attempt is retried on the
     * next subscription. "init completed" is emitted whether or not setup ran.
     */
    private void initCitiesOnce(ObservableEmitter input) throws Exception {

        String initFlag = SpUtils.decodeString(initFlagKey());

        if (StringUtils.isEmpty(initFlag)) {
            boolean result = locationService.initCities();
            if (result) {
                SpUtils.encode(initFlagKey(),(initFlagKey));
            }
        }
        input.onNext("init completed");
    }

    /**
     * Does cleanup first, then starts the server-driven settings and scan conversion, then sets up
     * the connectivity listeners.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void mainActivityInit() {

        TaskService.getInstance().cleanCompletedAssignment2_3();
        AnswerService.getInstance().cleanAnswerZipFile();

        compressImage();

        // Subscribes only so the request runs; its data is ignored here.
        AdminService.getInstance().getCountries()
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(@NonNull JsonObject data) {
                    }
                });

        generateScanUploadAnswer();

        observeWifiConnection();

        startAutoSubmit();


        // Device registration and the token update run only when sysConfig.edition is "zh".
        if (SystemService.getInstance().isChinaEdition()) {
            UserService.getInstance().registerDeviceV2(1);
            UserService.getInstance().updateTencentToken();

        }

        // 每10秒检查空闲内存，不足时清理后台进程
        Observable.interval(0, 10, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable itm) -> {
                }).subscribe((Long i) -> {

            // freeMemory is the free space inside this process's current heap, not device RAM.
            // Integer division truncates, so 1.5 MB becomes 1 and triggers clearMemory.
            int memory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;
            int targetSize = 1;
            if (memory <= targetSize) {
                SystemService.getInstance().clearMemory();
            }
        });


    }

    /**
     * Submits at once if auto submit is on (the default when unset) and Wi-Fi is connected. After
     * that it submits on each Wi-Fi connect, re-reading the preference every time so turning it
     * off takes effect without resubscribing.
     */
    private void startAutoSubmit() {
        if (SpUtils.decodeBoolean("isAutoSubmit",true) && com.brarara.common.Connectivity.isConnectedWifi(context)) {
            TaskService.getInstance().submitDelayTasks();
        }

        ReactiveNetwork.observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.io())
                .filter(ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED))
                .filter(ConnectivityPredicate.hasType(ConnectivityManager.TYPE_WIFI))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    if (SpUtils.decodeBoolean("isAutoSubmit",true)) {
                        TaskService.getInstance().submitDelayTasks();
                    }
                });
    }

    /**
     * Skipped when logged out, or when uploadBarcodeImageFlag, which compressImage stores, is
     * true. Otherwise it runs on the io scheduler and errors are only printed.
     */
    @SuppressLint("CheckResult")
    public void generateScanUploadAnswer() {
        if (!UserService.getInstance().isLogin()) {
            return;
        }

        if (SpUtils.decodeBoolean("uploadBarcodeImageFlag",false)) {
            return;
        }

        Observable.create(obj -> {

            List<Long> assignmentIdList = BarcodeTable.getInstance().getAssignmentList(UserService.getInstance().getUserId(), System.currentTimeMillis());
            for (Long assignmentId : assignmentIdList) {
                List<BarcodeInfo> barcodeInfoList = BarcodeTable.getInstance().getAllBarcodeRecordsByAssignmentId(UserService.getInstance().getUserId(),
                        assignmentId);

                // Each assignment becomes one answer under question key "1". Each element is
                // {imagePath, metadata{date,width,height,location{latitude,longitude}},
                // barcode{code,uuid,type}}.
                JsonObject jsonAnswer = new JsonObject();
                JsonArray jsonArray = new JsonArray();
                // Assignments with no records produce no answer.
                if (barcodeInfoList.size() > 0) {
                    for (final BarcodeInfo info : barcodeInfoList) {
                        JsonObject json = new JsonObject();
                        JsonObject metadataJson = new JsonObject();
                        JsonObject locationJson = new JsonObject();
                        JsonObject barcodeJson = new JsonObject();
                        locationJson.addProperty("latitude", info.getLatitude());
                        locationJson.addProperty("longitude", info.getLongitude());
                        metadataJson.addProperty("date", info.getDate());
                        metadataJson.addProperty("width", info.getWidth());
                        metadataJson.addProperty("height", info.getHeight());
                        metadataJson.add("location", locationJson);

                        barcodeJson.addProperty("code", info.getCode());
                        barcodeJson.addProperty("uuid", info.getUuid());
                        barcodeJson.addProperty("type", info.getType());

                        json.addProperty("imagePath", info.getPath());
                        json.add("metadata", metadataJson);
                        json.add("barcode", barcodeJson);

                        jsonArray.add(json);
                    }
                    jsonAnswer.add("1", jsonArray);
                    AnswerV2 answer = AnswerUtils.buildAnswer(jsonAnswer, assignmentId.longValue());
                    boolean result = AnswerService.getInstance().saveOfflineAnswer(answer);
                    // Records are deleted only after the answer is saved, so a failed save keeps
                    // them for the next run.
                    if (result) {
                        BarcodeTable.getInstance().removeAllBarcodeRecordsByAssignmentId(assignmentId);
                    }
                }
            }
            obj.onNext("init completed");
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((Throwable ev) -> {
                    ev.printStackTrace();
                }).subscribe();

    }


    /**
     * Does nothing when the target is empty or matches the current language ignoring case.
     * Otherwise it updates LanguageSetting and the network default together so they stay in step.
     */
    public void setLanguage(String tagerLanguage) {
        String curentLanguage = LanguageSetting.getLanguage(context);
        if (StringUtils.isNotEmpty(tagerLanguage) && !tagerLanguage.equalsIgnoreCase(curentLanguage)) {
            LanguageSetting.setLanguage(context, tagerLanguage);
            WcsNetworkService.getInstance().setDefaultLanguage(tagerLanguage);
        }
    }

    /**
     * Static entry point used by the location subscriber in applicationInit to reach the private
     * updateCityId.
     */
    public static void updateCityIdFromService(SystemService systemService, Long selectedCityId, Long gpsCityId,
                                               double latitude, double longitude) {
        systemService.updateCityId(selectedCityId, gpsCityId, latitude, longitude);
    }

    /**
     * Sends the ids and coordinates and ignores the result. Errors are swallowed by the empty
     * doOnError and the subscriber.
     */
    private void updateCityId(Long selectedCityId, Long gpsCityId, double latitude, double longitude) {

        UserService.getInstance().updateCityIdV2(selectedCityId, gpsCityId, latitude, longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable itm) -> {
                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(@NonNull JsonObject data) {

                    }
                });
    }

    /**
     * The && stops at the first failure, so if the "en" copy fails, ms, zh and km are not tried.
     */
    private boolean initStatusDescFiles() {

        return initStatusDesc("assignment_status_desc-en.json") &&
                initStatusDesc("assignment_status_desc-ms.json") &&
                initStatusDesc("assignment_status_desc-zh.json") &&
                initStatusDesc("assignment_status_desc-km.json");
    }

    /**
     * Runs submitDelayAssignments on each Wi-Fi connect. Unlike startAutoSubmit, it ignores
     * isAutoSubmit.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void observeWifiConnection() {
        ReactiveNetwork.observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.io())
                .filter(ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED))
                .filter(ConnectivityPredicate.hasType(ConnectivityManager.TYPE_WIFI))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    TaskService.getInstance().submitDelayAssignments();
                });
    }

    /**
     * Runs only when logged in. Server flags equal to 1 are stored as booleans. When a field is
     * absent, uploadBarcodeImageFlag defaults to 0, barcodeImageMaxSize to 1920 and
     * barcodeImageWebpQuality to 60.
     */
    private void compressImage() {
        if (UserService.getInstance().isLogin()) {
            UserService.getInstance().getCustomerAttributeV2().subscribe(new DefaultSubscriber() {
                @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
                @Override
                public void success(@NonNull JsonObject data) {
                    System.out.println("getCustomerAttributeV2");

                    System.out.println(data);
                    int jpgToWebp = JsonUtil.jsonElementToInteger(data.get("jpgToWebp"));
                    int delWebpSourceFile = JsonUtil.jsonElementToInteger(data.get("delWebpSourceFile"));
                    int uploadLimitSize = JsonUtil.jsonElementToInteger(data.get("uploadLimitSize"));
                    int uploadBarcodeImageFlag = JsonUtil.jsonElementToInteger(data.get("uploadBarcodeImageFlag"), 0);
                    int barcodeImageMaxSize = JsonUtil.jsonElementToInteger(data.get("barcodeImageMaxSize"), 1920);
                    int barcodeImageWebpQuality = JsonUtil.jsonElementToInteger(data.get("barcodeImageWebpQuality"), 60);


                    SpUtils.encode("enableCompressImage",jpgToWebp == 1);
                    SpUtils.encode("delWebpSourceFile",delWebpSourceFile == 1);
                    SpUtils.encode("uploadLimitSize",uploadLimitSize);
                    SpUtils.encode("uploadBarcodeImageFlag",uploadBarcodeImageFlag == 1);
                    SpUtils.encode("barcodeImageMaxSize",barcodeImageMaxSize);
                    SpUtils.encode("barcodeImageWebpQuality",barcodeImageWebpQuality);
                    // MediaService compresses only when jpgToWebp is 1, although the related
                    // settings are saved either way.
                    if (jpgToWebp == 1) {
                        MediaService.getInstance().compressImage();
                    }

                    Boolean agent = JsonUtil.jsonElementToBoolean(data.get("isAgent"));
                    Boolean facePhotoFlag = JsonUtil.jsonElementToBoolean(data.get("facePhotoFlag"));
                    int agentPhoneFlag = JsonUtil.jsonElementToInteger(data.get("agentPhoneFlag"));
                    int passwordChangeFlag = JsonUtil.jsonElementToInteger(data.get("passwordChangeFlag"));

                    // Sends the agent, face photo, agent phone and password change flags to
                    // EventBus subscribers.
                    EventBus.getDefault().post(new UserEvent(agent, facePhotoFlag,  agentPhoneFlag ,  passwordChangeFlag ));
                }
            });
        }
    }


    /**
     * The edition follows sysConfig.edition, not the language chosen in LanguageSetting.
     */
    public boolean isMalaysiaEdition() {
        return "ms".equals(sysConfig.edition);
    }

    /**
     * Like isMalaysiaEdition, this reads sysConfig.edition, here "zh".
     */
    public boolean isChinaEdition() {
        return "zh".equals(sysConfig.edition);
    }

    public boolean isCambodiaEdition() {
        return "km".equals(sysConfig.edition);
    }

    /**
     * initLanguage walks this list in order and takes the first match.
     */
    public static String[] supportedLanguages = {"zh", "en", "ms", "vi", "km"};

    /**
     * Loading this class builds the only SystemService, which getInstance returns.
     */
    public static final class SystemServiceHolder {

        @NonNull
        public static final SystemService instance = new SystemService();

        private SystemServiceHolder() {
        }
    }
}
