package com.brarara.wcs.util.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the camera and the cropper. The camera writes to one file a media type
 * (MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO), so its Uri and its File name the same place.
 */
public class FileUtil {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static String getSdPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static File getOutputFile(Context context, int type) {
        File dir = context.getExternalFilesDir(type == MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, type == MEDIA_TYPE_VIDEO ? "capture.mp4" : "capture.jpg");
    }

    public static Uri getOutputMediaFileUri(Context context, int type) {
        return Uri.fromFile(getOutputFile(context, type));
    }

    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads the picture scaled down to about the given size, so a large photo fits in memory.
     */
    public static void setImageSrc(CropImageView view, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        view.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache; null when it can't be written.
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
