// Stand-in for the old Aliyun OSS SDK's compression helper: the bytes as one zip entry.
package com.aliyun.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressUtils {
    public static byte[] zipBytes(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("data"));
        zip.write(data);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
