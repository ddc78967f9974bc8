/*
 * Wraps the backend's admin endpoints as RxJava calls and keeps several of their results on the
 * device. Most methods build a parameter map and hand it to the inherited request helpers,
 * returning the Observable for the caller to subscribe to. The rest subscribe themselves on the io
 * scheduler and store what comes back: the country code and version numbers go to SpUtils, and
 * status descriptions and reward units go to JSON files under getWcsFilesDir(). Hot cities are
 * reused from a stored JSON whose createDate equals today. Countries come from the inherited cache
 * once stored, and decorateCountries adds display names and a default country on both paths.
 */
package com.brarara.service.service;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class AdminService extends BaseService {

    /**
     * Returns the single instance, which the JVM creates when AdminServiceHolder is first loaded
     * on the first call here.
     */
    public static synchronized AdminService getInstance() {
        return AdminServiceHolder.instance;
    }

    public static final class AdminServiceHolder {
        public static final AdminService instance = new AdminService();

        private AdminServiceHolder() {
        }
    }


    public Observable<Response> getLatestVersionV2(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return requestWithParams("2/admin/getLatestVersion", params);
    }

    public Observable<Response> getSampleMsgs() {
        return requestWithParams("2/admin/getSampleMsgs", null);
    }

    public Observable<Response> checkSysTime() {
        Map<String, Object> params = new HashMap<>();
        params.put("timeStamp", System.currentTimeMillis());
        return requestWithParams("2/admin/checkSysTime", params);
    }

    public Observable<Response> getBankInfoV2() {
        return requestWithParams("2/admin/getPaymentBanks", null);
    }

    public Observable<Response> getCodeByCountryName(String countryName) {
        Map<String, Object> params = new HashMap<>();
        params.put("countryName", countryName);
        return requestWithParams("2/admin/getCodeByCountryName", params);
    }

    /**
     * Fire-and-forget lookup that stores the returned countryCode under
     * NationalLocationService.defaultCountryKey. Outside the China edition, decorateCountries
     * reads that key and uses 60 when nothing is stored.
     */
    public void getCountryCode(String eName) {
        getCodeByCountryName(eName).subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        int code = JsonUtil.jsonElementToInteger(data.get("countryCode"));
                        SpUtils.encode(NationalLocationService.defaultCountryKey, code);
                    }
                });
    }

    /**
     * 获取热门城市
     */
    public Observable<List<City>> getHotCitiesV2() {
        // Same-day cache of the hot-city response, read from SpUtils under "hotCitiesJson"; its
        // createDate field decides whether the network is skipped.
        JsonObject cityDetailsCache = JsonUtils.parseToJsonObject(SpUtils.decodeString("hotCitiesJson"));

        // Dates are compared as yyyy-MM-dd strings. A cache stamped with today's date is parsed
        // locally, while one from any earlier day, or one with no createDate, falls through to the
        // request.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String createDate = JsonUtils.jsonElementToString(cityDetailsCache.get("createDate"));
        if (today.equals(createDate)) {
            return Observable.create(emitter -> emitCities(cityDetailsCache, emitter));
        } else {
            // Network path: a 200 response is stamped and turned into cities, and any other code
            // yields an empty list, so subscribers get a list in both cases.
            return request("2/admin/getHotCities").flatMap(new Function<Response, Observable<List<City>>>() {
                @Override
                public Observable<List<City>> apply(Response response) throws Exception {
                    int code = response.getMeta().getCode();
                    JsonObject data = response.getData();

                    if (code == 200) {
                        return Observable.create(emitter -> emitCitiesWithDate(data, today, emitter));
                    } else {
                        return Observable.create(emitter -> emitter.onNext(new ArrayList<City>()));
                    }
                }

                private void emitCitiesWithDate(JsonObject object, String today, ObservableEmitter<List<City>> emitter) throws Exception {
                    // Adds today's date as createDate, the field the same-day check above compares
                    // against.
                    object.addProperty("createDate", today);

                    emitter.onNext(AdminService.toCityList(AdminService.this, object));
                }
            });
        }
    }

    private void emitCities(JsonObject cityDetailsCache, ObservableEmitter<List<City>> emitter) throws Exception {
        emitter.onNext(parseCities(cityDetailsCache));
    }

    /**
     * Collects the "id" of each entry in the "cities" array into a Long[] in array order, then
     * resolves the ids through LocationService. An empty array passes an empty id array.
     */
    private List<City> parseCities(JsonObject cityDetailsCache) {
        JsonArray cityIds = JsonUtils.jsonElementToArray(cityDetailsCache.get("cities"));
        int size = cityIds.size();
        Long[] cityIdArray = new Long[size];
        for (int i = 0; i < size; i++) {
            // Each entry must be a JSON object; Gson's getAsJsonObject throws for any other
            // element type.
            JsonObject cityJson = cityIds.get(i).getAsJsonObject();
            Long id = JsonUtil.jsonElementToLong(cityJson.get("id"));
            cityIdArray[i] = id;
        }
        return LocationService.getInstance().getCities(cityIdArray);
    }


    /**
     * 所有开通城市
     */
    public Observable<Response> getEnabledCitiesV2(int enabledRelease) {
        Map<String, Object> params = new HashMap<>();
        params.put("enabledRelease", enabledRelease);
        return requestWithParams("2/admin/getEnabledCities", params);
    }

    /**
     * Same request as getEnabledCitiesV2 but sent to the getEnabledCities2 endpoint.
     */
    public Observable<Response> getEnabledNationalCitiesV2(int enabledRelease) {
        Map<String, Object> params = new HashMap<>();
        params.put("enabledRelease", enabledRelease);
        return requestWithParams("2/admin/getEnabledCities2", params);
    }

    /**
     * 任务状态描述
     */
    public void getAssignmentStatusDescV2() {
        // Sends the locally stored status-description version, 0 when none is stored. On success
        // it writes the whole response JSON to a per-language file and only then stores the
        // returned version. An IOException leaves the old version in place, so the next call asks
        // again with it.
        Map<String, Object> params = new HashMap<>();
        int statusDescVersion = SpUtils.decodeInt(WcsConstants.STATUS_DESC_VERSION_KEY, 0);
        params.put("assignmentStatusRelease", statusDescVersion);
        requestWithParams("2/admin/getAssignmentStatusDesc", params)
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        int assignmentStatusRelease = JsonUtil.jsonElementToInteger(data.get("assignmentStatusRelease"));
                        Context applicationContext = context;
                        try {
                            String language = SystemService.getInstance().getLanguage();
                            File statusDescFile = null;
                            // File naming: the China edition always uses the -zh file. Other
                            // editions use the language when it has two or more characters, e.g.
                            // "fr" gives assignment_status_desc-fr.json, and fall back to -en for
                            // null or one-character values.
                            if (SystemService.getInstance().isChinaEdition()) {
                                statusDescFile = new File(getWcsFilesDir(), "assignment_status_desc" + "-zh" + ".json");
                            } else {
                                language = SystemService.getInstance().getLanguage();
                                if (language != null && language.length() > 1)
                                    statusDescFile = new File(getWcsFilesDir(), "assignment_status_desc" + "-" + language + ".json");
                                else
                                    statusDescFile = new File(getWcsFilesDir(), "assignment_status_desc" + "-" + "en" + ".json");
                            }
                            FileWriter fileWriter = new FileWriter(statusDescFile);
                            fileWriter.write(data.toString());
                            fileWriter.flush();
                            fileWriter.close();
                            // Reached only after the file was written and closed without error.
                            SpUtils.encode(WcsConstants.STATUS_DESC_VERSION_KEY, assignmentStatusRelease);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取国家/地区对应的激励金单位
     */
    public void getRewardUnits() {
        Map<String, Object> params = new HashMap<>();
        // The version sent as enabledRelease is compared below with the one the server returns, to
        // decide whether the local file needs updating.
        int rewardUnitsVersion = SpUtils.decodeInt(WcsConstants.GET_REWARD_VERSION_KEY, 0);
        params.put("enabledRelease", rewardUnitsVersion);
        requestWithParams("2/admin/getRewardUnits", params)
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        int enabledRelease = JsonUtil.jsonElementToInteger(data.get("enabledRelease"));
                        Context applicationContext = context;
                        try {
                            File rewardUnitsFile = new File(getWcsFilesDir(), WcsConstants.GET_REWARD_VERSION_KEY + ".json");
                            // Merging happens only into an existing regular file. Without one, the
                            // response is not written and the stored version is not advanced.
                            if (rewardUnitsFile.exists() && rewardUnitsFile.isFile()) {
                                String localRewardUnits = FileUtils.readFileToString(rewardUnitsFile);
                                // An empty local file ends processing without changes.
                                if (!StringUtils.isNotEmpty(localRewardUnits)) {
                                    return;
                                }
                                try {
                                    // The local file must parse as a JSON array; a
                                    // JsonSyntaxException ends processing silently with nothing
                                    // written.
                                    JsonArray localRewardArray = new JsonParser().parse(localRewardUnits).getAsJsonArray();
                                    // When the versions differ, each entry of "units" is appended
                                    // with its key copied in as countryCode. For example,
                                    // "units":{"86":{...}} appends {...,"countryCode":"86"}.
                                    // Existing entries are kept and are not checked for
                                    // duplicates.
                                    if (rewardUnitsVersion != enabledRelease) {
                                        JsonObject rewardUnits = data.getAsJsonObject("units");
                                        JsonObject rewardUnitsObj = JsonUtils.jsonElementToJsonObject(rewardUnits);
                                        Set<Map.Entry<String, JsonElement>> entrySet = rewardUnitsObj.entrySet();
                                        for (Map.Entry<String, JsonElement> entry : entrySet) {
                                            String key = entry.getKey();
                                            JsonObject value = JsonUtils.jsonElementToJsonObject(entry.getValue());
                                            value.addProperty("countryCode", key);
                                            localRewardArray.add(value);
                                        }
                                        // Overwrites the file (append=false) with the merged array
                                        // before storing the new version, so the version only
                                        // advances once the file holds the merged data.
                                        FileUtils.writeStringToFile(rewardUnitsFile, localRewardArray.toString(), false);
                                        SpUtils.encode(WcsConstants.GET_REWARD_VERSION_KEY, enabledRelease);
                                    }
                                } catch (JsonSyntaxException e) {
                                    return;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the "wcs" directory under the app's private files directory, creating it on first
     * use; both file-writing callbacks above resolve their files here.
     */
    public File getWcsFilesDir() {
        File wcsFilesDir = new File(context.getFilesDir(), "wcs");
        if (!wcsFilesDir.exists()) {
            wcsFilesDir.mkdirs();
        }
        return wcsFilesDir;
    }

    public Observable<Response> getPrivacyPolicyVersion() {
        Map<String, Object> params = new HashMap<>();
        return requestWithParams("2/admin/getPrivacyTerms", params);
    }

    /**
     * 获取支持的语言
     */
    public Observable<Response> getSupportLanguages() {
        return requestWithParams("2/admin/getSupportLanguages", null);
    }

    public Observable<Response> getCountries() {
        // A non-empty cached string short-circuits the network. The cached JSON is the raw
        // response, so it is decorated again on every read using the current language and default
        // country.
        final String cachedCountries = cache.getAsString("countries");
        if (StringUtils.isNotEmpty(cachedCountries)) {
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                    JsonObject data = JsonUtils.parseToJsonObject(cachedCountries);
                    applyCountries(AdminService.this, data);

                    // Builds a synthetic successful Response (code 200, empty message) so callers
                    // handle cached and network results the same way.
                    Response.Meta meta = new Response.Meta();
                    meta.setMsg("");
                    meta.setCode(200);

                    Response response = new Response();
                    response.setData(data);
                    response.setMeta(meta);

                    emitter.onNext(response);
                }
            });
        }
        return request("2/admin/getCountries").doOnNext(new Consumer<Response>() {
            @Override
            public void accept(Response response) throws Exception {
                if (response.getMeta().getCode() == 200) {
                    // Caches the raw data before applyCountries mutates it. Reversing the order
                    // would store the decorated JSON, with a displayName and defaultCountry fixed
                    // to the language at caching time. 31536000 is passed as the cache's third
                    // argument.
                    cache.put("countries", response.getData().toString(), 31536000);
                    applyCountries(AdminService.this, response.getData());
                }
            }
        });
    }

    /**
     * Mutates data in place. Each country gets displayName, copied from cName when the language
     * contains "zh" and from eName otherwise. The country whose code equals the default code
     * replaces the top-level defaultCountry; if several match, the last one wins, and if none
     * match, the field keeps its response value.
     */
    private void decorateCountries(JsonObject data) {
        String language = SystemService.getInstance().getLanguage();

        JsonArray countries = JsonUtil.jsonElementToArray(data.get("countries"));

        final int defaultCountryCode;
        if (SystemService.getInstance().isChinaEdition()) {
            // The China edition takes the default code from the response's own defaultCountry
            // field, read here before the loop may replace it with a full country object.
            defaultCountryCode = JsonUtils.jsonElementToInteger(data.get("defaultCountry"));
        } else {
            defaultCountryCode = SpUtils.decodeInt(NationalLocationService.defaultCountryKey, 60);
        }
        boolean isChinese = language.contains("zh");

        String nameFieldName = isChinese ? "cName" : (language.contains("en") ? "eName" : "eName");
        for (JsonElement e : countries) {
            JsonObject country = JsonUtils.jsonElementToJsonObject(e);
            int code = JsonUtils.jsonElementToInteger(country.get("code"));
            if (code == defaultCountryCode) {
                data.add("defaultCountry", country);
            }
            String displayNameFieldName = "displayName";
            country.addProperty(displayNameFieldName, JsonUtils.jsonElementToString(country.get(nameFieldName)));
        }
    }

    /**
     * Static bridge that lets the anonymous callbacks reach the private decorateCountries.
     */
    public static void applyCountries(AdminService adminService, JsonObject data) {
        adminService.decorateCountries(data);
    }

    /**
     * Static bridge to the private parseCities, returning the raw List for the hot-city stream.
     */
    public static List toCityList(AdminService adminService, JsonObject data) {
        return adminService.parseCities(data);
    }

}
