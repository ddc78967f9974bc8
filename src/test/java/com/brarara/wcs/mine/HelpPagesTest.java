package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.FeedbackActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest extends StubServerTest {

    /**
     * Depth-first search: returns v itself if it is a WebView, else the first WebView found under
     * its children in order, else null.
     */
    private static WebView webIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The instanceof test is part of the loop condition, so a plain view that is not a WebView
        // ends the search at once with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webIn(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /**
     * The China edition's settings tab (the others hide the row): the invite row opens the invite page in the in-app web
     * screen; a page without a url closes at once.
     */
    @Test
    public void inviteRowOpensTheInvitePage() {
        SignedIn.newCustomer();
        try (Edition edition = inEdition("zh")) {
            MainActivity main = SignedIn.mainOnTab(R.id.more);
            Tap.on(main.findViewById(R.id.txtV_setting_invite));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
            WebActivity page = Robolectric.buildActivity(WebActivity.class, next).create().get();
            // The search starts from the content root, so the WebView is found however deep the
            // layout nests it.
            WebView web = webIn(page.findViewById(android.R.id.content));
            assertEquals(main.getString(R.string.setting_invite), page.getTitle().toString());
            assertEquals("https://m.workhub.example/share/", shadowOf(web).getLastLoadedUrl());
        }

        // An intent with a title but no url makes the web screen finish during setup.
        WebActivity empty = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("title", "x")).setup().get();
        assertTrue(empty.isFinishing());
    }

    /**
     * A wcs://feedback link (as a page or message opens it) opens the feedback screen: the greeting row and each line sent
     * are drawn; a blank line is not sent; the conversation is kept for the next visit.
     */
    @Test
    public void feedbackLinkOpensTheConversation() {
        MainActivity main = SignedIn.mainOnTab(R.id.more);
        // The intent carries only the link's data and no component; the next started intent shows
        // that the link was resolved to the feedback screen.
        ActivityUtility.switchTo(main, new Intent().setData(Uri.parse("wcs://feedback")));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ListView replies = screen.findViewById(R.id.umeng_fb_reply_list);
        // The input box is found by its position as the fourth child of the reply list's parent,
        // so a change to that layout's child order breaks this lookup.
        EditText input = (EditText) ((ViewGroup) replies.getParent()).getChildAt(3);
        assertEquals(screen.getString(R.string.feedback_hint), String.valueOf(input.getHint()));
        input.setText("  ");
        Tap.on(screen.findViewById(R.id.umeng_fb_send));
        input.setText("The shop moved to the next street");
        Tap.on(screen.findViewById(R.id.umeng_fb_send));
        assertTrue(Wait.until(() -> Screens.dump(screen).contains("The shop moved to the next street")));
        // Two rows are the greeting and the one line sent; the blank line added no row.
        assertEquals(2, replies.getAdapter().getCount());

        // A fresh screen built from the same intent already shows the sent line, without waiting,
        // so the conversation was kept between visits.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        assertTrue(Screens.dump(again).contains("The shop moved to the next street"));
    }
}
