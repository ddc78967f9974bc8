/*
 * Copies, compresses and files away images and videos for the app, and resolves where each kind of
 * media lives on disk. Directory getters pick external storage when it is mounted and internal
 * storage otherwise, and create the folder on demand. The scaleImageTo and scaleStitchImageTo
 * methods resolve a source path, look it up in a disk-backed path cache, copy the file, optionally
 * write a JPEG thumbnail through compressImageToFile, and record the new path in that cache.
 * compressImage re-scans the image folders on a timer and queues CompressImageJob work for files
 * that still need it.
 */
package com.brarara.service.service;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import com.brarara.job.CompressImageJob;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.Priority;
import com.brarara.service.cache.ACache;
import com.brarara.service.utils.SpUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * One shared instance, created lazily by the holder class; every method relies on the context
 * inherited from BaseService and on FileService for the root folders.
 */
public class MediaService extends BaseService {

    /**
     * Folder name used by getOldVersionImageCacheDir, directly under the external storage root or
     * the internal files dir.
     */
    private static final String oldCacheDirName = ".WCS_DATA";

    private static final String imageDirName = "assignment-images";
    private static final String audioDirName = "assignment-audios";
    private static final String movieDirName = "assignment-movie";
    private static final String imagePathCacheDirName = "imagePath";

    /**
     * Size and entry limits handed to ACache.get for the path cache built in the constructor.
     */
    private static final int maxCacheBytes = 1024000000;
    private static final int maxCacheEntries = 1000;

    /**
     * Maps "source path-dirName" keys to the absolute path of the stored copy, so a repeat call
     * for the same source and folder can skip copying.
     */
    private ACache imageCache;
    private BaseImageDownloader imageDownloader;

    /**
     * The path cache lives in the internal files dir under imagePath, so cached mappings are kept
     * across process restarts.
     */
    private MediaService() {
        super();

        File cacheDir = new File(FileService.getInstance().getFilesDir(), imagePathCacheDirName);
        imageCache = ACache.get(cacheDir, maxCacheBytes, maxCacheEntries);

        imageDownloader = new BaseImageDownloader(context);
    }

    /**
     * The holder class is only initialised on first access, so the constructor and its disk setup
     * run once, on the first getInstance call.
     */
    public static synchronized MediaService getInstance() {
        return ImageServiceHolder.instance;
    }

    public static final class ImageServiceHolder {
        public static final MediaService instance = new MediaService();

        private ImageServiceHolder() {
        }
    }

    /**
     * Stores the mapping in the disk cache; findCacheImagePath reads it back with the same key.
     */
    private void cacheImagePath(String k, String v) {
        imageCache.put(k, v);
    }

    /**
     * Lets Compressor write a scaled, re-encoded copy of inputFile into dstDir, then renames that
     * copy to outputFile. Returns true only when outputFile exists after the rename, and false
     * when Compressor produced no file; Compressor errors propagate as exceptions to the caller.
     */
    private boolean compressImageToFile(
            int maxWidth, int maxHeight, int quality,
            Bitmap.CompressFormat compressFormat,
            File inputFile, File outputFile, File dstDir
    ) throws IOException {

        File compressFile = new Compressor(context)
                .setMaxWidth(maxWidth)
                .setMaxHeight(maxHeight)
                .setQuality(quality)
                .setCompressFormat(compressFormat)
                .setDestinationDirectoryPath(dstDir.getAbsolutePath())
                .compressToFile(inputFile);

        // renameTo can fail silently (for example across mount points), which is why the result is
        // judged by whether outputFile exists rather than by renameTo's return value.
        if (compressFile.exists()) {
            compressFile.renameTo(outputFile);
            return outputFile.exists();
        }

        return false;
    }

    /**
     * Turns a Uri into a filesystem path: a bare path (no scheme) or a file: Uri yields its path
     * part; a content: Uri is queried for its _data column. Any other scheme, an empty cursor, or
     * a missing column returns null. Example: Uri.parse("/sdcard/a.jpg") has no scheme, so
     * "/sdcard/a.jpg" comes back unchanged.
     */
    private String resolveFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String data = null;

