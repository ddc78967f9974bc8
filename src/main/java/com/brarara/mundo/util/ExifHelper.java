package com.brarara.mundo.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads a picture's EXIF data: rotation, position and date.
 */
public class ExifHelper {

    private ExifInterface inFile;

    public void createInFile(String filePath) throws IOException {
        inFile = new ExifInterface(filePath);
    }

    /** Nothing more to read: ExifInterface reads the whole block when the file is opened. */
    public void readExifData() throws IOException {
        if (inFile == null) {
            throw new IOException("createInFile was not called");
        }
    }

    /** Clockwise rotation in degrees: 0, 90, 180 or 270. */
    public int getOrientation() {
        if (inFile == null) {
            return 0;
        }
        switch (inFile.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** {latitude, longitude}, both 0 when the picture has no position. */
    public float[] getLatLong() {
        float[] latLong = new float[2];
        if (inFile == null || !inFile.getLatLong(latLong)) {
            return new float[]{0f, 0f};
        }
        return latLong;
    }

    /** "yyyy:MM:dd HH:mm:ss", or null. */
    public String getDateTime() {
        return inFile == null ? null : inFile.getAttribute(ExifInterface.TAG_DATETIME);
    }
}
