/*
 * Unpacks bundled web app assets into local storage and exposes the work as an RxJava Observable.
 * runInit deletes the web app cache directory and the static libraries directory, unzips
 * static.zip and kayle.zip from the APK assets into them, and writes an offline.json that points
 * at the unpacked index.html. The Once library marks INIT_TAG as done only after both unpack steps
 * succeed, so a failed run is repeated on the next init while a marked one is skipped. One
 * instance is created lazily through the nested holder class.
 */
package com.valbetia.mundo.service;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brarara.service.service.FileService;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;
import com.valbetia.mundo.util.DownloadWebAppFileUtil;
import com.valbetia.mundo.util.MundoFileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jonathanfinerty.once.Once;

import rx.Observable;
import rx.Subscriber;

public class MundoService {

    private static final String INIT_TAG = "mundo_init";

    private String[] PRELOAD_ZIPS = {
            "index.html.zip",
            "default.zip",
            "img.zip",
            "index.html.zip",
            "js.zip",
            "client_project.zip",
            "png.zip",
            "warden.zip"
    };

    private String[] LIBRARY_ZIPS = {
            "underscore.zip",
            "jquery.mobile.custom.zip",
            "base.zip",
            "angular.zip",
            "jquery.mobile.zip",
            " jquery.zip",
            "bootstrap.zip",
            "mundo.zip",
            "require.zip",
            "fa.zip",
            "require-css.zip",
            "bootstrap.custom.zip",
            "png.resource.zip"

    };

    private MundoService() {}

    public static synchronized MundoService getInstance() {
        return MundoServiceHolder.INSTANCE;
    }

    /**
     * Nothing runs until subscription, and each subscription calls runInit again; it emits only
     * onNext, never onCompleted or onError.
     */
    public Observable init() {
        return Observable.create(this::runInit);
    }

    final void runInit(Subscriber subscriber) {

        Context context = ApplicationContextManager.getApplicationContextInstance();
        File staticDir = getWebAppCacheDir();
        File libsDir =  MundoFileUtil.getStaticLibsDir(context);

        // Both directories are deleted first so the unpack starts from empty folders; the flag is
        // marked only when both steps succeed, so any failure leads to a full retry next time.
        if (!Once.beenDone(1, INIT_TAG)) {

            if (staticDir.exists()) {
                FileService.getInstance().delFolder(staticDir.getAbsolutePath());
            }

            if (libsDir.exists()) {
                FileService.getInstance().delFolder(libsDir.getAbsolutePath());
            }
            if (unpackStaticAssets() && unpackKayleAssets()) {
                Once.markDone(INIT_TAG);
            }
        }
        // Sent whether or not unpacking succeeded, so subscribers cannot tell failure from success
        // here.
        subscriber.onNext("init kayle completed");
    }

    private boolean unpackStaticAssets() {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        File staticLibsDir = MundoFileUtil.getStaticLibsDir(context);
        // Any exception, including a missing asset, makes this method return false.
        try {
            unzipAsset(context, "static.zip", staticLibsDir.getAbsolutePath(), true);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    private boolean unpackKayleAssets() {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        File cache = getWebAppCacheDir();
        boolean isSuccess = false;
        try {
            unzipAsset(context, "kayle.zip", cache.getAbsolutePath(), true);
            isSuccess = true;
        } catch (Exception ex) {

        }

        // offline.json is written only after a successful unzip; the result is false if either
        // step fails.
        if (isSuccess) {
            String indexFilePath = "index.html";
            String localUrl = DownloadWebAppFileUtil.getIndexFilePath(cache.getAbsolutePath(), indexFilePath);
            isSuccess = writeOfflineConfig(localUrl, cache);
        }

        return isSuccess;
    }


    private boolean writeOfflineConfig(String url, File cachedDir) {

        // *****************************************************************************************
        // Write offline json file
        // *****************************************************************************************
        int version = 301;
        // The file holds two fields, for example {"version":301,"url":"<index path>"}.
        JsonObject OfflineJsonObject = new JsonObject();
        OfflineJsonObject.addProperty("version", version);
        OfflineJsonObject.addProperty("url", url);

        boolean success = true;
        BufferedWriter bw = null;
        FileWriter fw = null;
        File file = new File(cachedDir, "offline.json");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(file.getAbsoluteFile());
            bw = new BufferedWriter(fw);
            bw.write(OfflineJsonObject.toString());
            bw.close();
        } catch (IOException ex)

        {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    private File getWebAppCacheDir() {
        Context context = ApplicationContextManager.getApplicationContextInstance();

        String kayleUrl = "http://kayle.example/offline.json";
        // The cache directory comes from DownloadWebAppFileUtil for this fixed address and is
        // created if it is missing.
        File cache = DownloadWebAppFileUtil.getCacheAppDir(context, kayleUrl);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Writes entries in archive order under outputDirectory; with isReWrite true every file is
     * overwritten, otherwise existing files are kept. mkdir creates one level only, so a
     * directory's entry must come before the entries inside it.
     */
    private void unzipAsset(Context context, String assetNamee, String outputDirectory, boolean isReWrite) throws IOException {
        File file = new File(outputDirectory);
        if(!file.exists()){
            file.mkdirs();
        }
        InputStream inputStream = context.getAssets().open(assetNamee);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // Files are copied in chunks of up to 1 MiB; the inner loop ends at the end of each entry,
        // where ZipInputStream.read returns -1.
        byte[] buffer = new byte[1024 * 1024];
        int count = 0;
        while(zipEntry != null){
            if(zipEntry.isDirectory()){
                File folder = new File(outputDirectory + File.separator + zipEntry.getName());
                if (isReWrite || !folder.exists())
                    folder.mkdir();
            }else {
                File entryFile = new File(outputDirectory + File.separator + zipEntry.getName());
                if(isReWrite || !entryFile.exists()){
                    entryFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    fileOutputStream.close();
                }
            }
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.close();
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization makes that thread-safe.
     */
    private static final class MundoServiceHolder {
        static final MundoService INSTANCE = new MundoService();
    }
}
