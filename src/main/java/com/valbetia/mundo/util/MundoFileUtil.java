/*
 * Resolves the Mundo folders. The static libs folder is built and created here under the app's
 * files folder. The tmp folder, the assignment folders and the stripping of file protocols are
 * handed to the MundoService singleton.
 */
package com.valbetia.mundo.util;

import android.content.Context;

import com.brarara.mundo.service.MundoService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * The Mundo folders, laid out as com.brarara.mundo.service.MundoService lays them out.
 */
public class MundoFileUtil {

    /** <files_dir>/offline/static, where static.zip is unpacked. */
    public static File getStaticLibsDir(Context context) {
        File dir = new File(new File(context.getFilesDir(), "offline"), "static");
        // The folder is created on demand, so callers get an existing folder unless mkdirs fails.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * context is not read; MundoService alone decides the folder.
     */
    public static File getTmpDir(Context context) {
        return MundoService.getInstance().getTmpDir();
    }

    public static File getAssignmentDir(Context context, String name) {
        return MundoService.getInstance().getAssignmentDir(name);
    }

    public static String stripFileProtocol(String url) {
        return MundoService.getInstance().stripFileProtocol(url);
    }

    public static void deleteDirectory(String path) {
        deleteDirectory(new File(path));
    }

    public static void deleteDirectory(File dir) {
        // An IOException is only printed, so this never throws it to callers.
        try {
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
