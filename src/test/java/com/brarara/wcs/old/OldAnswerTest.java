package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.android.oss.task.Task;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.SubmittedTaskListActivity;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.PendingVideo;
import com.brarara.wcs.service.UploadService;
import com.brarara.wcs.sqlite.PendingVideoDataSource;
import com.brarara.wcs.util.AndroidUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/**
 * The old answer pages from the old detail (after apply): the steps of 1/tasks/getTaskSteps, the submit
 * (1/tasks/submitAssignment) or the offline queue the old home's Wi-Fi receiver empties, the detail's list of the
 * customer's submits (1/tasks/getMyTaskSubmits) and the background upload of a video answer (service.UploadService).
 */
@RunWith(RobolectricTestRunner.class)
public class OldAnswerTest extends StubServerTest {

    static DetailActivity detail(String taskId, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("taskId", taskId);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TextView button = detail.findViewById(R.id.detailAction);
        assertTrue(Screens.dump(detail), Wait.until(() -> action.contentEquals(button.getText())));
        return detail;
    }

    /** Signed up and applied on the task, the answer pages open from the detail. */
    private static AnswerQuestionActivity answerPages(String phone, String taskId, int pages) {
        OldAccountTest.signUp(OldAccountTest.home(), phone);
        DetailActivity detail = detail(taskId, "立刻申请");
        Tap.on(detail.findViewById(R.id.detailAction));
        TextView button = detail.findViewById(R.id.detailAction);
        assertTrue(Wait.until(() -> "继续工作".contentEquals(button.getText())));
        Tap.on(button);
        AnswerQuestionActivity answer = OldAccountTest.next(detail, AnswerQuestionActivity.class);
        assertTrue(Wait.until(() -> answer.getListViews().size() == pages));
        return answer;
    }

    /**
     * A page left empty is refused before the submit is confirmed; answered on mobile data, it waits offline until the
     * old home hears of Wi-Fi and submits it; the detail then lists the submit, and its row reopens the answer read-only.
     */
    @Test
    public void answerWaitsForWifiThenIsListedAsSubmitted() {
        AnswerQuestionActivity answer = answerPages("13800007781", "1006", 1); // one text step, one place, no other test takes it
        assertTrue(Screens.dump(answer), Screens.dump(answer).contains("服务评分"));
        Dialog before = ShadowDialog.getLatestDialog();
        Tap.on(answer.findViewById(R.id.submitAnswer));
        assertSame(before, ShadowDialog.getLatestDialog()); // no confirmation: the page must be answered first
        ((EditText) answer.getListViews().get(0).findViewById(R.id.questionEditText)).setText("五星");
        Tap.on(answer.findViewById(R.id.submitAnswer));
        // on mobile data the confirmation offers to keep the answer until Wi-Fi (1/tasks/delaySubmitAssignment)
        Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeActivity home = OldAccountTest.next(answer, HomeActivity.class);
        assertTrue(Wait.until(() -> AndroidUtil.getOfflineAnswerTotal(home) == 1));
        detail("1006", "离线待上传");

        // Wi-Fi comes up: the old home's receiver submits the waiting answer
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(Wait.until(() -> AndroidUtil.getOfflineAnswerTotal(home) == 0));

        DetailActivity detail = detail("1006", "已经提交");
        TextView left = detail.findViewById(R.id.eventNowStatusTime);
        assertTrue(Wait.until(() -> "大约剩余:71天".contentEquals(left.getText()))); // 72 days' review
        Tap.on(detail.findViewById(R.id.submittedCount));
        SubmittedTaskListActivity submits = OldAccountTest.next(detail, SubmittedTaskListActivity.class);
        ListView list = submits.findViewById(android.R.id.list);
        assertTrue(Wait.until(() -> Rows.count(list) == 1));
        TextView status = Rows.view(list, 0).findViewById(R.id.submiItemStatue);
        assertEquals("差事已提交待审核", status.getText().toString());
        assertEquals("大约剩余:71天", ((TextView) Rows.view(list, 0).findViewById(R.id.submitItemLeftTime)).getText().toString());
        Rows.tap(list, 0);
        AnswerQuestionActivity history = OldAccountTest.next(submits, AnswerQuestionActivity.class);
        assertTrue(Wait.until(() -> history.getListViews().size() == 1));
        EditText text = history.getListViews().get(0).findViewById(R.id.questionEditText);
        assertEquals("五星", text.getText().toString());
        assertTrue(!text.isEnabled());
    }

