package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.NSplashActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Map;

/** Task detail and applying for a task, reached from the tasks tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest extends StubServerTest {

    /** Signs a new customer in through the backend's one-click sign-up, as the login screen stores it. */
    static UserV2 signIn() {
        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", "139" + (System.nanoTime() % 100000000L + 100000000L));
        JsonObject r = answer(UserService.getInstance().quickRegister(params));
        UserV2 user = new UserV2();
        user.setUserId(r.get("customerId").getAsLong());
        user.setUserName(r.get("customerName").getAsString());
        user.setToken(r.get("token").getAsString());
        UserService.getInstance().saveUser(user);
        return user;
    }

    /** The data of a backend answer, which the app's network layer hands to the main thread. */
    static JsonObject answer(Observable<Response> request) {
        AtomicReference<Response> got = new AtomicReference<>();
        request.subscribe(got::set);
        assertTrue("no answer", Wait.until(() -> got.get() != null));
        return got.get().getData();
    }

    /** The main screen in Kuala Lumpur (a city with tasks; the default city, Phnom Penh, has none). */
    static MainActivity mainScreen() {
        return mainScreen(6004);
    }

    static MainActivity mainScreen(long cityId) {
        SpUtils.encode("isFirstIn", false);
        Activity splash = Robolectric.buildActivity(NSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        LocationService.getInstance().initCities();
        LocationService.getInstance().setSelectedCity(cityId);
        System.out.println("city " + LocationService.getInstance().getSelectedCity().getCityId());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Opens the tasks tab, taps its first task and builds the detail screen it starts. */
    static TaskActivity firstTaskOfTheTasksTab() {
        return taskOfTheTasksTab(R.id.layout_content_task1);
    }

    /** Opens the tasks tab, shows the projects with their tasks, taps the first project's task row given and builds the detail screen it starts. */
    static TaskActivity taskOfTheTasksTab(int row) {
        MainActivity main = mainScreen();
        Tap.on(main.findViewById(R.id.taskSearch));
        assertTrue("the tasks tab lists no project", Wait.until(() -> main.findViewById(R.id.lsv_project) != null
                && ((ListView) main.findViewById(R.id.lsv_project)).getAdapter().getCount() > 0));
        ListView list = main.findViewById(R.id.lsv_project);
        Tap.on(main.findViewById(R.id.switch_icon_imageview)); // projects with their tasks
        Tap.on(Rows.shown(list, 0).findViewById(row));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, next).setup().get();
        // the status answer sets the button's action; the detail answer may enable it before that
        assertTrue("the detail doesn't load", Wait.until(() -> task.btnStatus.isEnabled() && task.btnStatus.hasOnClickListeners()));
        return task;
    }

    @Test
    public void detailOfATaskFromTheTasksTab() {
        TaskActivity task = firstTaskOfTheTasksTab();
        String screen = Screens.dump(task);
        System.out.println(screen);
        assertTrue(screen, screen.contains(task.getTitle()));
    }

    /** The work page opens on the new assignment, and so does the detail screen's Continue after it. */
    @Test
    public void applyingTakesAPlaceAndStartsWork() {
        signIn();
        TaskActivity task = firstTaskOfTheTasksTab();
        long taskId = task.getIntent().getLongExtra("id", 0);
        Tap.on(task.btnStatus);
        assertTrue("applying opens nothing", Wait.until(() -> shadowOf(task).peekNextStartedActivity() != null));
        Intent work = shadowOf(task).getNextStartedActivity();
        System.out.println(work + " " + work.getExtras());
        JsonObject status = answer(TaskService.getInstance().getTaskStatusV2(taskId, 0, -1));
        assertEquals(4, status.getAsJsonObject("assignment").get("status").getAsInt());
        long assignmentId = status.getAsJsonObject("assignment").get("id").getAsLong();
        assertEquals(assignmentId, work.getLongExtra("assignmentId", 0));

        assertTrue(Screens.dump(task), task.btnStatus.isShown() && task.btnStatus.isEnabled());
        Tap.on(task.btnStatus);
        assertTrue("Continue opens nothing", Wait.until(() -> shadowOf(task).peekNextStartedActivity() != null));
        assertEquals(assignmentId, shadowOf(task).getNextStartedActivity().getLongExtra("assignmentId", 0));
    }

    /** The China edition's share text of a task, copied on another phone, offers that task when the app opens there. */
    @Test
    public void aSharedTaskLinkOpensTheTaskOnAnotherPhone() {
        // the China edition's phone in Chinese: the share text after the link has no Latin letters the link's code would take in
        SystemService.getInstance().setLanguage("zh");
        TaskActivity task = firstTaskOfTheTasksTab();
        long taskId = task.getIntent().getLongExtra("id", 0);
        try (Edition edition = inEdition("zh")) { // the China edition's main screen lists tasks, not projects: the detail is opened before
            SpUtils.encode("privatePolicyVersion", 3); // the stand-in's privacy terms (release 3), accepted
            Tap.on(task.textViewShare);
            assertTrue(shadowOf(task).getNextStartedActivity() != null); // the share platforms
            String text = SpUtils.decodeString("localShareUrl", "default");
            System.out.println(text);
            assertTrue(text, text.contains("https://m.shareapp.example/task/?e="));

            SpUtils.encode("localShareUrl", "default"); // the other phone shared nothing itself
            ((ClipboardManager) task.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
            MainActivity main = mainScreen();
            assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                    .getMessage().toString().equals(main.getString(R.string.msg_open_app_share))));
            Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(taskId), String.valueOf(next.getExtras().get("id")));
        } finally {
            SystemService.getInstance().setLanguage("en");
        }
    }

    @Test
    public void applyingWhenTheLastPlaceIsGoneShowsSoldOut() {
        UserV2 me = signIn();
        TaskActivity task = taskOfTheTasksTab(R.id.layout_content_task2); // another task than the apply test's
        long taskId = task.getIntent().getLongExtra("id", 0);
        // other customers take every place left while the detail is open (other tests may hold some already)
        for (int status = 0; status != 10; ) {
            signIn();
            Map<String, Object> params = new HashMap<>();
            params.put("taskId", taskId);
            status = answer(TaskService.getInstance().applyForTaskV2(task, params)).get("assignmentStatus").getAsInt();
        }
        UserService.getInstance().saveUser(me);
        Tap.on(task.btnStatus);
        assertTrue("the button shows " + task.btnStatus.getText(), Wait.until(() -> {
            String text = task.btnStatus.getText().toString();
            return text.contains("Sold out") || text.contains("售罄");
        }));
        assertEquals(null, shadowOf(task).getNextStartedActivity());
        assertEquals(false, answer(TaskService.getInstance().getTaskStatusV2(taskId, 0, -1)).has("assignment"));
    }

    /** A task's detail as a list row opens it; the status and detail answers are in. */
    static TaskActivity detail(long taskId) {
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("id", taskId)).setup().get();
        assertTrue("the detail doesn't load", Wait.until(() -> task.btnStatus.isEnabled() && task.btnStatus.hasOnClickListeners()));
        Wait.settle();
        return task;
    }

    /**
     * A task that asks a question before applying (stubs/server/data.json 1201): its preview fetches the task engine
     * and opens the task page in preview; applying asks the question, confirms, and with the answer sent offers to
     * start work, which opens the task page.
     */
    @Test
    public void aTaskWithAQuestionIsPreviewedAndAppliedForWithTheAnswer() {
        signIn();
        TaskActivity task = detail(1201);
        Tap.on(task.txtVPreviewNew); // the edition's preview in the row under the detail
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null)); // the engine is newer: fetch it
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> shadowOf(task).peekNextStartedActivity() != null));
        Intent preview = shadowOf(task).getNextStartedActivity();
        assertEquals(TaskWorkingActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(SuperTaskWorkingActivity.AQType.PREVIEW.ordinal(), preview.getIntExtra("QAType", -1));

        applyWithTheAnswer(task);
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)); // start work
        assertTrue(Wait.until(() -> shadowOf(task).peekNextStartedActivity() != null));
        Intent work = shadowOf(task).getNextStartedActivity();
        assertEquals(TaskWorkingActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(4, answer(TaskService.getInstance().getTaskStatusV2(1201, 0, -1)).getAsJsonObject("assignment").get("status").getAsInt());
    }

    /** Applies for 1201 from its detail: answers its question and confirms; the "applied" dialog shows. */
    private static void applyWithTheAnswer(TaskActivity task) {
        Tap.on(task.btnStatus);
        assertTrue(Wait.until(() -> "How often a week do you go to a supermarket?".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(question).getView()).getChildAt(0)).setText("twice");
        Tap.on(question.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != question));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)); // "apply for this task?"
        assertTrue(Wait.until(() -> task.getString(R.string.msg_apply_success).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
    }

    /** After Apply the dialog says within how many hours to finish; the detail shows the give-up icon and the time left to submit; giving up, confirmed, abandons that assignment. */
    @Test
    public void giveUpAfterApplyingAbandonsTheAssignment() {
        signIn();
        TaskActivity task = detail(1201);
        applyWithTheAnswer(task);
        assertEquals("Applied. Please finish within 2 hours", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(task.imgVCancle.isShown() && task.txtVCountdown.getText().toString().startsWith("01:5")); // 2 hours to submit
        Tap.on(task.imgVCancle);
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> answer(TaskService.getInstance().getTaskStatusV2(1201, 0, -1))
                .getAsJsonObject("assignment").get("status").getAsInt() == 9));
    }

    /**
     * A task whose product carries a code (data.json 1202): applying asks to scan it first; another code is refused
     * with what was read, the task's code applies and opens the task page.
     */
    @Test
    public void aTaskWithACodeIsAppliedForOnceItsCodeIsScanned() {
        signIn();
        TaskActivity task = detail(1202);
        for (String read : new String[]{"6900000000000", "6901234567892"}) {
            if (read.equals("6901234567892")) { // the other code read the first time
                assertEquals(task.getString(R.string.msg_qr) + "6900000000000" + task.getString(R.string.msg_qr1),
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
            Tap.on(task.btnStatus);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(task.getString(R.string.msg_qr2), String.valueOf(shadowOf(ask).getMessage()));
            Tap.on(ask.getButton(AlertDialog.BUTTON_POSITIVE));
            ShadowLooper.idleMainLooper();
            Intent scan = shadowOf(task).getNextStartedActivityForResult().intent;
            assertEquals("6901234567892", scan.getStringExtra("barCode"));
            WcsQrCodeActivity camera = Robolectric.buildActivity(WcsQrCodeActivity.class, scan).setup().get();
            camera.handleResult(new Result(read, null, null, BarcodeFormat.EAN_13), null, 1, 90, true); // the camera's decoder reads a code
            assertTrue(camera.isFinishing());
            shadowOf(task).receiveResult(scan, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        }
        assertTrue(Wait.until(() -> {
            Intent next = shadowOf(task).getNextStartedActivity(); // after the camera's (and its permission's)
            return next != null && next.getComponent() != null && TaskWorkingActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals(4, answer(TaskService.getInstance().getTaskStatusV2(1202, 0, -1)).getAsJsonObject("assignment").get("status").getAsInt());
    }
}
