package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarara.service.http.Response;
import com.brarara.service.service.MessageService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.MessageActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends StubServerTest {

    /** The home screen's message menu opens the inbox; the assignment tab lists the welcome message; reading it clears the unread count. */
    @Test
    public void messageIconOpensTheInbox() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.task);
        shadowOf(main).clickMenuItem(R.id.action_msg);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());

        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        // the broadcast tab opens first; the welcome message waits on the assignment tab
        inbox.pager.setCurrentItem(2);
        assertTrue(Wait.until(() -> Screens.dump(inbox).contains("Have a look at the tasks near you")));

        Response[] unread = new Response[1];
        MessageService.getInstance().getNewMessageCountV2(new HashMap<>()).subscribe(r -> unread[0] = r);
        assertTrue(Wait.until(() -> unread[0] != null));
        assertEquals(0, unread[0].getData().get("count").getAsInt());
    }
}
