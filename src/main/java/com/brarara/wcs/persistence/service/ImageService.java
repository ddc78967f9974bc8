/*
 * Turns image URIs into resized copies and small JPEG thumbnails stored in per-placement folders
 * under the app's image cache directory, and remembers each result path. scaleImageTo first checks
 * the path caches, then decodes the source twice through the shared downloader: a bounds-only pass
 * that also reads EXIF orientation, and a sampled decode. The bitmap is then rotated or flipped
 * and compressed to disk, or the source file is copied as-is when a target dimension is -1. Result
 * paths are keyed by source URI plus placement id and written both to the inherited cache and to a
 * file-backed ACache, so later calls can return without decoding.
 */
package com.brarara.wcs.persistence.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brarara.wcs.persistence.cache.ACache;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;
import com.brarara.wcs.persistence.utils.ExifHelper;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Process-wide singleton; the ACache and the downloader fields are shared by every call on the
 * single instance.
 */
public class ImageService extends BaseService {

    private static final String OLD_DATA_DIR_NAME = ".WCS_DATA";
    private static final String IMAGE_DIR_NAME = "img";
    private static final String IMAGE_PATH_KEY = "imagePath";
    private static final int MAX_CACHE_SIZE = 1024000000;
    private static final int MAX_CACHE_COUNT = 100;

    /**
     * File-backed path cache in an "imagePath" folder under the files directory, limited by
     * MAX_CACHE_SIZE and MAX_CACHE_COUNT; it is the second lookup after the inherited
     * getCache/putCache pair.
     */
    private ACache cache =
            ACache.get(new File(FileService.getInstance().getFilesDir(), IMAGE_PATH_KEY),
                    MAX_CACHE_SIZE, MAX_CACHE_COUNT);
    /**
     * Opens the input streams used by both decode passes for whatever URI scheme the caller passes
     * in.
     */
    private BaseImageDownloader imageDownloader =
            new BaseImageDownloader(ApplicationContextManager.getApplicationContextInstance());

    /**
     * Holder idiom: the instance, and therefore the cache folder and the downloader, are created
     * on the first getInstance call.
     */
    private static final class ImageServiceHolder {
        public static final ImageService instance = new ImageService();
    }

    public static synchronized ImageService getInstance() {
        return ImageServiceHolder.instance;
    }

    private ImageService() {
    }

