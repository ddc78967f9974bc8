/*
 * Drives the WebP compression code in two ways under Robolectric. The first test writes a small
 * JPEG, queues one request for it and polls until the WebP file has content and the JPEG is gone.
 * The second sets the edition to "zh" and asks a task page's camera controller for a picture. It
 * then walks the camera screen's views to its surface and shutter, and waits for a .webp file
 * beside the photo the screen returns.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.oblario.webp.compress.CFileQueue;
import com.oblario.webp.compress.CRequest;

import net.sourceforge.ralsario.MainActivity;

import org.apache.commons.io.FilenameUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The WebP compression queue (nothing in the app queues into it) turns a photo into WebP and drops the original when asked;
 * a China-edition photo from the task camera gets its WebP copy from the app's own compress job (both load webp-jni).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPQueueTest extends StubServerTest {

    @Test
    public void compressesAndDropsTheOriginal() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File jpg = new File(dir, "p.jpg");
        File webp = new File(dir, "p.webp");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A blank 64 by 48 bitmap is enough, since the request only needs an existing JPEG to
            // read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CRequest request = new CRequest();
        request.setInputFile(jpg.getPath());
        request.setOutputFile(webp.getPath());
        request.setQuality(80);
        // With this flag the queue deletes p.jpg after writing p.webp, which the wait below
        // depends on.
        request.setDeleteOrigin(true);
        CFileQueue.newRequestQueue().add(request);

        // Both conditions are polled together, so a WebP written before the JPEG is deleted does
        // not end the wait early.
        assertTrue("no WebP written", Wait.until(() -> webp.length() > 0 && !jpg.exists()));
        assertFalse(jpg.exists());
    }

    @Test
    public void chinaEditionPhotoFromTheTaskCameraIsCompressed() throws Exception {
        // This changes the shared SysConfig, so the finally block puts "ms" back even when an
        // assertion fails.
        WcsNetworkService.getInstance().getSysConfig().edition = "zh";
        try {
            TaskPage page = new TaskPage(4096);
            page.exec("camera", "takePicture", "[{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a4\"}]");
            MainActivity camera = Robolectric.buildActivity(MainActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup().get();
            // The content view's first child is the camera frame: its child 0 is the preview
            // surface and child 1 holds the buttons, the second of which is tapped as the shutter.
            ViewGroup frame = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
            SurfaceView surface = (SurfaceView) frame.getChildAt(0);
            // The fake holder reports no surface on its own, so each registered callback is told
            // the surface exists.
            for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(surface.getHolder());
            }
            Tap.on(((ViewGroup) frame.getChildAt(1)).getChildAt(1));

            File photo = new File(shadowOf(camera).getResultIntent().getStringArrayListExtra("urls").get(0));
            // Same folder and base name, so for example .../x.jpg gives .../x.webp.
            File webp = new File(photo.getParent(), FilenameUtils.getBaseName(photo.getName()) + ".webp");
            assertTrue("no WebP copy of " + photo, Wait.until(() -> webp.length() > 0));
        } finally {
            WcsNetworkService.getInstance().getSysConfig().edition = "ms";
        }
    }
}
