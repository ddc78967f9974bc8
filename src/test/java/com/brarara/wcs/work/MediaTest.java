/*
 * Checks that opening the main screen converts an assignment's kept JPEG photos to WebP when the
 * server sets the customer's attributes. The test writes a photo and its thumbnail into the
 * assignment's image folder and sets both attributes before MainActivity starts, so its delayed
 * init reads them. It then waits for the background conversion and checks the result file, the
 * compression flag in SpUtils and that the thumbnail was left untouched.
 */
package com.brarara.wcs.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarara.service.service.MediaService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Captured photos kept for an assignment become WebP in the background when the customer's settings ask for it. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends StubServerTest {

    @Test
    public void mainScreenTurnsKeptPhotosIntoWebpWhenTheCustomerAsks() throws Exception {
        // Signing in and applying gives both the assignment folder and the user id that the
        // attributes below are keyed on.
        long assignmentId = TaskWorkingTest.signInAndApply("13800000021", 1005).get("assignmentId").getAsLong();
        long customerId = UserService.getInstance().getUserId();
        File jpg = new File(MediaService.getInstance().getImageFilesDir(assignmentId), "shelf.jpg");
        // The "-thumbnail" suffix marks the file the conversion is expected to skip.
        File thumbnail = new File(jpg.getParent(), "shelf-thumbnail.jpg");
        for (File f : new File[]{jpg, thumbnail}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Both attributes are set after the files exist and before the main screen is built; set
        // later, the init would not see them.
        StubServer.start(PORT).setCustomerAttribute(customerId, "jpgToWebp", 1);
        StubServer.start(PORT).setCustomerAttribute(customerId, "delWebpSourceFile", 1);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing the main looper's clock by three seconds runs the tasks the screen posts with
        // a delay.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the main screen's delayed init
        File webp = new File(jpg.getParent(), "shelf.webp");
        // The JPEG's disappearance follows from delWebpSourceFile being set; the wait covers the
        // background thread.
        assertTrue("no WebP made", Wait.until(() -> webp.exists() && !jpg.exists()));
        assertEquals(1, SpUtils.decodeInt("enableCompressImage"));
        // A width of 64 matches the source bitmap, so the WebP holds the same image rather than an
        // empty or resized file.
        assertEquals(64, BitmapFactory.decodeFile(webp.getPath()).getWidth());
        // thumbnails stay as they are
        assertTrue(thumbnail.exists());
        assertFalse(new File(jpg.getParent(), "shelf-thumbnail.webp").exists());
    }
}
