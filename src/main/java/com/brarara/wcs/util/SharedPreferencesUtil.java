/*
 * getInstance opens the named preferences file into a static field, which the static put and get
 * methods share, and returns the one instance. Each call repoints that field, so after calls with
 * two names all reads and writes go to the later file. Lists are stored as a Gson JSON array
 * string and read back element by element.
 */
package com.brarara.wcs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as JSON in one named preferences file, chosen by getInstance before the first read
 * or write.
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;
    /**
     * Null until getInstance runs; put or get before that throws NullPointerException.
     */
    private static SharedPreferences preferences;

    private SharedPreferencesUtil() {
    }

    public static SharedPreferencesUtil getInstance(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    public static <T> void putListData(String key, List<T> list) {
        // apply writes to disk in the background, while reads from this preferences object see the
        // new value at once.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * A missing key gives an empty list; cls tells Gson each element's type, which type erasure of
     * T would lose.
     */
    public static <T> List<T> getListData(String key, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        String json = preferences.getString(key, null);
        if (json == null) {
            return list;
        }
        Gson gson = new Gson();
        // A stored value that is not a JSON array throws here.
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }
}
