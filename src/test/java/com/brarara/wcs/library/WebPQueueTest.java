package com.brarara.wcs.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brarara.wcs.Wait;
import com.oblario.webp.compress.CFileQueue;
import com.oblario.webp.compress.CRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The WebP compression queue (nothing in the app queues into it) turns a photo into WebP and drops the original when asked. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (instrumented, so System.loadLibrary("webp-jni") is a no-op here): the
// backend stand-in, bound by the other tests' sandbox, is not started again; this needs none.
@Config(instrumentedPackages = "com.oblario.webp")
public class WebPQueueTest {

    @Test
    public void compressesAndDropsTheOriginal() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File jpg = new File(dir, "p.jpg");
        File webp = new File(dir, "p.webp");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CRequest request = new CRequest();
        request.setInputFile(jpg.getPath());
        request.setOutputFile(webp.getPath());
        request.setQuality(80);
        request.setDeleteOrigin(true);
        CFileQueue.newRequestQueue().add(request);

        assertTrue("no WebP written", Wait.until(() -> webp.length() > 0 && !jpg.exists()));
        assertFalse(jpg.exists());
    }
}
