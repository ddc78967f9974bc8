/*
 * Gives a file's media type in two independent ways. getFileType maps the text after the last dot,
 * lower-cased, through a table filled once in the static block. getFileTypeByFileHeader ignores
 * the name: it reads up to 12 leading bytes and matches known signatures, returning an extension
 * string.
 */
package com.brarara.service.utils.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media type of a file, from its extension or from its first bytes.
 */
public class MediaFile {

    public static class MediaFileType {
        private final String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * Keyed by lower-case extension. Extensions added in one call share a single MediaFileType, so
     * "jpg" and "jpeg" map to the same object.
     */
    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        add("image/jpeg", "jpg", "jpeg");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/webp", "webp");
        add("image/bmp", "bmp");
        add("audio/mpeg", "mp3");
        add("audio/amr", "amr");
        add("audio/x-wav", "wav");
        add("audio/mp4", "m4a");
        add("audio/aac", "aac");
        add("video/mp4", "mp4");
        add("video/3gpp", "3gp");
        add("video/quicktime", "mov");
        add("video/x-msvideo", "avi");
    }

    private static void add(String mimeType, String... extensions) {
        MediaFileType type = new MediaFileType(mimeType);
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    /** null when the extension is not a known media type */
    public static MediaFileType getFileType(String path) {
        // The search covers the whole path. "a/b.JPG" gives "jpg", which maps to image/jpeg.
        // "dir.v2/file" gives "v2/file", which is not a key, so the result is null.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Locale.US keeps the lower-casing the same whatever the device locale is.
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** The extension the file's first bytes say it has, e.g. "jpg"; "" when unknown. */
    public static String getFileTypeByFileHeader(String path) {
        // Twelve bytes cover the furthest check, the four bytes at offsets 8 to 11.
        byte[] head = new byte[12];
        int count;
        try (InputStream in = new FileInputStream(path)) {
            count = in.read(head);
        } catch (IOException e) {
            return "";
        }
        // count is -1 for an empty file. Fewer than 4 bytes can't match any signature here.
        if (count < 4) {
            return "";
        }
        String ascii = new String(head, 0, count, java.nio.charset.StandardCharsets.ISO_8859_1);
        // Bytes are masked with 0xff because Java bytes are signed.
        if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        } else if (ascii.startsWith("\u0089PNG")) {
            return "png";
        } else if (ascii.startsWith("GIF8")) {
            return "gif";
        } else if (ascii.startsWith("BM")) {
            return "bmp";
        } else if (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8)) {
            return "webp";
        } else if (ascii.startsWith("RIFF") && ascii.startsWith("WAVE", 8)) {
            return "wav";
        } else if (ascii.startsWith("#!AMR")) {
            return "amr";
        } else if (ascii.startsWith("ID3")) {
            return "mp3";
        } else if (ascii.startsWith("ftyp", 4)) {
            return ascii.startsWith("3gp", 8) ? "3gp" : "mp4";
        }
        return "";
    }
}
