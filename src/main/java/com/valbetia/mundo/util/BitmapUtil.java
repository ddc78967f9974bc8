package com.valbetia.mundo.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Saves the bitmap as a JPEG under the app's files folder "images", overwriting a file of the
     * same name, and returns the file.
     */
    public static File saveFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
