/*
 * Parses the text as a Uri and resolves it by scheme. A "content" Uri is answered by querying its
 * provider for the MediaStore DATA column and reading the first row. When the query yields no
 * cursor or no rows, the result is null.
 */
package com.brarara.share.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileHelper {

    /**
     * The file path behind a "file://" or "content://" address; any other text is taken as a
     * path already.
     */
    public static String getRealPath(String uriString, Context context) {
        Uri uri = Uri.parse(uriString);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return uriString;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
            // column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            // The cursor is closed in finally, even when reading the row throws.
            cursor.close();
        }
    }
}