        if (scheme == null) {
            data = uri.getPath();
        } else if ("file".equals(scheme)) {
            data = uri.getPath();
        } else if ("content".equals(scheme)) {
            // Only the first row is read; the cursor is closed whether or not a value was found.
            Cursor cursor = context.getContentResolver()
                    .query(uri, new String[]{"_data"}, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Walks the image folder recursively and queues one high-priority CompressImageJob per pending
     * .jpg. It then queues a job for every .json file under the video-snapshot subfolder. Jobs run
     * in the background, so this method returns before any compression is done.
     */
    private void compressStoredImages(Long tim) throws Exception {
        // 转存除缩略图外除webp外的所有图片
        File picDir = getImageFilesDir();
        if (picDir.exists() && picDir.isDirectory()) {
            Iterator<File> fileIterator = FileUtils.iterateFiles(picDir, new String[]{"jpg"}, true);
            while (fileIterator.hasNext()) {
                File file = fileIterator.next();
                String filePath = file.getAbsolutePath();
                String noExtPath = FilenameUtils.getBaseName(filePath);
                // Example: for .../42/photo.jpg the sibling checked is .../42/photo.webp; if it
                // exists the JPEG is treated as already converted.
                File webPFile = new File(file.getParent(), noExtPath + ".webp");

                // Thumbnails written by this class end in ".thumbnail.jpg", so this check keeps
                // them out of the queue.
                if (!webPFile.exists() && !filePath.endsWith("thumbnail.jpg")) {
                    CompressImageJob.CRequest request = new CompressImageJob.CRequest();
                    request.setInputFile(filePath);
                    JobManagerUtils.getInstance().getJobManager().addJobInBackground(new CompressImageJob(request, Priority.HIGH));
                }
            }
        }
        //视频封面截图转换
        File videoSnapshotDir = getImageFilesDir("video-snapshot");
        // getImageFilesDir creates this folder if needed, so the exists check mainly guards
        // against mkdirs failing.
        if (videoSnapshotDir.exists() && videoSnapshotDir.isDirectory()) {
            Iterator<File> fileIterator = FileUtils.iterateFiles(videoSnapshotDir, new String[]{"json"}, true);
            while (fileIterator.hasNext()) {
                File file = fileIterator.next();
                CompressImageJob.CRequest request = new CompressImageJob.CRequest();
                request.setInputFile(file.getAbsolutePath());
                JobManagerUtils.getInstance().getJobManager().addJobInBackground(new CompressImageJob(request, Priority.HIGH));
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void compressImage() {
        // Runs the first scan at once, then every 5 minutes. Each call starts another timer, and
        // the subscription is not kept, so it cannot be stopped. A scan that throws is logged and
        // the timer goes on to the next tick.
        Observable.interval(0L, 5L, TimeUnit.MINUTES)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(tick -> {
                    try {
                        compressStoredImages(tick);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * A null or empty dirName yields the audio root itself; otherwise a subfolder of it, created
     * if absent. The same pattern holds for the image cache, image files and movie getters below.
     */
    public File getAudioFilesDir(String dirName) {
        File absPath;

        if (StringUtils.isEmpty(dirName)) {
            absPath = getAudioFilesDir();
        } else {
            absPath = new File(getAudioFilesDir(), dirName);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 图片
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public File getImageCacheDir(String dirName) {
        File absPath;

        // StringUtils.isEmpty treats null and "" alike, so both return the root image cache
        // folder.
        if (StringUtils.isEmpty(dirName)) {
            absPath = getImageCacheDir();
        } else {
            absPath = new File(getImageCacheDir(), dirName);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }


    /**
     * Callers pass folder names such as a numeric id or "video-snapshot"; getImageFilesDir(long)
     * builds the same path for a numeric id.
     */
    public File getImageFilesDir(String dirName) {
        File absPath;
        if (StringUtils.isEmpty(dirName)) {
            absPath = getImageFilesDir();
        } else {
            absPath = new File(getImageFilesDir(), dirName);
        }
        if (!absPath.exists()) {
            absPath.mkdirs();
        }
        return absPath;
    }


    /**
     * Returns a File for photoPath inside the image folder named by cid, creating an empty file if
     * none exists yet. Both branches of the storage-state check run the same code, so the result
     * does not depend on whether external storage is mounted. If createNewFile throws, the File is
     * still returned, though it may not exist on disk.
     */
    public File getIsSaveBlurPhotoDir(String cid, String photoPath) {
        File dir = getImageFilesDir(cid);
        File photoFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                photoFile = new File(dir, photoPath);
                if (!photoFile.exists()) {
                    photoFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                photoFile = new File(dir, photoPath);
                if (!photoFile.exists()) {
                    photoFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photoFile;
    }


    /**
     * Used by processMovie to choose where copied videos and their frame images go.
     */
    public File getMovieFilesDir(String dirName) {
        File absPath;
        if (StringUtils.isEmpty(dirName)) {
            absPath = getMovieFilesDir();
        } else {
            absPath = new File(getMovieFilesDir(), dirName);
        }
        if (!absPath.exists()) {
            absPath.mkdirs();
        }
        return absPath;
    }


    /**
     * Unlike the other getters, the external branch uses the storage root itself rather than an
     * app-specific folder.
     */
    public File getOldVersionImageCacheDir() {
        File absPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            absPath = new File(Environment.getExternalStorageDirectory(), oldCacheDirName);
        } else {
            absPath = new File(context.getFilesDir(), oldCacheDirName);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }

    //提取视频中的一帧图片作为视频封面截图
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public String processMovie(String movieUrl, String dirName, int[] size, int thumbSize) {
        // Both outputs share one random base name. Example: wcs-<uuid>.mp4 for the copy and
        // wcs-<uuid>.thumbnail.jpg for the frame, both in the movie folder.
        String fileName = "wcs-" + UUID.randomUUID();
        String thumbFileName = fileName + ".thumbnail";

        File absPath = getMovieFilesDir(dirName);
        // The copy keeps the source's extension; a source path without one gives a name ending in
        // ".".
        File storeCopiedMovieFile = new File(absPath, fileName + "." + FilenameUtils.getExtension(movieUrl));
        File frameImgFile = new File(absPath, thumbFileName + ".jpg");

        try {
            try (InputStream movieInputStream = new FileInputStream(movieUrl);
                 FileOutputStream movieOutputStream = new FileOutputStream(storeCopiedMovieFile)) {
                IOUtils.copy(movieInputStream, movieOutputStream);
            } catch (IOException e) {
                // A partial copy is removed before rethrowing, so a failed copy leaves no file
                // behind. The outer catch then swallows the error, and the method still returns
                // the path it would have used.
                FileUtils.deleteQuietly(storeCopiedMovieFile);
                throw e;
            }

            // 1 = mini thumbnail kind
            Bitmap frameImg = ThumbnailUtils.createVideoThumbnail(movieUrl, 1);

            // createVideoThumbnail returns null when no frame can be decoded; the compress call
            // then throws, the outer catch logs it, and the copied movie path is still returned.
            FileOutputStream fos = new FileOutputStream(frameImgFile);
            frameImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storeCopiedMovieFile.getAbsolutePath();
    }


    /**
     * Defaults: no fixed target name, 100x100 thumbnail, JPEG quality 50, no user key.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String scaleImageTo(String origImgPath, String dirName) {
        return scaleImageTo(origImgPath, dirName, "", new int[]{-1, -1}, new int[]{100, 100}, 100, 50, "", Bitmap.CompressFormat.WEBP);
    }


    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String scaleImageTo(String origImgPath, String dirName, String userKey) {
        return scaleImageTo(origImgPath, dirName, "", new int[]{-1, -1}, new int[]{100, 100}, 100, 50, userKey, Bitmap.CompressFormat.WEBP);
    }


    /**
     * Same as the full overload with an empty userKey, so the stored name gets no "_key" suffix.
     */
    public String scaleImageTo(String origImgPath, String dirName, String toImgName, int[] size, int[] thumbSize, int limit, int quality, Bitmap.CompressFormat format) {
        return scaleImageTo(origImgPath, dirName, toImgName, size, thumbSize, limit, quality, "", format);
    }

    public String scaleStitchImageTo(String origImgPath, String dirName, String toImgName, int[] size, int[] thumbSize, int limit, int quality, Bitmap.CompressFormat format) {
        return scaleStitchImageTo(origImgPath, dirName, toImgName, size, thumbSize, limit, quality, "", format);
    }

    //复制原图绘制的图片和缩略图
    public String scaleStitchImageTo(String origImgPath, String dirName, String toImgName, int[] size, int[] thumbSize, int limit, int quality, String userKey, Bitmap.CompressFormat format) {
        // A content: Uri is replaced by its _data path before building the cache key. If it cannot
        // be resolved, origImgPath becomes null and the key starts with "null".
        if (origImgPath.startsWith("content://")) {
            origImgPath = resolveFilePath(Uri.parse(origImgPath));
        }
        // Example: "/sdcard/a.jpg" into folder "42" gives key "/sdcard/a.jpg-42". The same source
        // stored into another folder gets a separate entry.
        String cacheKey = origImgPath + "-" + dirName;
        String cachePath = findCacheImagePath(cacheKey);

        if (StringUtils.isNotEmpty(cachePath)) {
            File file = new File(cachePath);

            if (file.exists()) {
                return cachePath;
            }
        }

        // Without toImgName the name is millis_uuid, e.g. 1700000000000_<uuid>; a userKey "u1"
        // makes it 1700000000000_<uuid>_u1.
        String fileName = StringUtils.isEmpty(toImgName) ? (System.currentTimeMillis() + "_" + UUID.randomUUID()) : toImgName;
        if (StringUtils.isNotEmpty(userKey)) {
            fileName += "_" + userKey;
        }
        boolean flag = false;
        int widthLimit = thumbSize[0];
        int heightLimit = thumbSize[1];
        String thumbName = fileName + ".thumbnail";

        File absPath = getImageFilesDir(String.valueOf(dirName));
        // The copy goes into a stitchImages subfolder; FileUtils.copyFile creates that folder.
        // This means it exists before the thumbnail is renamed into it.
        File dstImageFile = new File(absPath.getAbsolutePath() + "/stitchImages", fileName + "." + FilenameUtils.getExtension(origImgPath));
        File thumnailFile = new File(absPath.getAbsolutePath() + "/stitchImages", thumbName + ".jpg");
        try {
            // Uri.parse on a plain path has no scheme, so resolveFilePath returns the path as is.
            // A null result makes new File throw, and the outer catch then returns whatever
            // cachePath held.
            File inputFile = new File(resolveFilePath(Uri.parse(origImgPath)));
            try {
                FileUtils.copyFile(inputFile, dstImageFile);
                flag = true;
            } catch (final IOException ex) {
            }

            if (flag && dstImageFile.exists()) {
                // The thumbnail here is only made when the stored preference enableCompressImage
                // is exactly 1; any other value skips it but still caches and returns the copy.
                int value = SpUtils.decodeInt("enableCompressImage");
                if (value == 1) {
                    try {
                        compressImageToFile(widthLimit, heightLimit, quality, Bitmap.CompressFormat.JPEG, inputFile, thumnailFile, absPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cachePath = dstImageFile.getAbsolutePath();
                cacheImagePath(cacheKey, cachePath);
                return cachePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // At this point cachePath is either null or a cached path whose file no longer exists.
            return cachePath;
        }

        return null;
    }
    //复制原图绘制的图片
    public String scaleImageTo(String origImgPath, String dirName, String toImgName, int[] size, int[] thumbSize, int limit, int quality, String userKey, Bitmap.CompressFormat format) {
        // Same flow as scaleStitchImageTo, except files go directly into the image folder and the
        // thumbnail is always attempted.
        if (origImgPath.startsWith("content://")) {
            origImgPath = resolveFilePath(Uri.parse(origImgPath));
        }
        String cacheKey = origImgPath + "-" + dirName;
        String cachePath = findCacheImagePath(cacheKey);

        if (StringUtils.isNotEmpty(cachePath)) {
            File file = new File(cachePath);
            if (file.exists()) {
                return cachePath;
            }
        }
        // A fixed toImgName with no userKey makes repeated calls target the same destination file.
        String fileName = StringUtils.isEmpty(toImgName) ? (System.currentTimeMillis() + "_" + UUID.randomUUID()) : toImgName;
        if (StringUtils.isNotEmpty(userKey)) {
            fileName += "_" + userKey;
        }

        boolean flag = false;
        int widthLimit = thumbSize[0];
        int heightLimit = thumbSize[1];

        String thumbName = fileName + ".thumbnail";

        File absPath = getImageFilesDir(String.valueOf(dirName));
        File dstImageFile = new File(absPath, fileName + "." + FilenameUtils.getExtension(origImgPath));
        File thumnailFile = new File(absPath, thumbName + ".jpg");
        try {
            // Copy failures are swallowed inside, leaving flag false, so the method falls through
            // to return null.
            File inputFile = new File(resolveFilePath(Uri.parse(origImgPath)));
            try {
                FileUtils.copyFile(inputFile, dstImageFile);
                flag = true;
            } catch (final IOException ex) {
            }

            if (flag && dstImageFile.exists()) {
                try {
                    // The thumbnail is scaled from the original source, not the copy; a thumbnail
                    // failure does not change the returned path.
                    compressImageToFile(widthLimit, heightLimit, quality, Bitmap.CompressFormat.JPEG, inputFile, thumnailFile, absPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cachePath = dstImageFile.getAbsolutePath();
                cacheImagePath(cacheKey, cachePath);
                return cachePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return cachePath;
        }

        // Reached when the copy failed or the copied file is missing; nothing is cached in that
        // case.
        return null;
    }

    /**
     * External storage uses FileService's external audio folder, internal storage its files dir;
     * both get the assignment-audios subfolder.
     */
    public File getAudioFilesDir() {
        File absPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            absPath = new File(FileService.getInstance().getExternalFilesAudioDir(), audioDirName);
        } else {
            absPath = new File(FileService.getInstance().getFilesDir(), audioDirName);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }

    /**
     * Cache-dir counterpart of getImageFilesDir, using the same assignment-images folder name
     * under cache storage.
     */
    public File getImageCacheDir() {
        File absPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            absPath = new File(FileService.getInstance().getExternalCacheDir(), imageDirName);
        } else {
            absPath = new File(FileService.getInstance().getCacheDir(), imageDirName);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }


    /**
     * Root of stored images; the String and long overloads and compressStoredImages all build on
     * this folder.
     */
    public File getImageFilesDir() {
        File absPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            absPath = new File(FileService.getInstance().getExternalFilesPicturesDir(), imageDirName);
        } else {
            absPath = new File(FileService.getInstance().getFilesDir(), imageDirName);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }


    public File getMovieFilesDir() {
        File absPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            absPath = new File(FileService.getInstance().getExternalFilesMoviesDir(), movieDirName);
        } else {
            absPath = new File(FileService.getInstance().getFilesDir(), movieDirName);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }

    // 获取图片存放路径
    public File getImageFilesDir(long cid) {
        // Example: cid 42 gives <pictures or files dir>/assignment-images/42, the same folder
        // getImageFilesDir("42") returns.
        File absPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            absPath = new File(FileService.getInstance().getExternalFilesPicturesDir() + File.separator + imageDirName, "" + cid);
        } else {
            absPath = new File(FileService.getInstance().getFilesDir() + File.separator + imageDirName, "" + cid);
        }

        if (!absPath.exists()) {
            absPath.mkdirs();
        }

        return absPath;
    }

    // 拷贝一个文件至指定路径
    public String copyInputStreamToFile(InputStream inputStream, String dirName) {

        // Returns null for a null stream or a failed write, and "" if any other exception escapes.
        if (inputStream == null) {
            return null;
        }

        String fileName = "wcs-" + UUID.randomUUID();
        String thumbName = fileName + ".thumbnail";

        File absPath = getImageFilesDir(dirName);
        File dstImageFile = new File(absPath, fileName + ".jpg");
        File thumnailFile = new File(absPath, thumbName + ".jpg");
        boolean flag = false;
        try {
            try {
                // A background CompressImageJob is queued for every successful write, independent
                // of the thumbnail step below.
                FileUtils.copyInputStreamToFile(inputStream, dstImageFile);

                CompressImageJob.CRequest request = new CompressImageJob.CRequest();
                request.setInputFile(dstImageFile.getAbsolutePath());
                JobManagerUtils.getInstance().getJobManager().addJobInBackground(new CompressImageJob(request, Priority.HIGH));
                flag = true;
            } catch (final IOException ex) {
            }

            if (flag && dstImageFile.exists()) {

                int value = SpUtils.decodeInt("enableCompressImage");
                if (value == 1) {
                    try {
                        // The thumbnail is capped at 200x200 at full JPEG quality and is made from
                        // the copied file.
                        compressImageToFile(200, 200, 100, Bitmap.CompressFormat.JPEG, dstImageFile, thumnailFile, absPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return dstImageFile.getAbsolutePath();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 拷贝一个文件至指定路径
    public String copyInputStreamToFile(InputStream inputStream, String dirName, String userKey) {

        if (inputStream == null) {
            return null;
        }

        // The name depends only on userKey, so calls with the same key overwrite one file; a null
        // key gives wcs-null.jpg.
        String fileName = "wcs-" + userKey;
        String thumbName = fileName + ".thumbnail";

        File absPath = getImageFilesDir(dirName);
        File dstImageFile = new File(absPath, fileName + ".jpg");
        File thumnailFile = new File(absPath, thumbName + ".jpg");
        boolean flag = false;

        try {
            try {
                FileUtils.copyInputStreamToFile(inputStream, dstImageFile);

                CompressImageJob.CRequest request = new CompressImageJob.CRequest();
                request.setInputFile(dstImageFile.getAbsolutePath());
                JobManagerUtils.getInstance().getJobManager().addJobInBackground(new CompressImageJob(request, Priority.HIGH));
                flag = true;
            } catch (final IOException ex) {
            }

            if (flag && dstImageFile.exists()) {
                int value = SpUtils.decodeInt("enableCompressImage");
                if (value == 1) {
                    try {
                        compressImageToFile(200, 200, 100, Bitmap.CompressFormat.JPEG, dstImageFile, thumnailFile, absPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return dstImageFile.getAbsolutePath();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The argument is the full cache key built by the scale methods (source path, "-", folder),
     * not a bare image path.
     */
    public String findCacheImagePath(String origImgPath) {
        return imageCache.getAsString(origImgPath);
    }
}
