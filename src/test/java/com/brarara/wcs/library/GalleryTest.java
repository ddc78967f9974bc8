/*
 * Drives the task page's camera.takePicture through its chooser menu into SelectPhotoActivity and
 * PreviewImageActivity under Robolectric. Each test writes small JPEGs into its own task folder,
 * "a2" to "a6", in the shared MediaService folders. Where a photo is to count as blurry, it also
 * writes an isSaveBlurPhoto.json record there before the page call. Robolectric does not carry
 * results between activities, so the tests pass each result back to its starter by hand with
 * receiveResult. They then poll the page for the callback it produced.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.brarara.service.service.MediaService;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;

import net.sourceforge.ralsario.gallery.PreviewImageActivity;
import net.sourceforge.ralsario.gallery.SelectPhotoActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The task page's camera.takePicture offers the task folder; the gallery shows its photos,
 * refuses one marked blurry below the page's threshold (also when only one is picked), previews
 * the picked one and returns it to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends StubServerTest {

    /**
     * Writes a real, decodable 40×30 JPEG at quality 90 so the gallery has an image file to list.
     * The try-with-resources closes the stream before the file is returned.
     */
    private static File photo(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The page asks for a photo from task folder savePath (with more arguments) and the user picks that folder: what it starts. */
    private static Intent fromTaskFolder(TaskPage page, String savePath, String more) throws Exception {
        // The more text is spliced inside the JSON object, so it must be empty or start with a
        // comma. For example, ",\"maxCount\":1" yields …"selectFromSavePath":true,"maxCount":1}.
        page.exec("camera", "takePicture", "[{\"sourceType\":1,\"mediaType\":0,\"savePath\":\"" + savePath + "\","
                + "\"selectFromSavePath\":true" + more + "}]");
        // Item 1 of the chooser is the task-folder entry; the first test asserts its label is
        // select_photo_task.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The returned intent is later reused as the request intent when the gallery's result is
        // handed back to the page.
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void picksFromTheTaskFolderButNotABlurryPhoto() throws Exception {
        TaskPage page = new TaskPage(4096);
        File dir = MediaService.getInstance().getImageFilesDir("a2");
        File blurry = photo(dir, "wcs-1.jpg");
        File sharp = photo(dir, "wcs-2.jpg");
        // Only wcs-1 gets a blur record, with degree 50.5. Against blurThreshold 100 this is the
        // photo expected to be refused; wcs-2 has no record and stays pickable.
        FileUtils.writeStringToFile(MediaService.getInstance().getIsSaveBlurPhotoDir("a2", "isSaveBlurPhoto.json"),
                "[{\"imagePath\":\"" + blurry.getPath() + "\",\"blurDegree\":50.5}]", "UTF-8");

        page.exec("camera", "takePicture", "[{\"sourceType\":1,\"mediaType\":0,\"savePath\":\"a2\","
                + "\"selectFromSavePath\":true,\"maxCount\":2,\"blurThreshold\":100}]");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.activity.getString(R.string.select_photo_task), menu.getListView().getAdapter().getItem(1));
        shadowOf(menu).clickOnItem(1);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();

        SelectPhotoActivity gallery = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        // Both JPEGs written above are listed, so the adapter holds 2.
        assertEquals(2, grid.getAdapter().getCount());
        // Taps both check boxes. The blurry one should raise the hint toast and the sharp one gets
        // checked. With maxCount 2, one pick does not close the gallery.
        for (int i = 0; i < 2; i++) {
            Tap.on(grid.getChildAt(i).findViewById(R.id.check_wrapper_framelayout));
        }
        assertEquals(gallery.getString(R.string.picture_blur_hint), ShadowToast.getTextOfLatestToast());
        // Opens the preview of the picks; the started intent is built into PreviewImageActivity by
        // hand.
        Tap.on(gallery.findViewById(R.id.btn_preview));
        Intent toPreview = shadowOf(gallery).getNextStartedActivity();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, toPreview).setup().get();
        Tap.on(preview.findViewById(R.id.btn_ok));
        assertTrue(preview.isFinishing());
        // The preview's result intent is given to the gallery as if Android had delivered it. Only
        // then does the gallery finish with its own result.
        shadowOf(gallery).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(gallery.isFinishing());
        Intent result = shadowOf(gallery).getResultIntent();
        ArrayList<String> urls = result.getStringArrayListExtra("urls");
        // One URL, the sharp photo: the blurry tap added nothing.
        assertEquals(1, urls.size());
        assertEquals(sharp.getPath(), urls.get(0));

        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        String callback = page.poll();
        // Prints the raw callback to the test output to help when the assertions below fail.
        System.out.println(callback);
        // The JSON callback must report success and carry the sharp path but not the blurry one.
        assertTrue(callback, callback.contains("\"success\":true") && callback.contains(sharp.getPath()));
        assertFalse(callback, callback.contains(blurry.getPath()));
    }

    @Test
    public void picksFromATaskFolderWithNoBlurryPhotoRecorded() throws Exception {
        TaskPage page = new TaskPage(4096);
        File photo = photo(MediaService.getInstance().getImageFilesDir("a3"), "wcs-1.jpg");

        // With maxCount 1 and no blur record for "a3", the single tap below is expected to finish
        // the gallery at once, with no OK button.
        Intent intent = fromTaskFolder(page, "a3", ",\"maxCount\":1");
        SelectPhotoActivity gallery = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        Tap.on(grid.getChildAt(0).findViewById(R.id.check_wrapper_framelayout));

        assertTrue(gallery.isFinishing());
        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        String callback = page.poll();
        assertTrue(callback, callback.contains("\"success\":true") && callback.contains(photo.getPath()));
    }

    @Test
    public void aPageGivingNoMaxCountLetsPhotosBePicked() throws Exception {
        TaskPage page = new TaskPage(4096);
        File photo = photo(MediaService.getInstance().getImageFilesDir("a5"), "wcs-1.jpg");

        // No maxCount at all: a pick is still allowed, but it takes the OK button to finish.
        Intent intent = fromTaskFolder(page, "a5", "");
        SelectPhotoActivity gallery = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        Tap.on(grid.getChildAt(0).findViewById(R.id.check_wrapper_framelayout));
        Tap.on(gallery.findViewById(R.id.btn_ok));

        assertTrue(gallery.isFinishing());
        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        String callback = page.poll();
        assertTrue(callback, callback.contains("\"success\":true") && callback.contains(photo.getPath()));
    }

    @Test
    public void picksOneButNotABlurryPhoto() throws Exception {
        TaskPage page = new TaskPage(4096);
        File dir = MediaService.getInstance().getImageFilesDir("a4");
        File blurry = photo(dir, "wcs-1.jpg");
        FileUtils.writeStringToFile(MediaService.getInstance().getIsSaveBlurPhotoDir("a4", "isSaveBlurPhoto.json"),
                "[{\"imagePath\":\"" + blurry.getPath() + "\",\"blurDegree\":50.5}]", "UTF-8");

        // Same one-photo limit as the "a3" case, but the only photo is marked blurry. The tap must
        // show the hint and leave the gallery open rather than finish.
        Intent intent = fromTaskFolder(page, "a4", ",\"maxCount\":1,\"blurThreshold\":100");
        SelectPhotoActivity gallery = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        Tap.on(grid.getChildAt(0).findViewById(R.id.check_wrapper_framelayout));

        assertEquals(gallery.getString(R.string.picture_blur_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    /** A video the page previews plays in the phone's player, which is given the file to read; with no player, nothing opens. */
    @Test
    public void aPreviewedVideoIsGivenToThePlayer() throws Exception {
        TaskPage page = new TaskPage(4096);
        File video = new File(MediaService.getInstance().getMovieFilesDir("a6"), "wcs-1.mp4");
        FileUtils.writeByteArrayToFile(video, new byte[64]);
        // Asks the page to preview one video at position 0; the intent the page starts is built
        // into the preview activity.
        page.exec("camera", "previewImage", "[{\"images\":[\"" + video.getPath() + "\"],\"position\":0}]");
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.view_pager);
        Tap.on(pager.getChildAt(0));
        Intent play = shadowOf(preview).getNextStartedActivity();
        // The player gets a content URI plus a read grant rather than the raw file path.
        assertEquals("content", play.getData().getScheme());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // From here Robolectric refuses to start intents no activity resolves. The second tap must
        // neither throw out of the click nor finish the preview.
        shadowOf(preview.getApplication()).checkActivities(true); // no player installed
        Tap.on(pager.getChildAt(0));
        assertFalse(preview.isFinishing());
    }
}
