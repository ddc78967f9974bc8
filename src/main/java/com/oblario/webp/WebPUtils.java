/*
 * Copies every EXIF tag the JPEG has onto the WebP file. It walks ExifInterface's public String
 * TAG_ constants by reflection, and saves once at the end; setWebPExifFromJPG only delegates to
 * it.
 */
package com.oblario.webp;

import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * EXIF helpers for the WebP files the compressors write: the JPEG's EXIF tags are copied through
 * the platform's ExifInterface.
 */
public class WebPUtils {

    public static void setWebPExifFromJPG(String webpPath, String jpgPath) throws IOException {
        writeExifToWebP(webpPath, jpgPath);
    }

    public static void writeExifToWebP(String webpPath, String jpgPath) throws IOException {
        ExifInterface src = new ExifInterface(jpgPath);
        ExifInterface dst = new ExifInterface(webpPath);
        // Reflection picks up every tag constant the running platform defines, so no tag list
        // needs upkeep.
        for (Field field : ExifInterface.class.getFields()) {
            if (!field.getName().startsWith("TAG_") || field.getType() != String.class) {
                continue;
            }
            try {
                String tag = (String) field.get(null);
                String value = src.getAttribute(tag);
                // Tags missing from the JPEG are skipped, leaving the WebP's own value untouched.
                if (value != null) {
                    dst.setAttribute(tag, value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Nothing is written to the WebP until this single save.
        dst.saveAttributes();
    }
}
