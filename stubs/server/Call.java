// Stand-in for the app's backend server: one request as the handlers see it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Call {

    final String version;
    final String resource;
    final String action;
    final Map<String, String> params;
    final Store store;
    /** The signed-in customer the Token header maps to, or null. */
    final Store.Customer customer;
    /** The token the customer signed in with (https form), or null. */
    final String token;
    /** "zh" or "en", from Accept-Language. */
    final String lang;
    final String appVersion;

    Call(String version, String resource, String action, Map<String, String> params, Store store,
         Store.Customer customer, String token, String lang, String appVersion) {
        this.version = version;
        this.resource = resource;
        this.action = action;
        this.params = params;
        this.store = store;
        this.customer = customer;
        this.token = token;
        this.lang = lang;
        this.appVersion = appVersion;
    }

    boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.trim().isEmpty();
    }

    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    long lng(String name, long def) {
        try {
            return has(name) ? (long) Double.parseDouble(str(name)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int integer(String name, int def) {
        return (int) lng(name, def);
    }

    double dbl(String name, double def) {
        try {
            return has(name) ? Double.parseDouble(str(name)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Ids as the app sends lists: "3,7", "[3,7]" or one id. */
    List<Long> ids(String name) {
        List<Long> ids = new ArrayList<>();
        Matcher m = Pattern.compile("-?[0-9]+").matcher(str(name));
        while (m.find()) {
            ids.add(Long.parseLong(m.group()));
        }
        return ids;
    }

    /** One page of a list: page counts from 1, count rows a page (def when the app sends none). */
    JsonArray page(List<? extends JsonElement> found, int def) {
        int count = Math.max(1, integer("count", def));
        int from = (Math.max(1, integer("page", 1)) - 1) * count;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /** The phone's position, when the app sent one. */
    double[] here() {
        double lat = dbl("latitude", 0);
        double lng = dbl("longitude", 0);
        return lat == 0 && lng == 0 ? null : new double[]{lat, lng};
    }

    /** A country code as the app sends it: "86", "+86" or "+ 855". */
    int countryCode() {
        String digits = str("countryCode").replaceAll("[^0-9]", "");
        return digits.isEmpty() || digits.length() > 6 ? 0 : Integer.parseInt(digits);
    }

    String t(String zh, String en) {
        return "zh".equals(lang) ? zh : en;
    }

    String text(JsonElement e) {
        return Store.text(e, lang);
    }

    ApiError fail(int errorCode, String zh, String en) {
        return new ApiError(errorCode, t(zh, en));
    }

    ApiError missing(String name) {
        return fail(ApiError.BAD_REQUEST, "缺少参数 " + name, "Missing parameter " + name);
    }

    Store.Customer requireCustomer() throws ApiError {
        if (customer == null) {
            throw fail(ApiError.NOT_SIGNED_IN, "登录已失效，请重新登录", "Please sign in again");
        }
        return customer;
    }
}
