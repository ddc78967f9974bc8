package com.brarara.mundo.util;

import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.FileService;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the Kayle web app and its downloaded data live, for serving them without a network.
 */
public class OfflineUrl {

    /** The Kayle V2 offline.json URL from the manifest meta-data KAYLE_V2_URL. */
    public static String getKayleV2Url() {
        return MundoService.getInstance().getSysConfig().kayleV2Url;
    }

    /** The file's text, or "" when it is missing or unreadable. */
    public static String readJson(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The downloaded copy of a Kayle data URL (".../data/&lt;dataSource&gt;.json"), looked up in the
     * data source's folder and then in the offline folder; null when there is none.
     */
    public static InputStream injectIsParams(String url) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int query = fileName.indexOf('?');
        if (query >= 0) {
            fileName = fileName.substring(0, query);
        }
        String dataSource = fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - 5) : fileName;
        FileService fileService = FileService.getInstance();
        File file = new File(fileService.getOfflineFilesFinalDataSourceDir(dataSource), fileName);
        if (!file.isFile()) {
            file = new File(fileService.getOfflineFilesDir(), fileName);
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Whether fileName is one of the names listed. */
    public static boolean getFileName(String[] names, String fileName) {
        if (names == null) {
            return false;
        }
        for (String name : names) {
            if (name.equals(fileName)) {
                return true;
            }
        }
        return false;
    }
}
