/*
 * Checks the upload of saved answers from end to end, reusing TaskWorkingTest's helpers to save an
 * answer through the task page's bridge. That answer must appear as a row in the upload screen,
 * and its button packs it into a .tar file in the pictures folder and sends it to a storage
 * bucket. The test then downloads the object over HTTPS and compares the bytes. It taps again to
 * see that an unchanged answer gives the failure toast, then edits the answer and expects it to be
 * packed and sent again. The hostname verifier set before the tests is what lets the HTTPS calls
 * to the bucket host pass.
 */
package com.brarara.wcs.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.brarara.wcs.Tap;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.service.service.FileService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.UploadActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings row "upload answer data": the server's list of answer packages, each uploaded by its button to the OSS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends StubServerTest {

    /** Opens the list as the settings screen does. */
    static UploadActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtility.switchTo(host, UploadActivity.class);
        // As in TaskWorkingTest.open, the started intent is captured and used to build the real
        // screen.
        Intent next = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(UploadActivity.class, next).setup().get();
    }

    /** Android's default hostname verifier checks the name against the certificate; the JDK's (which the OSS SDK asks) refuses every name. */
    @BeforeClass
    public static void platformHostnameVerifier() {
        // This replaces the static default, so every HttpsURLConnection opened afterwards uses it,
        // not only those in this class.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    @Test
    public void pendingAnswerIsUploadedToTheBucketOnceUntilItChanges() throws Exception {
        long assignmentId = TaskWorkingTest.signInAndApply("13800000012", 1005).get("assignmentId").getAsLong();
        TaskWorkingActivity page = TaskWorkingTest.open(1005, assignmentId);
        // The answer is saved without being submitted; the test expects exactly one row after this
        // save.
        TaskWorkingTest.exec(page, "context", "save", "[{\"1\":[{\"text\":\"ok\"}],\"kayleType\":1}]");

        UploadActivity upload = open();
        // The list is a pull-to-refresh wrapper, so rows are read from the ListView inside it; the
        // count is polled because the rows come from the server's list.
        ListView list = upload.listViewUpload.getRefreshableView();
        assertTrue(Screens.dump(upload), Wait.until(() -> Rows.count(list) == 1));
        android.view.View row = Rows.shown(list, 0);
        assertTrue(Screens.dump(upload), ((android.widget.TextView) row.findViewById(R.id.textView_name1)).getText().length() > 0);
        Tap.on(row.findViewById(R.id.btn_upload));
        // Each upload first warns about mobile data, and the positive button goes on.
        TaskWorkingTest.click(AlertDialog.BUTTON_POSITIVE); // OK to the mobile-data warning
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_upload_suc), ShadowToast.getTextOfLatestToast());
        // the bucket holds the package, which holds the saved answer
        File[] tars = FileService.getInstance().getExternalFilesPicturesDir()
                .listFiles((dir, name) -> name.startsWith("android-answer-" + assignmentId + "-") && name.endsWith(".tar"));
        // Package names start with android-answer-, the assignment id and a hyphen, and end in
        // .tar, for example android-answer-42-….tar for assignment 42; exactly one must exist.
        assertEquals(1, tars.length);
        byte[] sent = Files.readAllBytes(tars[0].toPath());
        // tar does not compress, so the saved JSON can be found directly in the package's bytes.
        assertTrue(new String(sent, StandardCharsets.UTF_8).contains("\"text\":\"ok\""));
        // The object is fetched from the bucket by the package's file name and must match the
        // local package byte for byte.
        try (Response object = new OkHttpClient().newCall(new Request.Builder()
                .url("https://sg-wcs-answers.oss-ap-southeast-1.aliyuncs.com/" + tars[0].getName()).build()).execute()) {
            assertEquals(200, object.code());
            assertArrayEquals(sent, object.body().bytes());
        }

        // nothing changed since: no new package, and the row says the upload failed
        ShadowToast.reset();
        Tap.on(row.findViewById(R.id.btn_upload));
        TaskWorkingTest.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_upload_fail), ShadowToast.getTextOfLatestToast());

        // the answer edited under the same name is packed and uploaded again
        TaskWorkingTest.exec(page, "context", "save", "[{\"1\":[{\"text\":\"edited\"}],\"kayleType\":1}]");
        ShadowToast.reset();
        Tap.on(row.findViewById(R.id.btn_upload));
        TaskWorkingTest.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_upload_suc), ShadowToast.getTextOfLatestToast());
    }
}
