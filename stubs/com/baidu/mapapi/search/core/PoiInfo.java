// Stand-in for the Baidu map SDK's PoiInfo: one place. The stand-in searches answer from the places
// listed in stubs/com/baidu/mapapi/search/places.json (read from the class path), loaded here once.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * all(), distance(), nearest() and matches() exist only in this stub; the SDK's PoiInfo just holds
 * fields that its searches fill. all() reads the resource once per process: a missing file gives
 * an empty list, a parse error keeps the places read before it, and either way that list is kept
 * and never reloaded.
 */
public class PoiInfo {
    private static List<PoiInfo> places;

    public String name;
    public String uid;
    public String tag;
    public String address;
    public String province;
    public String city;
    public String area;
    public String street;
    public String street_id;
    public LatLng location;

    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            List<PoiInfo> list = new ArrayList<>();
            try (InputStream in = PoiInfo.class.getResourceAsStream("/com/baidu/mapapi/search/places.json")) {
                if (in != null) {
                    JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
                    for (JsonElement element : array) {
                        JsonObject o = element.getAsJsonObject();
                        PoiInfo info = new PoiInfo();
                        info.name = o.get("name").getAsString();
                        info.uid = o.get("uid").getAsString();
                        info.tag = o.get("tag").getAsString();
                        info.province = o.get("province").getAsString();
                        info.city = o.get("city").getAsString();
                        info.area = o.get("area").getAsString();
                        info.street = o.get("street").getAsString();
                        info.street_id = o.get("number").getAsString();
                        info.address = info.area + info.street + info.street_id;
                        info.location = new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * The place closest to point, or null when none lies within maxMetres.
     */
    public static PoiInfo nearest(LatLng point, double maxMetres) {
        PoiInfo best = null;
        double bestDistance = maxMetres;
        for (PoiInfo info : all()) {
            double d = distance(point, info.location);
            if (d <= bestDistance) {
                best = info;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * True when keyword is empty or one of its '$'-separated words occurs in the name, tag or address.
     */
    public boolean matches(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        for (String word : keyword.split("\\$")) {
            word = word.trim();
            if (!word.isEmpty() && (name.contains(word) || tag.contains(word) || address.contains(word))) {
                return true;
            }
        }
        return false;
    }
}
