/*
 * Keeps one ACache per absolute folder path, so every get for the same folder shares one instance
 * and its lock. Each file holds a deadline in milliseconds on its first line, or -1 for no expiry,
 * followed by the value. getAsString checks that deadline on read and deletes expired files, and
 * write trims the folder after each successful write.
 */
package com.brarara.service.cache;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache of strings, one file per key under a folder. A value put with a save time expires
 * after that many seconds. When the folder holds more than maxSize bytes or maxCount files, the
 * least recently written ones are deleted.
 */
public class ACache {

    /**
     * The default size limit is 50 MB; the default count is Integer.MAX_VALUE, so by default only
     * size triggers trimming.
     */
    private static final int MAX_SIZE = 50 * 1024 * 1024;
    private static final int MAX_COUNT = Integer.MAX_VALUE;
    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;
    private final long maxSize;
    private final int maxCount;

    private ACache(File cacheDir, long maxSize, int maxCount) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), "ACache"));
    }

    public static ACache get(File cacheDir) {
        return get(cacheDir, MAX_SIZE, MAX_COUNT);
    }

    public static synchronized ACache get(File cacheDir, long maxSize, int maxCount) {
        String key = cacheDir.getAbsolutePath();
        ACache cache = instances.get(key);
        // Only the first call for a folder creates the cache; maxSize and maxCount passed on later
        // calls for the same path are ignored.
        if (cache == null) {
            cache = new ACache(cacheDir, maxSize, maxCount);
            instances.put(key, cache);
        }
        return cache;
    }

    public boolean put(String key, String value) {
        return write(key, -1, value);
    }

    public boolean put(String key, String value, int saveTime) {
        // saveTime is in seconds: 60 gives a deadline 60000 ms after now, and the 1000L factor
        // keeps the product in long range.
        return write(key, System.currentTimeMillis() + saveTime * 1000L, value);
    }

    public boolean put(String key, JsonObject value, int saveTime) {
        return put(key, value.toString(), saveTime);
    }

    public String getAsString(String key) {
        File file = file(key);
        // Reading under the same lock as write and remove keeps a read from interleaving with
        // them.
        synchronized (this) {
            if (!file.exists()) {
                return null;
            }
            try {
                String text = FileUtils.readFileToString(file, "UTF-8");
                int newline = text.indexOf('\n');
                // A file with no newline or a non-numeric first line throws here, and the catch
                // returns null, the same as a miss.
                long deadline = Long.parseLong(text.substring(0, newline));
                // -1 marks a value put without a save time, which never expires.
                if (deadline != -1 && deadline < System.currentTimeMillis()) {
                    file.delete();
                    return null;
                }
                return text.substring(newline + 1);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }

    public JsonObject getAsJsonObject(String key) {
        String value = getAsString(key);
        if (value == null) {
            return null;
        }
        try {
            // A value that is not a JSON object also comes back as null.
            return new JsonParser().parse(value).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    /** Named by the key's hash code, as AnswerService.tarAnswer looks the answer files up. */
    private File file(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private synchronized boolean write(String key, long deadline, String value) {
        try {
            cacheDir.mkdirs();
            // The deadline line comes first, so getAsString can split at the first newline even
            // when the value contains newlines.
            FileUtils.writeStringToFile(file(key), deadline + "\n" + value, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        trim();
        return true;
    }

    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        // Fast path: nothing is sorted or deleted while both limits hold.
        if (size <= maxSize && files.length <= maxCount) {
            return;
        }
        // Oldest modification time first, so deletion starts with the least recently written
        // files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.length;
        for (File f : files) {
            // Stops as soon as both limits hold, e.g. six 10 MB files against a 50 MB limit lose
            // only the oldest one.
            if (size <= maxSize && count <= maxCount) {
                break;
            }
            size -= f.length();
            count--;
            f.delete();
        }
    }
}