    /** The gallery's answer to the video picker: the file behind any picked item. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A task with a video step (1003): the video picked from the gallery goes with the submit to the old home, which
     * binds the upload service; the service puts the file to OSS (here the stand-in) and the notification says so.
     */
    @Test
    public void videoAnswerIsUploadedInTheBackground() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop.mp4");
        Files.write(video.toPath(), "mp4 bytes of the order".getBytes(StandardCharsets.UTF_8));
        Gallery.path = video.getPath();
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Task.defaultHost = "127.0.0.1:" + (PORT + 1); // the phone's OSS endpoint: the stand-in's http port

        AnswerQuestionActivity answer = answerPages("13800007783", "1003", 2);
        Tap.on(answer.getListViews().get(0).findViewById(R.id.takeVideoButton));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 手机相册
        Intent pick = shadowOf(answer).getNextStartedActivity();
        shadowOf(answer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        Tap.on(answer.findViewById(R.id.rightArrow));
        ((EditText) answer.getListViews().get(1).findViewById(R.id.questionEditText)).setText("4");
        Tap.on(answer.findViewById(R.id.submitAnswer)); // on Wi-Fi a video answer goes without asking

        assertTrue(Wait.until(() -> shadowOf(answer).peekNextStartedActivity() != null));
        Intent home = shadowOf(answer).getNextStartedActivity();
        assertEquals(video.getPath(), home.getStringExtra("selectedVideoPath"));
        // Robolectric creates no service on a bind: the test creates it, as BIND_AUTO_CREATE does
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));
        Robolectric.buildActivity(HomeActivity.class, home).setup();

        String name = "/laba/" + home.getLongExtra("assignmentId", 0) + "_";
        assertTrue(Wait.until(() -> StubServer.start(PORT).object(name) != null));
        assertEquals("mp4 bytes of the order", new String(StubServer.start(PORT).object(name), StandardCharsets.UTF_8));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Wait.until(() -> shadowOf(notifications).getNotification(0) != null
                && "上传成功".equals(shadowOf(shadowOf(notifications).getNotification(0)).getContentText())));
    }

    /**
     * Three videos wait for Wi-Fi and the upload service's process is gone: the first's hand-over fails, the others still
     * wait; once the process is restarted, the next Wi-Fi event uploads the second, and the third still waits.
     */
    @Test
    public void aFailedHandOverKeepsTheOtherWaitingVideoForTheRestartedService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "b.mp4");
        Files.write(video.toPath(), "mp4 bytes of the shelf".getBytes(StandardCharsets.UTF_8));
        PendingVideoDataSource videos = new PendingVideoDataSource(app);
        videos.open();
        videos.createPendingVideo(21, "/sdcard/a.mp4");
        videos.createPendingVideo(22, video.getPath());
        videos.createPendingVideo(23, "/sdcard/c.mp4");
        videos.close();
        ComponentName upload = new ComponentName(app, UploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(upload, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        HomeActivity home = OldAccountTest.home();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(Wait.until(() -> ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.throwable instanceof DeadObjectException))); // the failed hand-over is reported
        videos.open();
        List<PendingVideo> waiting = videos.getAllPendingVideos();
        videos.close();
        assertEquals(2, waiting.size());
        assertEquals(22, waiting.get(0).getAssignmentId());

        // the system tells of the dead process, then restarts the service: its reconnection comes after the upload asks
        ((LabawcsApp) app).getVideoServiceConnection().onServiceDisconnected(upload);
        shadowOf(app).setComponentNameAndServiceForBindService(upload, Robolectric.buildService(UploadService.class).create().get().onBind(null));
        Task.defaultHost = "127.0.0.1:" + (PORT + 1);
        ShadowLooper.idleMainLooper();
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(300);
        assertTrue(Wait.until(() -> StubServer.start(PORT).object("/laba/22_") != null));
        assertTrue(Wait.until(() -> { // the uploaded video's record goes, the third still waits for the next Wi-Fi event
            videos.open();
            List<PendingVideo> left = videos.getAllPendingVideos();
            videos.close();
            return left.size() == 1 && left.get(0).getAssignmentId() == 23;
        }));
    }
}
