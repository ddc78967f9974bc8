package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.http.Response;
import com.brarara.service.service.MessageService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.receiver.AlarmNotificationReceiver;
import com.brarara.wcs.service.WcsFirebaseMessagingService;
import com.brarara.wcs.ui.HerenearbyActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.account.MessageActivity;
import com.brarara.wcs.ui.mine.MsgFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends StubServerTest {

    /**
     * The home screen's message menu opens the inbox; tapping the Task messages tab scrolls it whole into the strip and
     * lists the welcome message; reading it clears the unread count; its row opens the link it carries, the nearby tasks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // words take their drawn width, so the tabs run past the strip's
    public void messageIconOpensTheInbox() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.task);
        shadowOf(main).clickMenuItem(R.id.action_msg);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());

        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        // the broadcast tab opens first; the welcome message waits on the assignment tab
        ShadowLooper.idleMainLooper();
        ViewGroup assigned = (ViewGroup) ((ViewGroup) inbox.indicator.getChildAt(0)).getChildAt(2);
        assertEquals("Task messages", ((TextView) assigned.getChildAt(0)).getText().toString());
        Tap.on(assigned);
        assertEquals(2, inbox.pager.getCurrentItem());
        assertTrue(Wait.until(() -> Screens.dump(inbox).contains("Have a look at the tasks near you")));
        View selected = ((ViewGroup) inbox.indicator.getChildAt(0)).getChildAt(2);
        int left = inbox.indicator.getScrollX();
        int right = left + inbox.indicator.getWidth();
        assertTrue(left + ".." + right + " shows " + selected.getLeft() + ".." + selected.getRight(),
                selected.getLeft() >= left && selected.getRight() <= right);

        Response[] unread = new Response[1];
        MessageService.getInstance().getNewMessageCountV2(new HashMap<>()).subscribe(r -> unread[0] = r);
        assertTrue(Wait.until(() -> unread[0] != null));
        assertEquals(0, unread[0].getData().get("count").getAsInt());

        ListView list = ((MsgFragment) inbox.adapter.instantiateItem(inbox.pager, 2)).pullToRefreshLsv.getRefreshableView();
        Rows.tap(list, 0);
        assertEquals(HerenearbyActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Push: a new Firebase token registers the device with the backend (2/customers/registerDevice), whose id the app
     * keeps; a message naming a task posts a notification whose tap opens that task, and so does a JPush "notification
     * opened" broadcast with the same link.
     */
    @Test
    public void pushRegistersTheDeviceAndOpensTheTaskItNames() {
        Application app = RuntimeEnvironment.getApplication();
        WcsFirebaseMessagingService service = Robolectric.setupService(WcsFirebaseMessagingService.class);
        service.onNewToken("fcm-token-1");
        assertTrue(Wait.until(() -> UserService.getInstance().getJPushDeviceId() > 0));

        String link = "wcs://task?taskId=1007";
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("url", link),
                new RemoteMessage.Notification("A price check near you")));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TaskActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + link + "\"}"));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(link, opened.getDataString());
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(task).contains("Price check at Mydin Masjid India")));
    }

    /** A JPush notification sent without extra fields opens the main screen when tapped. */
    @Test
    public void jPushNotificationWithoutExtrasOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_ALERT, "A price check near you"));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Two JPush messages each naming a task post two notifications; each one's tap opens its own task. */
    @Test
    public void twoJPushTaskMessagesOpenTheirOwnTasks() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
                "{\"title\":\"New task\",\"content\":\"A price check near you\",\"taskId\":\"1007\"}"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
                "{\"title\":\"New task\",\"content\":\"A shelf photo near you\",\"taskId\":\"1008\"}"));
        ShadowLooper.idleMainLooper();
        Set<String> opened = new HashSet<>();
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(TaskActivity.class.getName(), tap.getComponent().getClassName());
            opened.add(tap.getStringExtra("id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("1007", "1008")), opened);
    }

    /** The alarm that a task is about to time out posts a notification whose tap opens that task. */
    @Test
    public void taskTimeoutAlarmOpensItsTask() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmNotificationReceiver.class).putExtra("id", "1007"));
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("1007", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("id"));
    }
}
