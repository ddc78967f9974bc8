/*
 * Writes an archive stream by hand. For each top-level file, addEntry writes a 512-byte header
 * built by header, then the file bytes zero-padded to a 512-byte boundary. A directory gets a type
 * '5' header of size 0 and then recurses into its children under "name/". packTar finishes the
 * stream with two empty blocks.
 */
package com.brarara.service.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Packs files into an uncompressed tar (ustar) archive; folders are packed with their contents.
 */
public class ZipAndTarUtil {

    private static final int BLOCK = 512;

    public static void packTar(File target, File[] files) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            for (File file : files) {
                addEntry(out, file, file.getName());
            }
            // Two zero-filled 512-byte blocks mark the end of the archive.
            out.write(new byte[BLOCK * 2]);
        }
    }

    private static void addEntry(OutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.write(header(name + "/", 0, file.lastModified(), '5'));
            // listFiles returns null when the folder can't be read. The folder's own entry is
            // still written, with no children.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        // The length is read once, before copying. The header records it and the padding is
        // computed from it.
        long size = file.length();
        out.write(header(name, size, file.lastModified(), '0'));
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        // Pads to the next block boundary. A 1000-byte file leaves 1000 % 512 = 488, so 512 - 488
        // = 24 zero bytes are added, giving 1024. A 1024-byte file gets (512 - 0) % 512 = 0.
        int padding = (int) ((BLOCK - size % BLOCK) % BLOCK);
        out.write(new byte[padding]);
    }

    private static byte[] header(String name, long size, long modified, char type) {
        byte[] header = new byte[BLOCK];
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // A name longer than 100 bytes is split at a slash. The part before the slash goes into
        // the 155-byte prefix field at 345, and the part after it goes into the name field. The
        // slash itself is dropped.
        if (nameBytes.length > 100) {
            int split = prefixSplit(nameBytes);
            if (split > 0) {
                put(header, 345, 155, Arrays.copyOfRange(nameBytes, 0, split));
                nameBytes = Arrays.copyOfRange(nameBytes, split + 1, nameBytes.length);
            }
        }
        put(header, 0, 100, nameBytes);
        putOctal(header, 100, 8, type == '5' ? 0755 : 0644);
        putOctal(header, 108, 8, 0);
        putOctal(header, 116, 8, 0);
        putOctal(header, 124, 12, size);
        putOctal(header, 136, 12, modified / 1000);
        // While the sum is taken, the checksum field counts as eight spaces.
        for (int i = 148; i < 156; i++) {
            header[i] = ' ';
        }
        header[156] = (byte) type;
        put(header, 257, 6, "ustar\0".getBytes(StandardCharsets.US_ASCII));
        put(header, 263, 2, "00".getBytes(StandardCharsets.US_ASCII));
        long checksum = 0;
        for (byte b : header) {
            checksum += b & 0xff;
        }
        // The sum is stored as six octal digits, a NUL and a space. A sum of 4660 becomes
        // "011064\0 ".
        put(header, 148, 8, String.format("%06o\0 ", checksum).getBytes(StandardCharsets.US_ASCII));
        return header;
    }

    /**
     * Returns the leftmost slash index i that lets both parts fit. The lower bound length - 101
     * keeps the name part at 100 bytes or less, and the upper bound keeps the prefix at 155 bytes
     * or less with a non-empty name part. For a 130-byte path with a slash at 40, the prefix is 40
     * bytes and the name is 89 bytes. Returns -1 when no such slash exists.
     */
    private static int prefixSplit(byte[] path) {
        for (int i = Math.max(1, path.length - 101); i <= Math.min(155, path.length - 2); i++) {
            if (path[i] == '/') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies at most length bytes. Any shorter value leaves the rest of the field zero, because
     * the header array starts zeroed.
     */
    private static void put(byte[] header, int offset, int length, byte[] value) {
        System.arraycopy(value, 0, header, offset, Math.min(length, value.length));
    }

    /**
     * Writes length - 1 zero-padded octal digits followed by a NUL. A size of 1000 in the 12-byte
     * field becomes "00000001750\0".
     */
    private static void putOctal(byte[] header, int offset, int length, long value) {
        String octal = String.format("%0" + (length - 1) + "o", value);
        put(header, offset, length, (octal + "\0").getBytes(StandardCharsets.US_ASCII));
    }
}
