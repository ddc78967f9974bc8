package com.brarara.mundo.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.android.persistent.http.HttpLoggingInterceptor;
import com.brarara.common.JsonUtil;
import com.brarara.common.Md5FileNameGenerator;
import com.brarara.mundo.R;
import com.brarara.mundo.config.SysConfig;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.service.ApiService;
import com.brarara.service.service.BaseService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;
import com.onehilltech.metadata.ManifestMetadata;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.zeroturnaround.zip.ZipUtil;

/**
 *
 *
 *
 *  目录结构:
 *      <app_data_dir>/.WCS_DATA/media  => 媒体数据存放目录
 *      <app_data_dir>/.WCS_DATA/.tmp   => 临时文件，目录
 *      <files_dir>/offline             => 微服务离线数据目录
 *
 *
 */

public class MundoService extends BaseService
{
    private static final String initMarker = "mundo_init";
    /**
     * Folder name for app data, placed under external storage when it is mounted and under the
     * internal files dir otherwise.
     */
    private static final String appDataDirName = ".WCS_DATA";

    /**
     * Returns the holder's instance, which the JVM builds once, on first access to
     * MundoServiceHolder.
     */
    public static synchronized MundoService getInstance()
    {
        return MundoService.MundoServiceHolder.instance;
    }

    /**
     * Like the other getters, this creates the folder if it is absent and ignores the mkdirs
     * result, so callers get the File whether or not creation worked.
     */
    public File getMediaDataDir()
    {
        File dir = new File(getAppDataDir(), "media");

        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    public File getTmpDir()
    {
        File dir = new File(getAppDataDir(), ".tmp");

        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    /**
     * Chooses the location on each call, so the returned path can switch between external and
     * internal storage if the mount state changes between calls.
     */
    public File getAppDataDir()
    {
        File dir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            dir = new File(Environment.getExternalStorageDirectory(), appDataDirName);
        }
        else
        {
            dir = new File(this.context.getFilesDir(), appDataDirName);
        }

        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    /**
     * The name is used as given, so a name containing separators creates nested folders.
     */
    public File getAssignmentDir(String name)
    {
        File dir = new File(this.getAppDataDir(), name);
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    /**
     * Fire-and-forget startup: unpacking runs on an IO thread, and the subscription has no
     * handlers, so callers get no result or completion signal.
     */
    public void init()
    {
        Observable.<String>create(s -> this.initInBackground(s))
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe();
    }

    /**
     * Runs the whole unpack synchronously, then emits one message; onComplete is never called.
     */
    private void initInBackground(ObservableEmitter<String> subscribe) throws Exception
    {
        this.uncompress();
        subscribe.onNext("init kayle completed");
    }

    /**
     * Each step checks its own saved version first, so repeated calls skip copies that are already
     * current; the V2 asset is handled only on the China edition.
     */
    public void uncompress()
    {
        this.unpackAssetIfOutdated(sysConfig.kayleVersion, sysConfig.kayleUrl, "kayle.zip");

        if(SystemService.getInstance().isChinaEdition()){
            this.unpackAssetIfOutdated(sysConfig.kayleVersionV2, sysConfig.kayleV2Url, "kayleV2.zip");
        }

        unpackStaticIfOutdated();
    }

    /**
     * Unzip static libs
     */
    private void unpackStaticIfOutdated()
    {
        int version = this.sysConfig.staticLibsVersion;
        File staticDir = this.getStaticDir();
        String assetsFileName = "static.zip";

        // getStaticDir has just created the folder, so this branch turns on size: an empty folder
        // goes straight to unpacking, and a non-empty one is compared against its metadata file.
        if (staticDir.exists() && FileUtils.sizeOf(staticDir) > 0)
        {
            File metadataFile = new File(staticDir, "metadata");
            if (metadataFile.exists())
            {
                try
                {
                    String versionString = FileUtils.readFileToString(metadataFile);

                    // Only an all-digit metadata file is compared; a missing or non-numeric one
                    // leaves the folder as it is. Example: metadata 3 with staticLibsVersion 5
                    // unpacks again, while metadata 5 does not.
                    if (NumberUtils.isDigits(versionString))
                    {
                        int __version = Integer.parseInt(versionString);
                        if (__version < version)
                        {
                            // Unlike the kayle path, the folder is not cleaned first, so the
                            // archive is unpacked over the existing files and files absent from it
                            // remain.
                            this.unpackAsset(staticDir, assetsFileName);
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();

                    // FIXME: 未处理 readFileToString 异常会导致无法做静态库更新
                }
            }
        }
        else
        {
            this.unpackAsset(staticDir, assetsFileName);
        }
    }

    private void unpackAssetIfOutdated(int version, String kayleUrl, String assetsFileName)
    {
        // Each bundle url maps to its own hashed folder under offline, so different urls such as
        // kayleUrl and kayleV2Url keep separate files.
        File kayleDir = this.getHashedCacheDir(kayleUrl);

        if (kayleDir.exists() && FileUtils.sizeOf(kayleDir) > 0)
        {
            // read the json offline and check the version in the file.
            JsonObject json = this.readOfflineJson(kayleUrl);
            // A missing offline.json or version key reads as -1 and forces a reinstall. Example:
            // saved 2 with config 3 cleans and unpacks; saved 3 keeps the folder.
            int __version = JsonUtil.jsonElementToInteger(json.get("version"), -1);

            if (__version == -1 || __version < version)
            {
                // Need to clear the current files, and reinstall the kayle.s
                try
                {
                    // Cleaning first removes files left by the older bundle; if cleaning fails,
                    // the asset is still unpacked over what remains.
                    FileUtils.cleanDirectory(kayleDir);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                this.unpackAsset(kayleDir, assetsFileName);
            }
        }
        else
        {
            this.unpackAsset(kayleDir, assetsFileName);
        }
    }


    /**
     * Copies the named asset into workingDir, unpacks it there and deletes the copy. Any failure
     * is printed and swallowed, so callers cannot tell whether unpacking happened.
     */
    private void unpackAsset(File workingDir, String asset)
    {
        InputStream in = null;
        File tmpFile = null;

        try
        {
            tmpFile = new File(workingDir, asset);
            in = this.context.getAssets().open(asset);

            OutputStream out = new FileOutputStream(tmpFile);
            IOUtils.copy(in, out);

            ZipUtil.unpack(tmpFile, workingDir);
            tmpFile.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Extract a zip stream into the target directory, skipping entries whose names start with a dot.
     */
    private void unzip(InputStream in, File targetDir) throws IOException
    {
        if (!targetDir.exists())
            targetDir.mkdirs();

        ZipInputStream zipIn = new ZipInputStream(in);
        ZipEntry entry = zipIn.getNextEntry();
        // One 1 MiB buffer is reused for every entry.
        byte[] buffer = new byte[1048576];

        while (entry != null)
        {
            if (!entry.isDirectory())
            {
                File entryFile = new File(targetDir, entry.getName());

                // Only the start of the whole entry name is checked, so a dot file inside a
                // folder, such as a/.b, is still written.
                if (entry.getName().startsWith("."))
                {
                    entry = zipIn.getNextEntry();
                    continue;
                }

                // Parent folders are made before the file, so nested entries still extract when
                // their folder entry comes later or is absent.
                if (!entryFile.exists())
                {
                    entryFile.getParentFile().mkdirs();
                    entryFile.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(entryFile);

                while (true)
                {
                    // ZipInputStream returns -1 at the end of the current entry, which ends the
                    // copy for this file.
                    int read = zipIn.read(buffer);
                    if (read <= 0)
                        break;

                    out.write(buffer, 0, read);
                }

                out.close();
            }
            else
            {
                if (entry.getName().startsWith("."))
                {
                    entry = zipIn.getNextEntry();
                    continue;
                }

                File entryDir = new File(targetDir, entry.getName());

                if (!entryDir.exists())
                    entryDir.mkdirs();
            }

            entry = zipIn.getNextEntry();
        }

        zipIn.close();
    }

    public SysConfig getSysConfig()
    {
        return sysConfig;
    }

    /**
     * Filled from manifest meta-data in the constructor; on failure it keeps whatever a new
     * SysConfig holds.
     */
    private SysConfig sysConfig;
    /**
     * Shared by the descriptor and file downloads, with 10 s connect and write timeouts and a 30 s
     * read timeout.
     */
    private OkHttpClient httpClient;

    private MundoService()
    {
        new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT, this.context);

        this.httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

        this.sysConfig = new SysConfig();

        try
        {
            // Copies manifest meta-data values into sysConfig. Each of the four checked exceptions
            // is printed and ignored, so construction always finishes.
            ManifestMetadata.get(this.context).initFromMetadata(this.sysConfig);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (final IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (final ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (final InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when an update is needed; the version comes from the remote jsonObject and
     * offlineVersion from the saved offline.json. Example: remote 4 with saved 3 gives true; saved
     * 4 with every lib and module path present gives false.
     */
    public boolean checkKayleVersion(String kayleUrl, final JsonObject jsonObject, Context context)
    {
        // Get the remote version and the offline version of the kayle.
        int version = JsonUtil.jsonElementToInteger(jsonObject.get("version"));
        int offlineVersion = JsonUtil.jsonElementToInteger(this.readOfflineJson(kayleUrl).get("version"), -1);

        // An update is needed if the offline version is missing or older, or if any lib or
        // module is not installed.
        return offlineVersion == -1 || offlineVersion < version ||
            this.checkLibsInstalled(jsonObject, kayleUrl, context) == 0 ||
            this.checkModulesInstalled(jsonObject, kayleUrl, context) == 0;
    }


    /**
     * Writes the bundled share_logo drawable once as a PNG into the image cache and reuses that
     * file afterwards. Returns its absolute path, or null when the file cannot be created or any
     * step throws.
     */
    public String getDefaultShareImagePath()
    {
        try
        {
            File imageCacheDir = MediaService.getInstance().getImageCacheDir();
            File imageFile = new File(imageCacheDir, "share_logo.png");

            if (!imageFile.exists())
            {
                if (!imageFile.createNewFile())
                    return null;

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }

            return imageFile.getAbsolutePath();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches the descriptor through ApiService, subscribing on an IO thread and delivering
     * results on the Android main thread.
     */
    public Observable<com.brarara.service.http.Response> getKayleOfflineJson(String url)
    {
        return ApiService.getInstance().get(url, false, null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError(throwable -> {
            });
    }

    /**
     * Overwrites the offline.json of the url's hashed folder with jsonObject; write errors are
     * printed and ignored.
     */
    public void writeOfflineJsonFile(String url, com.google.gson.JsonObject jsonObject)
    {
        File cacheDir = this.getHashedCacheDir(url);
        File jsonFile = new File(cacheDir.getAbsolutePath() + File.separator + "offline.json");

        try
        {
            FileUtils.writeStringToFile(jsonFile, jsonObject.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: a missing file or a read error gives an empty object, which the callers'
     * version lookups turn into -1.
     */
    private JsonObject readOfflineJson(String url)
    {
        File jsonFile = new File(this.getHashedCacheDirPath(url), "offline.json");

        if (!jsonFile.exists())
            return new JsonObject();

        try
        {
            return JsonUtils.parseToJsonObject(IOUtils.toString(new FileInputStream(jsonFile)));
        }
        catch (IOException e)
        {
            return new JsonObject();
        }
    }

    /**
     * Nothing runs until subscription; then downloadKayleFiles runs on the subscribing thread,
     * sends progress to downloadListener and emits the entry URI on the returned stream.
     */
    public Observable<String> downloadKayle(String kayleUrl, JsonObject offlineJson, PublishSubject<String> downloadListener, DownloadCancelable cancelable)
    {
        return Observable.create(subscribe -> this.downloadKayleFiles(offlineJson, kayleUrl, downloadListener, cancelable, subscribe));
    }

    /**
     * Deletes the url's cache folder, offline.json included, so the next download sees version -1
     * and fetches every bundle file again; libs live in the static folder and are kept.
     */
    public Observable<String> redownloadKayleFile(String kayleUrl, JsonObject offlineJson, PublishSubject<String> downloadListener, DownloadCancelable cancelable)
    {
        // Clean the cache directory and try to redownload the file.
        try
        {
            // ensureCacheDir creates the folder only for it to be deleted; downloadKayleFiles
            // recreates it through getHashedCacheDir.
            File cacheDir = this.ensureCacheDir(kayleUrl);
            File staticDir = this.getStaticDir();

            if (cacheDir.exists())
            {
                FileUtils.deleteDirectory(cacheDir);
            }

            if (!staticDir.exists())
            {
                this.unpackAsset(this.getStaticDir(), "static.zip");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return this.downloadKayle(kayleUrl, offlineJson, downloadListener, cancelable);
    }

    /**
     * Passing null makes downloadKayleFiles fetch the descriptor from url itself.
     */
    public Observable<String> updateKayle(String url, PublishSubject<String> downloadListener, DownloadCancelable cancelable)
    {
        return this.downloadKayle(url, null, downloadListener, cancelable);
    }

    private void downloadKayleFiles(JsonObject offlineJson, String kayleUrl, PublishSubject<String> downloadListener, DownloadCancelable downloadCancelable, ObservableEmitter<String> subscribe) throws Exception
    {
        try
        {
            if (offlineJson == null)
            {
                // If the json does not exist, then we need to download it
                // using the provided url. If there is an error, we just set
                // the json parameter to null.
                Request req = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build())
                    .url(kayleUrl)
                    .build();
                // The request carries max-age 0, so it asks for a fresh descriptor rather than a
                // cached one.
                Response resp = this.httpClient.newCall(req).execute();

                if (resp.isSuccessful())
                {
                    // A non-2xx reply leaves offlineJson null, which ends in the error just below.
                    offlineJson = JsonUtils.parseToJsonObject(resp.body().string());
                }
                else
                {
                    offlineJson = null;
                }
            }

            if (offlineJson == null)
            {
                subscribe.onError(new Exception(this.context.getResources().getString(R.string.file_exception)));

                return;
            }

            // Get the directory for all of the files.
            File cacheDir = this.getHashedCacheDir(kayleUrl);

            // Construct the download list.
            List<JsonObject> downloadList;
            {
                // Downloads run in list order: missing libs first, then missing modules, then
                // bundle files when the version is newer.
                downloadList = new ArrayList<JsonObject>();
                // This is the remote version; the saved one is read from disk below.
                int version = JsonUtil.jsonElementToInteger(offlineJson.get("version"));

                // Collect the missing libraries and modules to download.
                List<JsonObject> missingLibs = this.collectMissingLibs(offlineJson);
                // collectModuleDownloads may delete a missing module's parent folder before
                // queuing it.
                List<JsonObject> missingModules = this.collectModuleDownloads(kayleUrl, offlineJson);

                downloadList.addAll(missingLibs);
                downloadList.addAll(missingModules);

                // Add the kayle files when the offline version is missing or older.
                JsonObject offlineInfo = this.readOfflineJson(kayleUrl);
                int offlineVersion = JsonUtil.jsonElementToInteger(offlineInfo.get("version"), -1);

                // Example: remote 5 with saved 4, or with no saved file (-1), queues every files
                // entry; saved 5 downloads only the missing libs and modules.
                if (offlineVersion == -1 || offlineVersion < version)
                {
                    List<JsonObject> downloads = this.buildFileEntries(kayleUrl, offlineJson);
                    // Paths come from the descriptor's full module list, so module folders survive
                    // the cleanup below even when they were not queued.
                    List<String> skipModulePaths = this.collectModulePaths(kayleUrl, offlineJson);

                    downloadList.addAll(downloads);

                    // delete the files that are not modules when updating the kayle
                    this.deleteStaleFiles(cacheDir, skipModulePaths);
                }
            }

            // start downloading
            {
                // Progress is sent as "count/total": it starts at 1 before the first file and
                // rises by delta after each finished file; an empty list still sends "1/0".
                int downloadCount = 1, delta = 1; int totalCount = downloadList.size();
                downloadListener.onNext("1/" + totalCount);

                for (JsonObject jsonObject : downloadList)
                {
                    // Cancellation is polled once per file, so a file that is already downloading
                    // finishes before the stop takes effect.
                    if (downloadCancelable != null && downloadCancelable.cancel())
                    {
                        subscribe.onError(new Exception(this.context.getString(R.string.cancel_download)));

                        return;
                    }

                    String url = JsonUtil.jsonElementToString(jsonObject.get("url"));
                    String fileDir = JsonUtil.jsonElementToString(jsonObject.get("fileDir"));
                    String fileName = JsonUtil.jsonElementToString(jsonObject.get("fileName"));

                    // fileDir in each entry is already absolute, built from the cache or static
                    // folder path.
                    File parentFile = new File(fileDir);
                    File destFile = new File(parentFile.getAbsolutePath(), fileName);

                    // Rejects any destination whose canonical path leaves both the cache and
                    // static folders, such as a name containing ../; the check runs before any
                    // folder is made or data is written.
                    if (!this.isInsideDir(cacheDir, destFile) && !this.isInsideDir(this.getStaticDir(), destFile))
                    {
                        subscribe.onError(new Exception(this.context.getString(R.string.file_exception) + fileName));

                        return;
                    }

                    if (!parentFile.exists())
                    {
                        parentFile.mkdirs();
                    }

                    // A failed file removes the whole cache folder, saved offline.json included,
                    // so the next attempt starts from version -1; files already placed in the
                    // static folder stay.
                    if (!this.downloadFile(url, destFile))
                    {
                        FileUtils.deleteDirectory(cacheDir);
                        subscribe.onError(new Exception(this.context.getString(R.string.file_exception) + fileName));

                        return;
                    }

                    downloadListener.onNext(((downloadCount += delta) + "/" + totalCount));
                }
            }

            // construct the kayle cache entry point
            {
                // Written only after every download has succeeded, so an interrupted run leaves
                // the old or missing version and is retried next time.
                this.saveOfflineMetadata(kayleUrl, offlineJson);

                int index = JsonUtil.jsonElementToInteger(offlineJson.get("index"));
                JsonArray files = JsonUtil.jsonElementToArray(offlineJson.get("files"));

                String kayleCacheDir = this.getHashedCacheDirPath(kayleUrl);
                String entryPoint = JsonUtil.jsonElementToString(files.get(index));
                String entryPointUri = this.buildFileUri(kayleCacheDir, entryPoint);

                subscribe.onNext(entryPointUri);
                subscribe.onComplete();
            }
        }
        catch (IOException ex)
        {
            // Only IOExceptions map to this message; other exceptions thrown here propagate to
            // Observable.create, which delivers them through onError.
            ex.printStackTrace();
            subscribe.onError(new Exception(this.context.getString(R.string.file_exception)));
        }
    }

    /**
     * Stores only the version and the entry-point URI, not the full descriptor; the version checks
     * read just version back from this file.
     */
    private void saveOfflineMetadata(String kayleUrl, JsonObject offlineJson)
    {
        JsonArray files = JsonUtil.jsonElementToArray(offlineJson.get("files"));
        int version = JsonUtil.jsonElementToInteger(offlineJson.get("version"));

        int index = JsonUtil.jsonElementToInteger(offlineJson.get("index"));
        String kayleCacheDir = this.getHashedCacheDirPath(kayleUrl);
        String entryPoint = JsonUtil.jsonElementToString(files.get(index));

        String entryPointUri = this.buildFileUri(kayleCacheDir, entryPoint);

        // Save the version and the entry point in the kayle cache directory.
        JsonObject offlineKayle = new JsonObject();

        offlineKayle.addProperty("version", version);
        offlineKayle.addProperty("url", entryPointUri);

        this.writeOfflineJsonFile(kayleUrl, offlineKayle);
    }

    /**
     * Computes each module's target folder under the cache folder as collectModuleDownloads does,
     * but without checking existence. Example: ui/button becomes ui/button/ui.js, giving the kept
     * path <cache>/ui/button/. Every .zip in the path text is removed, not only a trailing one.
     */
    private List<String> collectModulePaths(String kayleUrl, JsonObject offlineJson)
    {
        JsonArray modulesArray = JsonUtil.jsonElementToArray(offlineJson.get("modules"));
        List<String> collectPathToSkip = new ArrayList<String>();

        int moduleCount = modulesArray.size();
        File cacheDir = this.getUrlCacheDir(kayleUrl);
        String offlineUrl = this.stripOfflineJson(kayleUrl);

        for (int i = 0; i < moduleCount; ++i)
        {
            String module = JsonUtil.jsonElementToString(modulesArray.get(i));
            module = this.normalizeModuleName(module);

            String moduleUrl = offlineUrl + "/" + module;
            JsonObject moduleAttrs= this.buildDownloadEntry(cacheDir.getAbsolutePath(), module, moduleUrl, true);
            String fileDir = JsonUtil.jsonElementToString(moduleAttrs.get("fileDir"));
            if (StringUtils.isNotEmpty(fileDir))
            {
                fileDir = StringUtils.replace(fileDir, ".zip", "");
            }
            collectPathToSkip.add(fileDir);
        }

        return collectPathToSkip;
    }

    /**
     * Looks only at direct children of baseDir: a child is kept when it is the parent folder of
     * some kept path, otherwise it is deleted with everything beneath it. Example: with kept path
     * <cache>/ui/button/, <cache>/ui survives and <cache>/index.html is removed. A kept path only
     * protects a direct child when its folder sits two levels below baseDir.
     */
    private void deleteStaleFiles(File baseDir, List<String> moduleDirs)
    {
        if (baseDir == null || !baseDir.exists())
            return;

        File[] files = baseDir.listFiles();

        for (File f : files)
        {
            if (!this.isParentInList(f.getAbsolutePath(), moduleDirs))
            {
                FileService.getInstance().delFolder(f.getAbsolutePath());
            }
        }
    }

    /**
     * Compares strings exactly, so f and the listed paths must be built from the same absolute
     * base to match.
     */
    private boolean isParentInList(String f, List<String> parentNameList)
    {
        for (String parentName : parentNameList)
        {
            File parent = new File(parentName);

            if (f.equals(parent.getParent()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Libs sit in the shared static folder and their paths depend only on the lib name, so one
     * present copy satisfies every descriptor naming it. Zip libs are judged by their folder being
     * missing or empty, plain libs by the file itself.
     */
    private List<JsonObject> collectMissingLibs(JsonObject offlineJson)
    {
        JsonArray libraries = JsonUtils.jsonElementToArray(offlineJson.get("libs"));
        List<JsonObject> downloadList = new ArrayList<JsonObject>();

        int libCount = libraries.size();
        String libDir = this.getStaticLibDir();

        for (int i = 0; i < libCount; ++i)
        {
            String libName = JsonUtils.jsonElementToString(libraries.get(i));
            libName = this.normalizeModuleName(libName);

            // The lib URL is a fixed base plus the normalized name, not a path relative to the
            // descriptor URL.
            String libUrl = "https://static.example/" + libName;

            JsonObject libEntry = this.buildDownloadEntry(libDir, libName, libUrl, true);

            String filePath = JsonUtils.jsonElementToString(libEntry.get("fileDir"));
            String fileName = JsonUtils.jsonElementToString(libEntry.get("fileName"));

            File file = new File(filePath);

            if (StringUtils.isNotEmpty(filePath) && StringUtils.isNotEmpty(fileName))
            {
                if (fileName.endsWith(".zip"))
                {
                    // A zipped lib is downloaded when its directory is empty.
                    if (!file.exists() || (file.isDirectory() && file.list().length == 0))
                        downloadList.add(libEntry);
                }
                else
                {
                    // A lib that is not a zip is downloaded when the file does not exist.
                    File jsFile = new File(filePath, fileName);

                    if (!jsFile.exists())
                        downloadList.add(libEntry);
                }
            }
        }

        return downloadList;
    }

    /**
     * Returns 0 at the first module whose path is missing under the cache folder, and -1 when all
     * exist, including when the list is empty.
     */
    private int checkModulesInstalled(JsonObject offlineJson, String kayleUrl, Context context)
    {
        JsonArray modules = JsonUtil.jsonElementToArray(offlineJson.get("modules"));

        int moduleCount = modules.size();
        File cacheDir = this.getUrlCacheDir(kayleUrl);

        for (int i = 0; i < moduleCount; ++i)
        {
            String module = JsonUtil.jsonElementToString(modules.get(i));
            module = this.normalizeModuleName(module);


            if (module != null && module.endsWith(".zip"))
            {
                // For a zip module only its folder is checked, because downloadFile unpacks the
                // archive there and deletes it. Example: a/b/c.zip checks a/b/.
                String fileName = this.getFileNameFromUrl(module);
                module = StringUtils.replace(module, fileName, "");
            }

            File file = new File(cacheDir, module);

            // a missing module means the kayle is not fully installed.
            if (!file.exists())
                return 0;
        }

        return -1;
    }

    /**
     * Same 0 or -1 contract as checkModulesInstalled, checked against the static folder.
     */
    private int checkLibsInstalled(JsonObject offlineJson, String kayleUrl, Context context)
    {
        JsonArray libraries = JsonUtil.jsonElementToArray(offlineJson.get("libs"));
        int libCount = libraries.size();

        String libDir = this.getStaticLibDir();

        for (int i = 0; i < libCount; ++i)
        {
            String libName = JsonUtil.jsonElementToString(libraries.get(i));
            libName = this.normalizeModuleName(libName);


            if (libName != null && libName.endsWith(".zip"))
            {
                String fileName = this.getFileNameFromUrl(libName);
                libName = StringUtils.replace(libName, fileName, "");
            }

            // a missing lib means the kayle is not fully installed.
            File file = new File(libDir, libName);

            if (!file.exists())
                return 0;
        }

        return -1;
    }

    /**
     * Normalize the module name.
     *
     * @param moduleInfo The current format of the module name is [<protocol>]name1/name2
     * @return The module string is name1/name2/name1.js
     */
    private String normalizeModuleName(String moduleInfo)
    {
        String[] segments = this.splitPathSegments(moduleInfo);

        int segmentCount = segments.length;

        // Names with one or two segments, or with a bracket prefix, are rewritten; longer plain
        // paths pass through with only {p} replaced.
        if ((segments == null || segmentCount <= 2) || moduleInfo.startsWith("["))
        {
            // A missing prefix defaults to js, which becomes the file extension. Examples:
            // ui/button gives ui/button/ui.js; [css]ui/button gives ui/button/ui.css.
            String replacedModuleInfo = moduleInfo.startsWith("[") ? moduleInfo : "[js]" + moduleInfo;
            String tempModuleInfo = "";

            Pattern pattern = Pattern.compile("(\\[(\\S+)\\])?([^/\\s]+)/([^/\\s]+)");
            Matcher matcher = pattern.matcher(replacedModuleInfo);

            int matchLeng = matcher.groupCount();

            // groupCount is always 4, so each match overwrites the result and the last match wins;
            // a name with no slash never matches and yields an empty string.
            while (matcher.find())
            {
                if (matchLeng >= 1)
                {
                    replacedModuleInfo = matcher.group(2);
                    String group3 = matcher.group(3);
                    String group4 = matcher.group(4);

                    tempModuleInfo = group3 + "/" + group4 + "/" + group3 + "." + replacedModuleInfo;
                }
            }

            moduleInfo = tempModuleInfo;
        }

        // Replace the platform placeholder with the correct value.
        return this.replacePlatformPlaceholder(moduleInfo);
    }

    /**
     * Returns true only for a 2xx response whose body has been copied. A .zip is unpacked into its
     * parent folder and then removed, so only its contents remain. Non-2xx replies and
     * IOExceptions give false.
     */
    private boolean downloadFile(String fileUrl, File destFile)
    {
        Request req = new Request.Builder()
            .cacheControl(new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build())
            .url(fileUrl).build();

        try
        {
            Response resp = this.httpClient.newCall(req).execute();

            if (resp.isSuccessful())
            {
                InputStream in = resp.body().byteStream();
                OutputStream out = new FileOutputStream(destFile);

                IOUtils.copy(in, out);

                if (destFile.getAbsolutePath().endsWith(".zip"))
                {
                    ZipUtil.unpack(destFile, destFile.getParentFile());
                    destFile.delete();
                }

                return true;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Maps each files entry to a download under the cache folder, keeping its relative folders.
     * Example: js/app.js gives fileDir <cache>/js/, fileName app.js, and the descriptor base plus
     * /js/app.js as its url.
     */
    private List<JsonObject> buildFileEntries(String offlineUrl, JsonObject offlineJson)
    {
        JsonArray files = JsonUtil.jsonElementToArray(offlineJson.get("files"));
        List<JsonObject> downloadList = new ArrayList<JsonObject>();

        int fileCount = files.size();
        String rootDir = this.getHashedCacheDirPath(offlineUrl);
        String offlineUrlStripped = this.stripOfflineJson(offlineUrl);

        for (int i = 0; i < fileCount; ++i)
        {
            String file = JsonUtil.jsonElementToString(files.get(i));
            String fileUrl = offlineUrlStripped + "/" + file;
            JsonObject fileAttrs = this.buildEntry(rootDir, file, fileUrl);
            downloadList.add(fileAttrs);
        }

        return downloadList;
    }

    /**
     * Queues a module only when its target folder is missing. Before queuing, the folder's parent
     * is deleted if it lies inside the cache folder. Example: with <cache>/ui/button missing,
     * <cache>/ui is removed and ui/button/ui.js is queued.
     */
    private List<JsonObject> collectModuleDownloads(String offlineUrl, JsonObject offlineJson)
    {
        JsonArray modulesArray = JsonUtil.jsonElementToArray(offlineJson.get("modules"));
        List<JsonObject> downloadList = new ArrayList<JsonObject>();

        // Modules are stored under the md5 hashed cache directory of the offline url.
        int moduleCount = modulesArray.size();
        File cacheDir = this.getUrlCacheDir(offlineUrl);
        String offlineUrlStripped = this.stripOfflineJson(offlineUrl);

        for (int i = 0; i < moduleCount; ++i)
        {
            String module = JsonUtil.jsonElementToString(modulesArray.get(i));
            module = this.normalizeModuleName(module);

            String moduleUrl = offlineUrlStripped + "/" + module;

            JsonObject moduleAttrs = this.buildDownloadEntry(cacheDir.getAbsolutePath(), module, moduleUrl, true);

            String fileDir = JsonUtil.jsonElementToString(moduleAttrs.get("fileDir"));

            if (StringUtils.isNotEmpty(fileDir))
            {
                if (fileDir.endsWith(".zip"))
                {
                    fileDir = fileDir.replace(".zip", "");
                }

                File moduleFileDir = new File(fileDir);
                if (!moduleFileDir.exists())
                {
                    if (this.isInsideDir(cacheDir, moduleFileDir))
                    {
                        FileService.getInstance().delFolder(moduleFileDir.getParent());
                    }
                    downloadList.add(moduleAttrs);
                }
            }
        }

        return downloadList;
    }

    /**
     * Appending the separator stops sibling prefixes from matching: base /a/b does not contain
     * /a/bc/x, and the base folder itself does not count as inside. Canonical paths resolve ..
     * segments, and an IOException counts as outside.
     */
    private boolean isInsideDir(File baseDir, File file)
    {
        try
        {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private JsonObject buildEntry(String fileDir, String file, String referencePath)
    {
        return this.buildDownloadEntry(fileDir, file, referencePath, false);
    }

    /**
     * fileName is the last segment with {p} replaced. For paths of two or more segments, fileDir
     * is the root joined with the path with that name text removed; otherwise it is the root
     * itself. Example: root /r with ui/button/ui.js gives /r/ui/button/ and ui.js. The url is
     * stored unchanged.
     */
    private JsonObject buildDownloadEntry(String rootDirectory, String referencePath, String url, boolean isModuleModel)
    {
        String fileName = this.getFileNameFromUrl(referencePath);

        String fileDestDir;
        if (StringUtils.isNotEmpty(referencePath) && referencePath.split("/").length >= 2)
        {
            fileDestDir = (rootDirectory + File.separator + referencePath).replace(fileName, "");
        }
        else
        {
            fileDestDir = rootDirectory;
        }

        JsonObject entry = new JsonObject();
        entry.addProperty("url", url);
        entry.addProperty("fileDir", fileDestDir);
        entry.addProperty("fileName", fileName);

        return entry;
    }

    /**
     * Returns null rather than an empty array for a null or empty path.
     */
    private String[] splitPathSegments(String file)
    {
        return StringUtils.isNotEmpty(file) ? file.split("/") : null;
    }

    /**
     * A single-segment input is returned whole; both cases get {p} replaced with android.
     */
    private String getFileNameFromUrl(String file)
    {
        String[] segments = this.splitPathSegments(file);

        int segmentCount = segments.length;

        return this.replacePlatformPlaceholder(  segments != null && segmentCount > 1 ? segments[segmentCount - 1] : file);
    }

    private String replacePlatformPlaceholder(String file)
    {
        return file.replace("{p}", "android");
    }

    /**
     * Joins with the platform separator; an absolute folder path yields three slashes after file:.
     */
    private String buildFileUri(String kayleCacheDir, String entryPoint)
    {
        return "file://" + kayleCacheDir + File.separator + entryPoint;
    }

    /**
     * Removes offline.json from the url and keeps the trailing slash; a url that does not end in
     * offline.json yields an empty base.
     */
    private String stripOfflineJson(String offlineUrl)
    {
        return StringUtils.isNotEmpty(offlineUrl) && offlineUrl.endsWith("offline.json") ? offlineUrl.replace("offline.json", "") : "";
    }

    private File getUrlCacheDir(String url)
    {
        return this.getHashedCacheDir(url);
    }

    private String getHashedCacheDirPath(String url)
    {
        File dir = this.getHashedCacheDir(url);
        return dir.getAbsolutePath();
    }

    /**
     * The folder name is what Md5FileNameGenerator produces from the full url string, so any
     * difference in the url gives a separate folder.
     */
    private File getHashedCacheDir(String url)
    {
        String hashedUrl = this.md5FileName(url);
        File targetDirPath = new File(this.getOfflineDir(), hashedUrl);

        if (!targetDirPath.exists())
        {
            targetDirPath.mkdirs();
        }

        return targetDirPath;
    }

    private String md5FileName(String url)
    {
        return Md5FileNameGenerator.generate(url);
    }

    /**
     * getHashedCacheDir already creates the folder, so this returns the same File.
     */
    private File ensureCacheDir(String url)
    {
        File cacheDir = this.getHashedCacheDir(url);

        if (!cacheDir.exists())
            cacheDir.mkdirs();

        return cacheDir;
    }

    /**
     * Root of all offline data; unlike the app data dir, it always lies in internal storage.
     */
    private File getOfflineDir()
    {
        File apiCacheDir = new File(this.context.getFilesDir(), "offline");
        if (!apiCacheDir.exists())
            apiCacheDir.mkdirs();

        return apiCacheDir;
    }

    private File getStaticDir()
    {
        File apiCacheDir = new File(this.getOfflineDir(), "static");
        if (!apiCacheDir.exists())
            apiCacheDir.mkdirs();

        return apiCacheDir;
    }

    /**
     * Resolves to the same folder as getStaticDir, so libs and the unpacked static.zip share it.
     */
    private String getStaticLibDir()
    {
        File staticLibDir = new File(this.getOfflineDir(), "static");

        if (!staticLibDir.exists())
            staticLibDir.mkdirs();

        // Prepare the static lib directory to unzip the file.s
        File dirToUnzip = this.getStaticDir();

        if (!dirToUnzip.exists())
            dirToUnzip.mkdirs();

        return dirToUnzip.getAbsolutePath();
    }

    /**
     * A callback that allows a download operation
     * to be cancelled.
     */
    public interface DownloadCancelable
    {
        /**
         * Polled before each file download; returning true stops the download with an error.
         */
        public abstract boolean cancel();
    }

    /**
     * Holder idiom: instance is built when this class is first accessed, not when MundoService
     * loads.
     */
    public static final class MundoServiceHolder
    {
        public static final MundoService instance = new MundoService();

        private MundoServiceHolder() {}
    }

    public String getOfflineUrl(String url)
    {
        String offlineUrl = "";

        // Creates the hashed folder as a side effect, even when an empty string is returned.
        File dir = this.getHashedCacheDir(url);
        String urlCacheDir = dir.getAbsolutePath();

        // Read the json from the disk to see if it exists.
        String faUrl = url;
        String []urls = faUrl.split("/");

        FileService fileService = FileService.getInstance();
        File dio = fileService.getOfflineFilesDir();
        String localKayleOfflineJsonFilePath = dio.getAbsolutePath() + "/" + urls[urls.length - 1];
        String jsonStr  = OfflineUrl.readJson(localKayleOfflineJsonFilePath);

        if (StringUtils.isNotEmpty(jsonStr))
        {
            try
            {
                JsonObject offlineJson = new JsonParser().parse(jsonStr).getAsJsonObject();

                offlineUrl = JsonUtil.jsonElementToString(JsonUtil.jsonElementToArray(offlineJson.get("files")).get(0));
                return this.buildFileUri(urlCacheDir, offlineUrl);
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
            }
        }

        return "";
    }

    public String getMediaDataDir(String url)
    {
        if (url.startsWith("file://"))
        {
            Uri uri = Uri.parse(url);

            return uri.getPath();
        }

        return url;
    }

    /**
     * Same conversion as getMediaDataDir(String).
     */
    public String stripFileProtocol(String url)
    {
        if (url.startsWith("file://"))
        {
            Uri uri = Uri.parse(url);
            url = uri.getPath();
        }

        return url;
    }
}
