/*
 * Checks the task camera that a task page's camera.takePicture call opens, under Robolectric. The
 * cases cover a plain photo, a photo asking for location with no fix, a photo that arrives after
 * pause, refusal and cancel errors, simple and multi-column stitching, a region marked on the
 * preview, and video. backCamera registers one back camera and its recording profiles before each
 * case. A case feeds JSON arguments to the page, takes the started intent, builds the camera with
 * open and taps its buttons by position. It then hands the camera's result back to the page and
 * parses the callback that poll returns. frame and button rely on the camera's layout, with the
 * preview first and the button bar last.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.ralsario.MainActivity;
import net.sourceforge.ralsario.R;
import net.sourceforge.ralsario.gallery.MulcolStichPhotoActivity;
import net.sourceforge.ralsario.gallery.StitchPhotoActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The task page's camera.takePicture opens the task camera: photos, stitched photos, regions and video. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends StubServerTest {

    /** The phone's back camera and what it can record. */
    @Before
    public void backCamera() {
        // One camera with id 0, facing back.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        for (int quality : new int[] {CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH}) {
            // Low and high quality get the same profile: 30 duration; MPEG-4 with H.264 at
            // 2,000,000 bit/s and 30 frames/s in 640 by 480; and AAC at 96000 bit/s, 44100 Hz, one
            // channel.
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(30, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                    MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }

    /** What the page's camera.takePicture starts (nothing while it shows its menu). */
    private static Intent takePicture(TaskPage page, String params) throws Exception {
        // The params object is wrapped in a one-item array, and exec's own return is dropped;
        // cases that need that return call exec directly.
        page.exec("camera", "takePicture", "[" + params + "]");
        return shadowOf(page.activity).getNextStartedActivity();
    }

    /** The camera screen started by the page, its preview surface made. */
    private static MainActivity open(Intent intent) {
        MainActivity camera = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The preview SurfaceView is taken to be the frame's first child.
        SurfaceView surface = (SurfaceView) frame(camera).getChildAt(0);
        // Each callback registered on the fake surface holder is told that the surface was
        // created, as a real preview would report on its own.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return camera;
    }

    private static ViewGroup frame(Activity camera) {
        // The first child of the content view is the camera's own root layout.
        return (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The camera's buttons: cancel, shutter, done, then next column in a complex stitch. */
    private static View button(Activity camera, int index) {
        ViewGroup frame = frame(camera);
        // The button bar is the frame's last child, and index picks a button by position, so a
        // change in the bar's order shifts what each case taps.
        return ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(index);
    }

    @Test
    public void taskPageTakesAPhoto() throws Exception {
        TaskPage page = new TaskPage(4096);
        // A null return means takePicture has no answer yet; the answer comes later through poll.
        assertEquals(null, page.exec("camera", "takePicture", "[{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a1\",\"quality\":80}]"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity camera = open(intent);
        View shutter = button(camera, 1);
        // The shutter is the second button, and its label is checked to be the photo mode's.
        assertEquals("拍照", ((Button) shutter).getText().toString());
        Tap.on(shutter);

        // The camera saves and finishes after the tap, so the test waits for it to finish.
        assertTrue(Wait.until(camera::isFinishing));
        Intent result = shadowOf(camera).getResultIntent();
        ArrayList<String> urls = result.getStringArrayListExtra("urls");
        assertEquals(1, urls.size());
        // One url, pointing at a non-empty file.
        assertTrue(new File(urls.get(0)).length() > 0);

        // The camera's result is handed to the page's activity together with the intent that
        // started it.
        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        String callback = page.poll();
        // The shadow camera's frame is empty: the saved photo's size reads 100x100 or 0x0 depending
        // on the graphics shadows, and the controller lists no imagePath for a 0x0 photo.
        JsonObject answer = JsonParser.parseString(callback).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(callback, answer.get("success").getAsBoolean());
        JsonObject media = answer.getAsJsonObject("message").getAsJsonArray("medias").get(0).getAsJsonObject();
        // The metadata must have a date, whatever size the photo reads.
        assertTrue(callback, media.getAsJsonObject("metadata").has("date"));
        if (!"0".equals(media.getAsJsonObject("metadata").get("width").getAsString())) {
            assertEquals(urls.get(0), media.get("imagePath").getAsString());
        }
    }

    /** A photo that asks for its location is still answered when the location request gives no fix. */
    @Test
    public void photoWithLocationIsAnsweredWhenNoFixComes() throws Exception {
        TaskPage page = new TaskPage(4096);
        // writeMetadata makes this a photo that asks for its location.
        page.exec("camera", "takePicture", "[{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a1\",\"writeMetadata\":true}]");
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        MainActivity camera = open(intent);
        Tap.on(button(camera, 1));
        assertTrue(Wait.until(camera::isFinishing));

        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        String callback = page.poll();
        // The callback must arrive, report success and still carry a location key, though no fix
        // came.
        assertTrue(callback, callback != null && callback.contains("\"success\":true") && callback.contains("\"location\""));
    }

    /** A photo whose picture comes after the screen was left, its camera released, is still returned. */
    @Test
    @Config(shadows = SlowCamera.class)
    public void keepsAPhotoThatComesAfterTheScreenIsLeft() throws Exception {
        // SlowCamera is installed for this case only, through @Config.
        TaskPage page = new TaskPage(4096);
        MainActivity camera = open(takePicture(page, "{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a1\"}"));
        Tap.on(button(camera, 1));
        // The screen is paused right after the shutter and before the picture arrives; idling the
        // main looper then delivers the late picture.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(camera);
        ShadowLooper.idleMainLooper();

        assertTrue(camera.isFinishing());
        // The late photo is still returned as a single url.
        assertEquals(1, shadowOf(camera).getResultIntent().getStringArrayListExtra("urls").size());
    }

    @Test
    public void lowSpaceAndCancelReportErrors() throws Exception {
        String args = "[{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a1\"}]";
        // A page built with 500 instead of 4096 gets an immediate answer with success false, and
        // no camera is opened.
        String refused = new TaskPage(500).exec("camera", "takePicture", args);
        assertTrue(refused, refused.contains("\"success\":false"));

        TaskPage page = new TaskPage(4096);
        page.exec("camera", "takePicture", args);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        // Built without open, since a cancel needs no preview surface.
        MainActivity camera = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Tap.on(button(camera, 0));
        // The camera's own result code is passed on with no data, as a cancelled screen returns.
        shadowOf(page.activity).receiveResult(intent, shadowOf(camera).getResultCode(), null);
        String callback = page.poll();
        // The error text for a cancel is Camera cancelled.
        assertTrue(callback, callback.contains("Camera cancelled."));
    }

    @Test
    public void complexStitchEndsInItsColumnsScreenAndGoesOnInTheSameMode() throws Exception {
        TaskPage page = new TaskPage(4096);
        // The args are left without a closing brace so that more keys can be appended later.
        String args = "{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a6\",\"isStitch\":true,\"continues\":true";
        // A stitch that continues shows a menu of modes first, so nothing is started yet and the
        // helper returns null.
        assertEquals(null, takePicture(page, args + "}"));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Professional photo mode", menu.getListView().getAdapter().getItem(1));
        // Item 1 of the menu is the professional mode, the multi-column stitch.
        shadowOf(menu).clickOnItem(1);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        MainActivity camera = open(intent);
        // Two shots in column 1, next column, one shot in column 2, then done: the photos are
        // ordered 1-1, 1-2 and 2-1, column before row.
        Tap.on(button(camera, 1));
        Tap.on(button(camera, 1));
        Tap.on(button(camera, 3));
        Tap.on(button(camera, 1));
        Tap.on(button(camera, 2));

        Intent stitch = shadowOf(camera).getNextStartedActivity();
        assertEquals(MulcolStichPhotoActivity.class.getName(), stitch.getComponent().getClassName());
        // puzzleOrder holds that column-row order for the three photos.
        assertEquals(Arrays.asList("1-1", "1-2", "2-1"), stitch.getStringArrayListExtra("puzzleOrder"));
        MulcolStichPhotoActivity columns = Robolectric.buildActivity(MulcolStichPhotoActivity.class, stitch).setup().get();
        assertEquals("Stitch", ((TextView) columns.getSupportActionBar().getCustomView()).getText().toString());
        ViewGroup grid = columns.findViewById(R.id.recyclerView);
        // The last photo in the grid is unchecked and its removal confirmed; idling the looper
        // lets the removal finish before back is pressed.
        Tap.on(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.check_off_textview));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        // Back leaves the columns screen with its result, which goes to the camera as the result
        // of the stitch intent.
        columns.onBackPressed();
        shadowOf(camera).receiveResult(stitch, Activity.RESULT_OK, shadowOf(columns).getResultIntent());
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        // Three photos less the one removed leaves two urls.
        assertEquals(2, result.getStringArrayListExtra("urls").size());

        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        JsonObject answer = JsonParser.parseString(page.poll()).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
        JsonArray medias = answer.getAsJsonObject("message").getAsJsonArray("medias");
        assertEquals(answer.toString(), 2, medias.size());
        // The second remaining photo keeps its order 1-2, showing that 2-1 was the one removed.
        assertEquals("1-2", medias.get(1).getAsJsonObject().getAsJsonObject("metadata").get("order").getAsString());

        // Taking more for the same stitch offers its own mode only and hands the camera what was kept.
        Intent more = takePicture(page, args + ",\"stitchPaths\":" + medias + "}");
        // The camera is started in model 1 and given the orders of the photos kept, 1-1 and 1-2.
        assertEquals(1, more.getIntExtra("model", 0));
        assertEquals(Arrays.asList("1-1", "1-2"), more.getStringArrayListExtra("orders"));
    }

    @Test
    public void simpleStitchEndsInItsStitchScreen() throws Exception {
        TaskPage page = new TaskPage(4096);
        takePicture(page, "{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a7\",\"isStitch\":true,\"continues\":true}");
        // Item 0 of the mode menu is the simple stitch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        MainActivity camera = open(intent);
        // Two shots and then done give the photos the orders 1 and 2.
        Tap.on(button(camera, 1));
        Tap.on(button(camera, 1));
        Tap.on(button(camera, 2));

        Intent stitch = shadowOf(camera).getNextStartedActivity();
        assertEquals(StitchPhotoActivity.class.getName(), stitch.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "2"), stitch.getStringArrayListExtra("puzzleOrder"));
        StitchPhotoActivity screen = Robolectric.buildActivity(StitchPhotoActivity.class, stitch).setup().get();
        assertEquals("Stitch", ((TextView) screen.getSupportActionBar().getCustomView()).getText().toString());
        ViewGroup grid = screen.findViewById(R.id.gridview);
        // The second photo is unchecked and its removal confirmed, so only photo 1 stays.
        Tap.on(grid.getChildAt(1).findViewById(R.id.check_off_textview));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        screen.onBackPressed();
        // The stitch screen's result returns to the camera before the camera's own result is read.
        shadowOf(camera).receiveResult(stitch, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Intent result = shadowOf(camera).getResultIntent();
        // The result keeps order 1 and the first of the stitch screen's urls.
        assertEquals(Arrays.asList("1"), result.getStringArrayListExtra("order"));
        assertEquals(stitch.getStringArrayListExtra("urls").subList(0, 1), result.getStringArrayListExtra("urls"));
    }

    @Test
    public void returnsTheRegionMarkedOnThePreview() throws Exception {
        TaskPage page = new TaskPage(4096);
        // roi 1 puts a region window over the preview, which is the frame's second child.
        Intent intent = takePicture(page, "{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a8\",\"roi\":1}");
        MainActivity camera = open(intent);
        View layer = frame(camera).getChildAt(1);
        int w = layer.getWidth();
        int h = layer.getHeight();
        // The window starts on the middle half; its top left corner is dragged to (40, 50).
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 4f, h / 4f, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 50, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 50, 0));
        // The shutter is pressed after the drag, so the photo carries the dragged window as its
        // region; for a 400 by 800 layer, that region runs from 40, 50 to 300, 600.
        Tap.on(button(camera, 1));

        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        JsonObject answer = JsonParser.parseString(page.poll()).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject roi = answer.getAsJsonObject("message").getAsJsonArray("medias").get(0).getAsJsonObject()
                .getAsJsonArray("roi").get(0).getAsJsonObject();
        // The shadow camera's photo is no larger than the preview, so the region keeps its size.
        assertEquals(answer.toString(), 40, roi.get("xmin").getAsInt());
        assertEquals(50, roi.get("ymin").getAsInt());
        // Integer division, as in w * 3 / 4: the far corner stays where the window started.
        assertEquals(w * 3 / 4, roi.get("xmax").getAsInt());
        assertEquals(h * 3 / 4, roi.get("ymax").getAsInt());
    }

    @Test
    public void takesAVideo() throws Exception {
        TaskPage page = new TaskPage(4096);
        // mediaType 1 makes the camera record video, with a maximum duration of 15000.
        Intent intent = takePicture(page, "{\"sourceType\":0,\"mediaType\":1,\"savePath\":\"a9\",\"maxDuration\":15000}");
        MainActivity camera = open(intent);
        Button shutter = (Button) button(camera, 1);
        assertEquals("录像", shutter.getText().toString());
        // The first tap starts recording and switches the shutter's label; the second tap stops
        // it, which ends the screen.
        Tap.on(shutter);
        assertEquals("停止", shutter.getText().toString());
        Tap.on(shutter);

        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        String video = result.getStringArrayListExtra("urls").get(0);
        assertTrue(video, video.endsWith(".mp4"));
        // Robolectric's recorder writes no file: these are the bytes a phone's camcorder leaves there.
        FileUtils.writeStringToFile(new File(video), "ftyp", "UTF-8");
        // Registers 3000 ms for the video's path so that the page can report its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        String callback = page.poll();
        // The callback reports the video under imagePath along with the 3000 ms registered for it.
        assertTrue(callback, callback.contains("\"success\":true") && callback.contains("\"imagePath\":\"" + video)
                && callback.contains("\"duration\":3000"));
    }
}
