/*
 * Extracts every entry of a zip file into a target folder, creating folders as needed. It refuses
 * any entry whose path resolves outside that folder. unzip reports success as a boolean instead of
 * throwing.
 */
package com.brarara.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a folder, keeping the entries' paths.
 */
public class Decompress {

    private final String zipFile;
    private final String location;

    public Decompress(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public boolean unzip() {
        File target = new File(location);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // getNextEntry positions the stream at the next entry's data, so copy reads only that
            // entry.
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                String base = target.getCanonicalPath();
                String path = file.getCanonicalPath();
                // Both paths are canonical, so "../x" is resolved first. With target /d/out, entry
                // ../x gives /d/x and stops the unzip; the separator keeps a sibling like /d/outer
                // from passing.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can arrive without their folder entries, so parent folders are created
                // here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zin, out, buffer);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads until -1, which ZipInputStream returns at the end of the current entry; one buffer is
     * reused across all entries.
     */
    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
