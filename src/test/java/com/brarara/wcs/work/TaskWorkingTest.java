/*
 * Drives the web task page against the test server: static helpers sign a new number up, apply for
 * a task, open the page by the route a task row takes, and call its JavaScript bridge directly.
 * The tests then check what the bridge returns, which dialogs appear, and the assignment status
 * the server reports afterwards. The helpers must run in that order, since open needs the
 * assignment id that signInAndApply returns and exec needs the activity that open returns. Server
 * requests are read through data, which blocks until the reply arrives, so each step sees the
 * effects of the one before. The helpers are public and static, and UploadTest reuses them.
 */
package com.brarara.wcs.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brarara.mundo.core.ExposedJsApi;
import com.brarara.service.http.Response;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.ui.FinishedPageActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** The web task page: opened from a task row, answered through the page's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class TaskWorkingTest extends StubServerTest {

    /**
     * Blocks until the request's reply arrives and returns its data. The request runs on the IO
     * scheduler, off the test thread, and Wait.until polls until the callback fills the
     * one-element array; the array is needed because a lambda can only write into an effectively
     * final variable. An error, or a reply whose data is null, never fills the slot, so the test
     * fails with "no answer" instead of getting null.
     */
    public static JsonObject data(Observable<Response> request) {
        JsonObject[] out = new JsonObject[1];
        request.subscribeOn(Schedulers.io()).subscribe(r -> out[0] = r.getData());
        assertTrue("no answer", Wait.until(() -> out[0] != null));
        return out[0];
    }

    /** Signs up a new number (one-click) and stores the user as the sign-in screen does; applies for the task. */
    public static JsonObject signInAndApply(String cellphone, long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", cellphone);
        JsonObject me = data(UserService.getInstance().quickRegister(params));
        // Only customerId and token from the sign-up reply are copied into the user that is saved.
        UserV2 user = new UserV2();
        user.setUserId(me.get("customerId").getAsLong());
        user.setToken(me.get("token").getAsString());
        UserService.getInstance().saveUser(user);
        Map<String, Object> apply = new HashMap<>();
        apply.put("taskId", taskId);
        // The returned data carries the assignmentId that each test then passes to open and
        // serverStatus.
        return data(TaskService.getInstance().applyForTaskV2(null, apply));
    }

    /** Opens the page the way a task row does (CommonSwitch) and waits for the task status to load it. */
    public static TaskWorkingActivity open(long taskId, long assignmentId) {
        // A bare, set-up Activity hosts the call. Robolectric records the intent that
        // switchToAQActivity starts instead of launching it, so the intent can be checked and then
        // used to build the page with the same extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The row carries id, assignmentId and title, the fields a task list row hands to
        // CommonSwitch.
        JsonObject row = new JsonObject();
        row.addProperty("id", taskId);
        row.addProperty("assignmentId", assignmentId);
        row.addProperty("title", "task");
        CommonSwitch.switchToAQActivity(host, row);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TaskWorkingActivity.class.getName(), next.getComponent().getClassName());
        TaskWorkingActivity page = Robolectric.buildActivity(TaskWorkingActivity.class, next).setup().get();
        // The shadow's last loaded URL stays null until the page loads one, so polling it shows
        // when the page has content for exec to talk to.
        assertTrue("the page is never loaded", Wait.until(() -> shadowOf(page.webView).getLastLoadedUrl() != null));
        return page;
    }

    /** Calls the bridge as the page's script does: _mundoNative.exec(service, action, payload (a JSON array of the action's arguments), callbackId). */
    public static JsonObject exec(BaseWebViewActivity page, String service, String action, String payload) throws Exception {
        // The bridge is fetched from the WebView under the name the page's script uses, so the
        // test reaches the same exec that the script would.
        ExposedJsApi api = (ExposedJsApi) shadowOf(page.webView).getJavascriptInterface("_mundoNative");
        // The callback id is built from the action, for example cb-load for load, so the reply can
        // be matched to this call.
        String result = api.exec(service, action, payload, "cb-" + action);
        if (result == null) { // an action that answers later, or never
            return null;
        }
        // A non-null result is a JSON array of queued messages. Only the last one is taken, and it
        // must carry this call's callback id.
        JsonArray messages = JsonParser.parseString(result).getAsJsonArray();
        JsonObject message = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("cb-" + action, message.get("callbackId").getAsString());
        return message;
    }

    @Test
    public void answerSavedThroughTheBridgeLoadsBack() throws Exception {
        long assignmentId = signInAndApply("13800000001", 1002).get("assignmentId").getAsLong();
        TaskWorkingActivity page = open(1002, assignmentId);

        // Before any save, load succeeds and returns an empty object as its message.
        JsonObject empty = exec(page, "context", "load", "[{}]");
        assertTrue(empty.toString(), empty.get("success").getAsBoolean());
        assertEquals(new JsonObject(), empty.get("message"));

        // The payload is a one-element array holding the action's single argument: answers keyed
        // by question "1", plus kayleType.
        JsonObject saved = exec(page, "context", "save", "[{\"1\":[{\"text\":\"ok\"}],\"kayleType\":1}]");
        assertTrue(saved.toString(), saved.get("success").getAsBoolean());
        JsonObject loaded = exec(page, "context", "load", "[{}]");
        // The saved argument comes back nested under answer, so the text is read at
        // message.answer["1"][0].text.
        assertEquals("ok", loaded.getAsJsonObject("message").getAsJsonObject("answer")
                .getAsJsonArray("1").get(0).getAsJsonObject().get("text").getAsString());

        // A service other than context is reached through the same bridge; only success is
        // checked, not whether Wi-Fi is on.
        JsonObject wifi = exec(page, "network", "isWifiEnabled", "[{}]");
        assertTrue(wifi.toString(), wifi.get("success").getAsBoolean());
    }

    /** A confirm the page asks with no button labels is left with back, which answers buttonIndex 0. */
    @Test
    public void aConfirmWithNoButtonsIsLeftWithBack() throws Exception {
        long assignmentId = signInAndApply("13800000008", 1002).get("assignmentId").getAsLong();
        TaskWorkingActivity page = open(1002, assignmentId);
        // The confirm's reply comes when the dialog closes, so exec's result is ignored and the
        // reply is read later from the message queue.
        exec(page, "dialogs", "confirm", "[{\"message\":\"go on?\",\"title\":\"task\",\"buttonLabels\":[]}]");
        // The dialog is matched by its message among all shown dialogs, because other dialogs may
        // be showing too.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "go on?".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().get();
        confirm.onBackPressed();
        // Idling the main looper runs the dismissal and the callback that back queued before the
        // checks below.
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        // popAndEncode takes the messages pending for the page as one string, which must name this
        // call's callback and carry buttonIndex 0.
        String answer = page.webView.messageQueue.popAndEncode();
        assertTrue(answer, answer.contains("cb-confirm") && answer.contains("\"buttonIndex\":0"));
    }

    /** The assignment's state on the server, as the task status reports it. */
    public static int serverStatus(long taskId, long assignmentId) {
        // Reads status.assignment.status from the task status reply. The tests expect 5 after a
        // completed submit, 8 after a save for Wi-Fi, and 9 after abandon or abort.
        JsonObject status = data(TaskService.getInstance().getTaskStatusV2_6(taskId, assignmentId, 1));
        return status.getAsJsonObject("status").getAsJsonObject("assignment").get("status").getAsInt();
    }

    public static void click(int button) {
        // Always acts on the latest alert dialog, so consecutive calls step through dialogs in the
        // order the page shows them. Idling the looper afterwards lets the next dialog appear
        // before the following call.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        Tap.on(dialog.getButton(button));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void submitOnMobileDataAfterConfirmingUploadsTheAnswerAndPhoto() throws Exception {
        long assignmentId = signInAndApply("13800000002", 1004).get("assignmentId").getAsLong();
        TaskWorkingActivity page = open(1004, assignmentId);
        // The photo is written in the app's files directory and its absolute path goes into
        // imagePath, so the final check can prove that this local path never reaches the server.
        File photo = new File(page.getFilesDir(), "shelf.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        exec(page, "context", "submit", "[{\"answer\":{\"1\":[{\"text\":\"done\",\"imagePath\":\"" + photo + "\"}]}}]");
        click(AlertDialog.BUTTON_NEGATIVE); // "submit on mobile data"
        click(AlertDialog.BUTTON_NEGATIVE); // "OK" to the data warning
        assertTrue(Wait.until(page::isFinishing));
        assertEquals(FinishedPageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Polled rather than read once, since the upload may end after the page has closed.
        assertTrue("the answer never reached the server", Wait.until(() -> serverStatus(1004, assignmentId) == 5));
        String answer = data(TaskService.getInstance().getAssignmentResponseV2(assignmentId)).get("assignmentResponse").getAsString();
        // The stored answer must keep the text and must no longer contain the photo's local path.
        assertTrue(answer, answer.contains("done") && answer.contains("YIID") && !answer.contains(photo.getPath()));
    }

    /** An answer of the app's own steps (a JSON array) whose photo still names its file on the phone is held back, not sent. */
    @Test
    public void anAnswerStillNamingAPhoneFileIsNotSent() {
        long assignmentId = signInAndApply("13800000007", 1004).get("assignmentId").getAsLong();
        // One step whose image is an absolute path on the device, built into an answer by
        // AnswerUtils.
        JsonArray steps = JsonParser.parseString("[{\"sequence\":1,\"type\":31,\"image\":\"/storage/emulated/0/DCIM/Camera/shelf.jpg\"}]").getAsJsonArray();
        // Called directly, not through the page; the first element of the returned array is the
        // outcome, and false means nothing was sent.
        Object[] result = TaskService.getInstance().submitAssignment(AnswerUtils.buildAnswer(steps, assignmentId), null, null);
        assertEquals(false, result[0]);
        // Read once rather than polled, because the status must never reach 5.
        assertTrue(serverStatus(1004, assignmentId) != 5);
    }

    @Test
    public void abandonAndRejectEndTheAssignment() throws Exception {
        long first = signInAndApply("13800000003", 1001).get("assignmentId").getAsLong();
        TaskWorkingActivity page = open(1001, first);
        // abandon takes an empty argument; the page closes itself and the server records 9.
        exec(page, "context", "abandon", "[{}]");
        assertTrue(Wait.until(page::isFinishing));
        assertEquals(9, serverStatus(1001, first));

        // Applying again for the same task gives a new assignment, so abort is tested on a fresh
        // page.
        long second = data(TaskService.getInstance().applyForTaskV2(null, new HashMap<>(Map.of("taskId", 1001))))
                .get("assignmentId").getAsLong();
        TaskWorkingActivity again = open(1001, second);
        // The abort reason is expected back as the message of an alert dialog, and the wait below
        // matches the dialog by that text.
        exec(again, "context", "abort", "[{\"reason\":\"store closed\"}]");
        // the page's own status check may show its progress dialog after this one
        assertTrue(Wait.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "store closed".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))));
        // Abort leaves the same server status as abandon.
        assertEquals(9, serverStatus(1001, second));
    }

    @Test
    public void submitOnWifiWaitsForWifi() throws Exception {
        long assignmentId = signInAndApply("13800000004", 1004).get("assignmentId").getAsLong();
        TaskWorkingActivity page = open(1004, assignmentId);
        exec(page, "context", "submit", "[{\"answer\":{\"1\":[{\"text\":\"later\"}]}}]");
        // The answer goes to the server with status 8 rather than 5, and a toast gives the time
        // left to submit.
        click(AlertDialog.BUTTON_NEUTRAL); // "submit on Wi-Fi"
        assertTrue(Wait.until(() -> serverStatus(1004, assignmentId) == 8));
        assertTrue(Wait.until(() -> "Saved. Please submit it within 1 hours.".equals(ShadowToast.getTextOfLatestToast())));

        // Wi-Fi is faked by making a connected Wi-Fi NetworkInfo both the Wi-Fi entry and the
        // active network of the shadow ConnectivityManager. The change is then announced with the
        // system's connectivity broadcast, and only after that is the saved answer expected to
        // reach status 5.
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        page.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("the saved answer is not sent on Wi-Fi", Wait.until(() -> serverStatus(1004, assignmentId) == 5));
        // the page goes on with the task engine (KAYLE_URL) fetched and kept on the phone
        assertTrue(Wait.until(() -> String.valueOf(shadowOf(page.webView).getLastLoadedUrl()).matches("file:.*/offline/.*/index.html")));
    }

    @Test
    public void blackScreenIsLeftThroughItsRow() throws Exception {
        try (Edition edition = inEdition("zh")) { // the black screen's swipe and double tap are the China edition's
            long assignmentId = signInAndApply("13800000005", 1002).get("assignmentId").getAsLong();
            TaskWorkingActivity page = open(1002, assignmentId);
            // hideModeEvent covers the page; the cover must be shown with a real height, and the
            // action bar hidden.
            exec(page, "context", "hideModeEvent", "[{}]");
            ShadowLooper.idleMainLooper();
            assertTrue(page.coverLayout.isShown() && page.coverLayout.getHeight() > 0);
            assertFalse(page.getSupportActionBar().isShowing());
            // a swipe to the right shows the row that leaves it
            long t = SystemClock.uptimeMillis();
            page.coverLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
            page.coverLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
            page.coverLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 100, 0));
            // layout2 is the row that the swipe reveals; tapping it removes the cover and brings
            // the action bar back.
            Tap.on(page.coverLayout.findViewById(R.id.layout2));
            ShadowLooper.idleMainLooper();
            assertFalse(page.coverLayout.isShown());
            assertTrue(page.getSupportActionBar().isShowing());
        }
    }

    /** A task whose data asks for customer service (data.json 1002): its page shows the icon, which opens the panel; chat reaches the service, fold brings the icon back. */
    @Test
    public void customerServiceIconOpensThePanelAndTheChat() throws Exception {
        try (Edition edition = inEdition("zh")) {
            long assignmentId = signInAndApply("13800000006", 1002).get("assignmentId").getAsLong();
            TaskWorkingActivity page = open(1002, assignmentId);
            View icon = page.findViewById(R.id.image_off1);
            View panel = page.findViewById(R.id.layout1);
            // Waited for rather than checked once, because the icon may appear after setup
            // returns.
            assertTrue("no customer service icon", Wait.until(icon::isShown));
            Tap.on(icon);
            assertTrue(panel.isShown() && !icon.isShown());
            // The left image opens the chat and the right one folds the panel back into the icon.
            Tap.on(page.findViewById(R.id.image_onleft));
            assertEquals("客服暂不可用", ShadowToast.getTextOfLatestToast()); // the customer service stand-in
            Tap.on(page.findViewById(R.id.image_onright));
            assertTrue(icon.isShown() && !panel.isShown());
        }
    }
}
