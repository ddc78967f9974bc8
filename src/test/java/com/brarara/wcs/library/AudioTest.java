/*
 * Checks what a task page's media.takeAudio call opens, under Robolectric with the Microphone
 * shadow installed and the stub server behind the services. Each case calls exec on a TaskPage,
 * reads the started service or screen from Robolectric's records, builds it by hand and drives its
 * views. Where a result goes back, the case hands it to the page's activity and reads the page's
 * callback with poll. The recording case also submits the saved file as an answer and fetches it
 * back from the file service. The picker case checks that ignored paths are left out, and the
 * bubble case moves a recording into FloatService and back to its screen.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brarara.service.service.MediaService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.work.TaskWorkingTest;
import com.zallalor.androidlame.activity.Mp3AudioRecordActivity;
import com.zallalor.androidlame.activity.SelectAudioActivity;
import com.zallalor.androidlame.service.AudioService;
import com.zallalor.androidlame.service.FloatService;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The task page's media.takeAudio opens the recording screen; start and stop leave an MP3 recording in the task folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class AudioTest extends StubServerTest {

    @Test
    public void recordsIntoTheTaskFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Recording permission is granted before takeAudio is called, and AudioService is expected
        // as the next started service.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TaskPage page = new TaskPage(4096);
        // The arguments are a JSON array of one object; savePath a3 names the folder that
        // getAudioFilesDir reads back below.
        page.exec("media", "takeAudio", "[{\"savePath\":\"a3\",\"recordingTips\":\"说出店名\"}]");
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric only records the start of a service, so it is created and given a start
        // command by hand before the recording screen's intent is read from the page's activity.
        Robolectric.buildService(AudioService.class, serviceIntent).create().startCommand(0, 1);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();

        Mp3AudioRecordActivity screen = Robolectric.buildActivity(Mp3AudioRecordActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview_item_audio);
        // The folder is still empty, so the list starts with no rows.
        assertEquals(0, list.getAdapter().getCount());
        Tap.on(screen.findViewById(R.id.normal_record_bottom_middle));
        // Runs the work the start tap posted on the main thread.
        ShadowLooper.idleMainLooper();
        // The recording runs for 1.5 s of real time between the two taps; the duration check below
        // brackets that figure.
        Thread.sleep(1500);
        Tap.on(screen.findViewById(R.id.normal_record_bottom_middle));
        ShadowLooper.idleMainLooper();

        File[] files = MediaService.getInstance().getAudioFilesDir("a3").listFiles();
        // Exactly one file: one start and one stop leave one recording.
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith(".mp3") && files[0].length() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = Rows.shown(list, 0);
        // The new row must have a height and lie wholly inside the list, not below its visible
        // bottom.
        assertTrue("the recording's row is out of sight", row.getHeight() > 0 && row.getBottom() <= list.getHeight());
        ImageView seconds0 = screen.findViewById(R.id.normal_record_iv_time_s0); // the timer: the time recorded
        assertTrue(seconds0.getDrawable() != null && seconds0.getHeight() > 0);
        byte[] mp3 = FileUtils.readFileToByteArray(files[0]);
        // The length is measured from the MP3 bytes by Microphone.mp3Seconds; the range of 1 to 2
        // s brackets the 1.5 s slept and leaves room for timing slack.
        double seconds = Microphone.mp3Seconds(mp3);
        assertTrue(seconds + " s", seconds > 1 && seconds < 2); // about the 1.5 s recorded

        // submitted as an answer's audio, it reaches the file service as it is
        long assignmentId = TaskWorkingTest.signInAndApply("13800000041", 1004).get("assignmentId").getAsLong();
        TaskWorkingActivity task = TaskWorkingTest.open(1004, assignmentId);
        // The answer maps question 1 to a list with one audio entry, whose audioPath is the
        // recording's absolute path.
        TaskWorkingTest.exec(task, "context", "submit", "[{\"answer\":{\"1\":[{\"audioPath\":\"" + files[0] + "\"}]}}]");
        TaskWorkingTest.click(AlertDialog.BUTTON_NEGATIVE); // "submit on mobile data"
        TaskWorkingTest.click(AlertDialog.BUTTON_NEGATIVE); // "OK" to the data warning
        assertTrue(Wait.until(() -> TaskWorkingTest.serverStatus(1004, assignmentId) == 5));
        String answer = TaskWorkingTest.data(TaskService.getInstance().getAssignmentResponseV2(assignmentId))
                .get("assignmentResponse").getAsString();
        // The stored answer names the uploaded file by an id of the form YIID plus digits; the
        // first match is the one fetched below.
        Matcher yiid = Pattern.compile("YIID[0-9]+").matcher(answer);
        assertTrue(answer, yiid.find());
        // The file is fetched over HTTPS from the local stub port; try-with-resources closes the
        // response.
        try (Response served = new OkHttpClient().newCall(new Request.Builder()
                .url("https://127.0.0.1:" + PORT + "/files/" + yiid.group()).build()).execute()) {
            // The served body must match the recorded MP3 byte for byte.
            assertArrayEquals(mp3, served.body().bytes());
        }
    }

    @Test
    public void picksARecordingButNotAnIgnoredOne() throws Exception {
        TaskPage page = new TaskPage(4096);
        File dir = MediaService.getInstance().getAudioFilesDir("a4");
        File used = new File(dir, "wcs-1.mp3");
        File fresh = new File(dir, "wcs-2.mp3");
        // Both files sit in folder a4, each holding a short text and registered with
        // ShadowMediaPlayer as 2000 ms long, so a duration can be read without real audio.
        for (File f : new File[] {used, fresh}) {
            FileUtils.writeStringToFile(f, "ID3", "UTF-8");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // selectFromSavePath turns the call into a pick from the folder, so the picker screen
        // starts rather than the recorder; ignoredPaths names the used file.
        page.exec("media", "takeAudio", "[{\"savePath\":\"a4\",\"selectFromSavePath\":true,\"maxCount\":3,"
                + "\"ignoredPaths\":[\"" + used.getPath() + "\"]}]");
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(SelectAudioActivity.class.getName(), intent.getComponent().getClassName());

        SelectAudioActivity picker = Robolectric.buildActivity(SelectAudioActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.listview_item_select_audio);
        // Two files minus the one ignored leaves a single row, the fresh file.
        assertEquals(1, list.getAdapter().getCount());
        Tap.on(Rows.shown(list, 0).findViewById(R.id.audio_checkbox));
        Tap.on(picker.findViewById(R.id.btn_ok));
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns the chosen paths as a string array list under audioPath.
        assertEquals(fresh.getPath(), result.getStringArrayListExtra("audioPath").get(0));

        // The result goes back to the page's activity with the intent that started the picker, as
        // Android would deliver it; poll then returns the page's callback.
        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        String callback = page.poll();
        // The callback must report success, the fresh path and the 2000 ms registered for it, and
        // must not mention the ignored file.
        assertTrue(callback, callback.contains("\"success\":true") && callback.contains(fresh.getPath())
                && callback.contains("\"duration\":2000") && !callback.contains(used.getPath()));
    }

    @Test
    public void recordingGoesOnInTheFloatingBubble() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Overlay drawing is allowed so that the floating bubble may be shown.
        ShadowSettings.setCanDrawOverlays(true);
        TaskPage page = new TaskPage(4096);
        page.exec("media", "takeAudio", "[{\"savePath\":\"a5\"}]");
        Robolectric.buildService(AudioService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Mp3AudioRecordActivity screen = Robolectric.buildActivity(Mp3AudioRecordActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        // Recording is started before the float action, so there is a recording to carry on.
        Tap.on(screen.findViewById(R.id.normal_record_bottom_middle));
        ShadowLooper.idleMainLooper();

        // The float menu item ends the screen with isStatus 1 in its result and starts
        // FloatService.
        shadowOf(screen).clickMenuItem(R.id.action_float);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("isStatus", 0));
        Intent bubble = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), bubble.getComponent().getClassName());
        FloatService service = Robolectric.buildService(FloatService.class, bubble).create().startCommand(0, 1).get();
        // FloatService runs in the foreground, so it must have posted a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // the bubble, tapped, brings the recording screen back
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View ball = null;
        for (View window : windows.getViews()) {
            // Keeps the first view found with ll_float; if no window holds one, ball stays null
            // and the tap below fails.
            ball = ball != null ? ball : window.findViewById(R.id.ll_float);
        }
        Tap.on(ball);
        // The recording screen is started from the application, so its intent is read from the
        // application's record.
        assertEquals(Mp3AudioRecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
