// Stand-in for the app's backend server: admin/* (version, clock, terms, languages, countries, cities, status texts, units, ads).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Store.obj;

final class AdminHandler implements Resource {

    @Override
    public Object handle(Call call) throws ApiError {
        switch (call.action) {
            case "getLatestVersion":
                return latestVersion(call);
            case "checkSysTime":
                return checkSysTime(call);
            case "getPrivacyTerms": {
                JsonObject terms = call.store.data.getAsJsonObject("privacyTerms");
                return obj("releaseVersion", terms.get("releaseVersion"), "title", call.text(terms.get("title")),
                        "content", call.text(terms.get("content")));
            }
            case "getSupportLanguages":
                return obj("languages", call.store.list("languages").deepCopy());
            case "getCountries": {
                // the picker shows each country by its displayName, in the phone's language
                JsonArray countries = call.store.list("countries").deepCopy();
                for (JsonElement e : countries) {
                    JsonObject c = e.getAsJsonObject();
                    c.addProperty("displayName", call.t(c.get("cName").getAsString(), c.get("eName").getAsString()));
                }
                return obj("countries", countries, "defaultCountry", call.store.data.get("defaultCountry"));
            }
            case "getEnabledCities2":
                return enabledCities(call);
            case "getHotCities":
                return hotCities(call);
            case "getAssignmentStatusDesc":
                return statusDesc(call);
            case "getRewardUnits": {
                int release = call.store.data.getAsJsonObject("releases").get("rewardUnits").getAsInt();
                JsonObject units = call.integer("enabledRelease", 0) < release
                        ? call.store.data.getAsJsonObject("rewardUnits").deepCopy() : new JsonObject();
                return obj("enabledRelease", release, "units", units);
            }
            case "getScreenAd":
                return screenAd(call);
            // ---- the country of a located place ----
            case "getCodeByCountryName":
                for (JsonElement e : call.store.list("countries")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("eName").getAsString().equalsIgnoreCase(call.str("countryName"))
                            || c.get("cName").getAsString().equals(call.str("countryName"))) {
                        return obj("countryCode", c.get("code"));
                    }
                }
                throw call.fail(ApiError.BAD_REQUEST, "未知国家", "Unknown country");
            case "getPaymentBanks":
                return obj("banks", call.store.list("paymentBanks").deepCopy());
            case "getSampleMsgs":
                return obj("invitationCodeMsg", call.t("邀请码（选填）", "Invitation code (optional)"));
            default:
                return null;
        }
    }

    /** upgradeFlag from the app's Version header: 2 below the minimum version, 1 below the latest, else 0. */
    private static JsonObject latestVersion(Call call) {
        JsonObject v = call.store.data.getAsJsonObject("appVersion");
        String current = call.appVersion == null ? "" : call.appVersion;
        int flag = compare(current, v.get("minVersionName").getAsString()) < 0 ? 2
                : compare(current, v.get("versionName").getAsString()) < 0 ? 1 : 0;
        return obj("version", v.get("versionCode"), "versionName", v.get("versionName"), "upgradeFlag", flag,
                "downLoadUrl", v.get("downLoadUrl"), "upgradeDesc", flag == 0 ? "" : call.text(v.get("upgradeDesc")));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("[^0-9]", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** status 1 when the phone's clock is within 10 minutes of the server's; 0 makes the app ask to fix the clock. */
    private static JsonObject checkSysTime(Call call) throws ApiError {
        if (!call.has("timeStamp")) {
            throw call.missing("timeStamp");
        }
        long now = System.currentTimeMillis();
        boolean inStep = Math.abs(now - call.lng("timeStamp", 0)) <= 10 * 60 * 1000L;
        return obj("status", inStep ? 1 : 0, "serverTime", now);
    }

    /** Cities by country code, when the app's enabledRelease is older than the data's. */
    private static JsonObject enabledCities(Call call) {
        int release = call.store.data.getAsJsonObject("releases").get("cities").getAsInt();
        JsonObject byCountry = new JsonObject();
        if (call.integer("enabledRelease", 0) < release) {
            for (JsonElement e : call.store.list("cities")) {
                JsonObject city = e.getAsJsonObject();
                String country = city.get("countryCode").getAsString();
                if (!byCountry.has(country)) {
                    byCountry.add(country, new JsonArray());
                }
                byCountry.getAsJsonArray(country).add(obj("id", city.get("id"), "cName", city.get("cName"),
                        "eName", city.get("eName"), "lat", city.get("lat"), "lng", city.get("lng")));
            }
        }
        return obj("enabledRelease", release, "defaultCountry", call.store.data.get("defaultCountry"), "cities", byCountry);
    }

    /** Cities with open tasks, the most first. */
    private static JsonObject hotCities(Call call) {
        List<JsonObject> hot = new ArrayList<>();
        for (JsonElement e : call.store.list("cities")) {
            JsonObject city = e.getAsJsonObject();
            int open = call.store.openTasks(city.get("id").getAsLong()).size();
            if (open > 0) {
                hot.add(obj("id", city.get("id"), "cName", city.get("cName"), "eName", city.get("eName"), "taskCount", open));
            }
        }
        hot.sort((a, b) -> b.get("taskCount").getAsInt() - a.get("taskCount").getAsInt());
        JsonArray cities = new JsonArray();
        hot.forEach(cities::add);
        return obj("cities", cities);
    }

    private static JsonObject statusDesc(Call call) {
        JsonArray descs = new JsonArray();
        for (JsonElement e : call.store.list("statusDesc")) {
            JsonObject d = e.getAsJsonObject();
            String text = call.text(d.get("text"));
            String button = call.text(d.get("button"));
            descs.add(obj("assignmentStatus", d.get("status"), "assignmentStatusText", text,
                    "assignmentStatusColor", d.get("color"), "buttonText", button, "multiSubmitButtonText", button,
                    "assignmentStatusMsg", text));
        }
        int release = call.store.data.getAsJsonObject("releases").get("statusDesc").getAsInt();
        return obj("assignmentStatusRelease", release, "assignmentStatusDesc", descs);
    }

    /** Screen ads of the data for this screen and device type; isActive 0 when there is none. */
    private static JsonObject screenAd(Call call) {
        JsonArray ads = new JsonArray();
        for (JsonElement e : call.store.list("screenAds")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("screenType").getAsInt() == call.integer("screenType", 0)
                    && ad.get("deviceType").getAsInt() == call.integer("deviceType", 2)) {
                ads.add(ad.deepCopy());
            }
        }
        return obj("isActive", ads.size() > 0 ? 1 : 0, "screenAd", ads);
    }
}
