package com.valbetia.mundo.util;

import android.content.Context;

import com.brarara.common.Md5FileNameGenerator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbetia.mundo.common.MundoConstants;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Where a downloaded web app is kept: <files_dir>/offline/<md5 of its offline.json URL>, with its
 * modules inside and the shared libs in <files_dir>/offline/static, as
 * com.brarara.mundo.service.MundoService keeps them.
 */
public class DownloadWebAppFileUtil {

    public static File getCacheAppDir(Context context, String url) {
        File dir = new File(new File(context.getFilesDir(), "offline"), Md5FileNameGenerator.generate(url));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getCacheAppDirPath(Context context, String url) {
        return getCacheAppDir(context, url).getAbsolutePath();
    }

    public static File getModulesDirPath(Context context, String url) {
        return getCacheAppDir(context, url);
    }

    public static String getCacheLibsDirPath(Context context) {
        return MundoFileUtil.getStaticLibsDir(context).getAbsolutePath();
    }

    /** The file URL of the app's entry page, e.g. "file:///.../offline/<md5>/index.html". */
    public static String getIndexFilePath(String appDirPath, String indexFile) {
        return "file://" + appDirPath + File.separator + indexFile;
    }

    /** The URL without its last segment: "http://a/b/offline.json" gives "http://a/b". */
    public static String getUrlRootPath(String url) {
        return url.substring(0, url.lastIndexOf('/'));
    }

    /** The last path segment, with the platform placeholder {p} filled in. */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/') + 1).replace("{p}", "android");
    }

    /**
     * A lib or module given as "[ext]name1/name2" (or "name1/name2", ext js) becomes
     * "name1/name2/name1.ext"; longer paths are kept. {p} becomes the platform.
     */
    public static String parseLibFilePath(String filePath) {
        if (filePath.split("/").length <= 2 || filePath.startsWith("[")) {
            Matcher matcher = Pattern.compile("(\\[(\\S+)\\])?([^/\\s]+)/([^/\\s]+)")
                    .matcher(filePath.startsWith("[") ? filePath : "[js]" + filePath);
            String parsed = "";
            while (matcher.find()) {
                parsed = matcher.group(3) + "/" + matcher.group(4) + "/" + matcher.group(3) + "." + matcher.group(2);
            }
            filePath = parsed;
        }
        return filePath.replace("{p}", "android");
    }

    /** The saved offline.json, or an empty object when there is none or it can't be read. */
    public static JsonObject readOfflineJsonFile(String path) {
        File file = new File(path);
        try {
            if (file.isFile()) {
                return new JsonParser().parse(FileUtils.readFileToString(file, "UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JsonObject();
    }

    public static void writeOfflineJsonFile(Context context, String url, JsonObject offlineJson) {
        try {
            FileUtils.writeStringToFile(new File(getCacheAppDir(context, url), "offline.json"), offlineJson.toString(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes what is in the app folder except the folders holding the given module folders. */
    public static void cleanAppData(File appDir, List<String> moduleDirs) {
        File[] files = appDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            boolean keep = false;
            for (String moduleDir : moduleDirs) {
                if (StringUtils.isNotEmpty(moduleDir) && f.getAbsolutePath().equals(new File(moduleDir).getParent())) {
                    keep = true;
                }
            }
            if (!keep) {
                FileUtils.deleteQuietly(f);
            }
        }
    }

    /** Marks the app folder as one whose data may be cached (the offline.json "cache" flag). */
    public static void createCacheFile(boolean cache, File appDir) {
        File marker = new File(appDir, MundoConstants.CACHE_PATH);
        try {
            if (cache) {
                marker.createNewFile();
            } else {
                marker.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