    /**
     * Gets the image cache directory which belongs to this application
     *
     * @param imageCacheDirName the name of the image cache folder
     * @return the image cache folder
     */
    public File getImageCacheDir(String imageCacheDirName) {
        // An empty or null name gives the base image folder itself; any other name gives a
        // sub-folder of it, created on demand.
        File imageCacheDir;
        if (StringUtils.isEmpty(imageCacheDirName)) {
            imageCacheDir = getImageCacheDir();
        } else {
            imageCacheDir = new File(getImageCacheDir(), imageCacheDirName);
        }

        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }
        return imageCacheDir;
    }

    /**
     * Gets the image cache directory which belongs to this application
     *
     * @return the image cache folder
     */
    public File getImageCacheDir() {
        // Uses the external cache folder only while external storage reports MEDIA_MOUNTED,
        // otherwise the internal cache folder, so the location can differ between calls if the
        // storage state changes.
        File imageCacheDir;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            imageCacheDir =
                    new File(FileService.getInstance().getExternalCacheDir(), IMAGE_DIR_NAME);
        } else {
            imageCacheDir = new File(FileService.getInstance().getCacheDir(), IMAGE_DIR_NAME);
        }
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }
        return imageCacheDir;
    }

    /**
     * Gets the old version image cache directory which belongs to this application in External Storage Path,
     * or in the application's files directory when external storage is not mounted
     */
    public File getOldVersionImageCacheDir() {
        // Like getImageCacheDir but rooted at the external storage root or the internal files
        // folder, under OLD_DATA_DIR_NAME; the folder is created if absent.
        File oldVersionImageCacheDir;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            oldVersionImageCacheDir = new File(Environment.getExternalStorageDirectory(), OLD_DATA_DIR_NAME);
        } else {
            Context context = ApplicationContextManager.getApplicationContextInstance();
            oldVersionImageCacheDir = new File(context.getFilesDir(), OLD_DATA_DIR_NAME);
        }
        if (!oldVersionImageCacheDir.exists()) {
            oldVersionImageCacheDir.mkdirs();
        }
        return oldVersionImageCacheDir;
    }

    /**
     * Writes the same mapping to both caches so findCacheImagePath can hit either one.
     */
    private void saveImagePath(String imageUrl, String filePath) {
        cache.put(imageUrl, filePath);
        putCache(imageUrl, filePath);
    }

    /**
     * Checks the inherited cache first; on a miss it reads the ACache and copies any hit back into
     * the inherited cache, so the next lookup stops at the first step. Returns null or empty when
     * neither cache knows the key.
     */
    public String findCacheImagePath(String imageUrl) {
        String filePath = null;
        filePath = getCache(imageUrl);
        if (!StringUtils.isNotEmpty(filePath)) {
            filePath = cache.getAsString(imageUrl);
            if (StringUtils.isNotEmpty(filePath)) {
                putCache(imageUrl, filePath);
            }
        }
        return filePath;
    }

    /**
     * Convenience overload: an empty file name makes the main overload generate a random one, the
     * main image targets 768x1024 WEBP at quality 100, and the thumbnail targets 100x100 at
     * quality 50.
     */
    public String scaleImageTo(String sourceImageUrl, String placementId) {
        // Config Target Image Size, Width: 768, Height: 1024
        int[] imageSize = new int[] {768, 1024};
        // Config Thumbnail Image Size, Width: 100, Height: 100
        int[] thumbnailImageSize = new int[] {100, 100};
        // Set default image quality
        int imageQuality = 100;
        // Set default image thumbnail quality
        int thumbnailImageQuality = 50;
        // Set default image save format
        Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.WEBP;

        // Passes StringUtils.EMPTY so each uncached call writes files with a fresh UUID name
        // rather than overwriting an earlier file.
        return scaleImageTo(sourceImageUrl, placementId, StringUtils.EMPTY, imageSize, thumbnailImageSize,
                imageQuality, thumbnailImageQuality, outputCompressFormat);
    }

    public String scaleImageTo(String sourceImageUrl, String placementId, String fileName, int[] imageSize,
            int[] thumbnailImageSize, int imageQuality, int thumbnailImageQuality,
            Bitmap.CompressFormat outputCompressFormat) {
        String filePath = findCacheImagePath(sourceImageUrl + "-" + placementId);
        if (StringUtils.isNotEmpty(filePath)) {
            return filePath;
        }

        if (StringUtils.isEmpty(fileName)) {
            // Random name such as "wcs-" followed by a UUID; the thumbnail then gets the same name
            // plus ".thumbnail".
            fileName = "wcs-" + UUID.randomUUID();
        }

        int targetImageWidth = imageSize[0];
        int targetImageHeight = imageSize[1];
        ImageSize targetImageSize = new ImageSize(targetImageWidth, targetImageHeight);
        int targetThumbnailImageWidth = thumbnailImageSize[0];
        int targetThumbnailImageHeight = thumbnailImageSize[1];
        ImageSize targetThumbnailImageSize =
                new ImageSize(targetThumbnailImageWidth, targetThumbnailImageHeight);

        String thumbnailFileName = fileName + ".thumbnail";

        // String.valueOf turns a null placement into the folder name "null" rather than the base
        // folder.
        File imageCacheDir = getImageCacheDir(String.valueOf(placementId));
        File outFile = new File(imageCacheDir, fileName);
        File outThumbnailFile = new File(imageCacheDir, thumbnailFileName);
        try {
            // Generate placement's thumbnail image file
            Bitmap thumbnailImage = decodeSampledBitmap(sourceImageUrl, targetThumbnailImageSize);
            // The thumbnail is always JPEG regardless of outputCompressFormat, and its save result
            // does not affect the returned path.
            saveBitmap(thumbnailImage, outThumbnailFile, thumbnailImageQuality, Bitmap.CompressFormat.JPEG);

            Bitmap bitmap = null;
            boolean compressSuccess = false;
            // A -1 width or height means keep the original: the source file is copied byte for
            // byte instead of being decoded and recompressed.
            if (targetImageWidth == -1 || targetImageHeight == -1) {
                // 从源文件路径获取真实的存储路径
                String filePathFromUri = getRealFilePath(Uri.parse(sourceImageUrl));
                compressSuccess = FileService.getInstance().copyFile(filePathFromUri, outFile.getAbsolutePath());
            } else {
                bitmap = decodeSampledBitmap(sourceImageUrl, targetImageSize);
                compressSuccess = saveBitmap(bitmap, outFile, imageQuality,
                        outputCompressFormat);
            }
            // Only a successful main save records the path in the caches; on failure null is
            // returned and nothing is cached, so a later call retries.
            if (compressSuccess) {
                recycleBitmap(thumbnailImage);
                // bitmap is still null on the copy branch; recycleBitmap tolerates that.
                recycleBitmap(bitmap);
                filePath = outFile.getAbsolutePath();
                saveImagePath(sourceImageUrl + "-" + placementId, filePath);
            } else {
                filePath = null;
            }
        } catch (IOException e) {
            filePath = null;
        }
        return filePath;
    }

    private String getRealFilePath(Uri uri) {
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Context context = ApplicationContextManager.getApplicationContextInstance();
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * Returns false for a null bitmap or when opening or writing the file throws; the stream is
     * closed in finally either way.
     */
    public boolean saveBitmap(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat compressFormat) {
        boolean isSuccess = false;
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(compressFormat, quality, fos);
                fos.flush();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Decodes in two passes: bounds and EXIF first, then a decode with inSampleSize chosen from
     * those bounds, then EXIF rotation and flip. A -1 dimension selects ImageScaleType.NONE, a
     * full-resolution decode with sample size 1. Returns null when no stream can be opened or
     * decoding fails.
     */
    private Bitmap decodeSampledBitmap(String imageUri, ImageSize targetImageSize) throws IOException {
        Bitmap result = null;
        ImageScaleType imageScaleType;
        if (targetImageSize.getHeight() == -1 || targetImageSize.getWidth() == -1) {
            imageScaleType = ImageScaleType.NONE;
        } else {
            imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        }

        InputStream imageStream = openImageStream(imageUri);
        if (imageStream != null) {
            ImageFileInfo imageFileInfo;
            try {
                imageFileInfo = readImageFileInfo(imageStream, imageUri);
                // The bounds pass has consumed the stream, so it must be rewound or reopened
                // before the real decode.
                imageStream = resetImageStream(imageStream, imageUri);
                BitmapFactory.Options decodingOptions =
                        computeDecodingOptions(imageFileInfo.imageSize, targetImageSize, imageScaleType,
                                ViewScaleType.FIT_INSIDE);
                // inSampleSize 4, for example, keeps every fourth pixel in each direction, so a
                // 4000x3000 source decodes to about 1000x750.
                result = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
            } finally {
                // Closes whichever stream resetImageStream returned, even if decoding throws.
                IoUtils.closeSilently(imageStream);
            }
            if (result != null) {
                result =
                        applyRotationAndScale(result, targetImageSize, imageScaleType, ViewScaleType.FIT_INSIDE,
                                imageFileInfo.exifInfo.rotation, imageFileInfo.exifInfo.flipHorizontal);
            }
        }
        return result;
    }

    private InputStream openImageStream(String imageUri) throws IOException {
        return imageDownloader.getStream(imageUri, null);
    }

    /**
     * inJustDecodeBounds makes BitmapFactory fill outWidth, outHeight and outMimeType without
     * allocating pixels. EXIF is read only when isJpegFile accepts the URI; other images get zero
     * rotation and no flip.
     */
    private ImageFileInfo readImageFileInfo(InputStream imageStream, String imageUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        ExifInfo exifInfo;
        if (isJpegFile(imageUri, options.outMimeType)) {
            exifInfo = readExifInfo(imageUri);
        } else {
            exifInfo = new ExifInfo();
        }
        // The size carries the EXIF rotation along with the raw header bounds, so sampling is
        // computed against the image as it will be displayed.
        return new ImageFileInfo(new ImageSize(options.outWidth, options.outHeight, exifInfo.rotation), exifInfo);
    }

    private boolean isJpegFile(String imageUri, String mimeType) {
        return "image/jpeg".equalsIgnoreCase(mimeType) && ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.FILE;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation plus a horizontal flip, e.g. TRANSPOSE
     * becomes 270 degrees with flip. Unlisted tag values and unreadable files fall back to 0
     * degrees with no flip.
     */
    private ExifInfo readExifInfo(String imageUri) {
        int rotation = 0;
        boolean flip = false;
        try {
            ExifInterface exif = new ExifInterface(ImageDownloader.Scheme.FILE.crop(imageUri));
            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;

                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 90;
                    flip = true;
                    break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    flip = true;
                    break;

                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotation = 270;
                    flip = true;
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    flip = true;
                    break;
            }
        } catch (IOException e) {
            L.w("Can't read EXIF tags from file [%s]", imageUri);
        }
        return new ExifInfo(rotation, flip);
    }

    /**
     * NONE keeps sample size 1, NONE_SAFE takes the library's minimum safe size, and other types
     * use the library's size-to-target computation, rounded to a power of two only for
     * IN_SAMPLE_POWER_OF_2.
     */
    private BitmapFactory.Options computeDecodingOptions(ImageSize imageSize, ImageSize targetSize,
            ImageScaleType scaleType, ViewScaleType viewScaleType) {
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        int scale;
        if (scaleType == ImageScaleType.NONE) {
            scale = 1;
        } else if (scaleType == ImageScaleType.NONE_SAFE) {
            scale = ImageSizeUtils.computeMinImageSampleSize(imageSize);
        } else {
            scale =
                    ImageSizeUtils.computeImageSampleSize(imageSize, targetSize, viewScaleType,
                            scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2);
        }
        decodingOptions.inSampleSize = scale;
        return decodingOptions;
    }

    /**
     * Rewinds in place when the stream supports mark/reset; otherwise, or if reset fails, it
     * closes the stream and opens a new one for the same URI. Callers must use the returned
     * stream, not the argument.
     */
    private InputStream resetImageStream(InputStream imageStream, String imageUri) throws IOException {
        if (imageStream.markSupported()) {
            try {
                imageStream.reset();
                return imageStream;
            } catch (IOException ignored) {
            }
        }
        IoUtils.closeSilently(imageStream);
        imageStream = openImageStream(imageUri);
        return imageStream;
    }

    /**
     * Builds one matrix: extra scaling only for the EXACTLY modes, then the horizontal flip, then
     * the rotation. postScale before postRotate means the flip is applied before rotating. With
     * the NONE or IN_SAMPLE_POWER_OF_2 modes chosen by decodeSampledBitmap, only flip and rotation
     * take effect.
     */
    private Bitmap applyRotationAndScale(Bitmap subsampledBitmap, ImageSize targetSize,
            ImageScaleType imageScaleType, ViewScaleType viewScaleType, int rotation, boolean flipHorizontal) {
        Matrix m = new Matrix();
        if (imageScaleType == ImageScaleType.EXACTLY || imageScaleType == ImageScaleType.EXACTLY_STRETCHED) {
            ImageSize subsampledBitmapSize =
                    new ImageSize(subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), rotation);
            float scale =
                    ImageSizeUtils.computeImageScale(subsampledBitmapSize, targetSize, viewScaleType,
                            imageScaleType == ImageScaleType.EXACTLY_STRETCHED);
            if (Float.compare(scale, 1f) != 0) {
                m.setScale(scale, scale);
            }
        }
        if (flipHorizontal) {
            m.postScale(-1, 1);
        }
        if (rotation != 0) {
            m.postRotate(rotation);
        }

        // The filter flag smooths pixels when the matrix scales or rotates.
        Bitmap finalBitmap =
                Bitmap.createBitmap(subsampledBitmap, 0, 0, subsampledBitmap.getWidth(),
                        subsampledBitmap.getHeight(), m, true);
        // createBitmap can hand back the source object when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        if (finalBitmap != subsampledBitmap) {
            subsampledBitmap.recycle();

        }
        return finalBitmap;
    }

    /**
     * Opens the EXIF data of the file at path; an IOException is printed and the helper is
     * returned anyway, possibly without data.
     */
    private ExifHelper createExifHelper(String path) {
        ExifHelper exifHelper = new ExifHelper();
        try {
            exifHelper.createInFile(path);
            exifHelper.readExifData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifHelper;
    }

    /**
     * Null-safe and skips already-recycled bitmaps, so calling it twice on one bitmap does no
     * harm.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Immutable pairing of the header size and EXIF data from the bounds pass, handed to the
     * decode and rotation steps.
     */
    protected static class ImageFileInfo {

        public final ImageSize imageSize;
        public final ExifInfo exifInfo;

        protected ImageFileInfo(ImageSize imageSize, ExifInfo exifInfo) {
            this.imageSize = imageSize;
            this.exifInfo = exifInfo;
        }
    }

    /**
     * Immutable orientation result; the no-argument form means upright and unflipped.
     */
    protected static class ExifInfo {

        public final int rotation;
        public final boolean flipHorizontal;

        protected ExifInfo() {
            this.rotation = 0;
            this.flipHorizontal = false;
        }

        protected ExifInfo(int rotation, boolean flipHorizontal) {
            this.rotation = rotation;
            this.flipHorizontal = flipHorizontal;
        }
    }
}
