package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest extends StubServerTest {

    private static WebView webIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webIn(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The settings tab's invite row opens the invite page in the in-app web screen; a page without a url closes at once. */
    @Test
    public void inviteRowOpensTheInvitePage() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.more);
        main.findViewById(R.id.txtV_setting_invite).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, next).create().get();
        WebView web = webIn(page.findViewById(android.R.id.content));
        assertEquals(main.getString(R.string.setting_invite), page.getTitle().toString());
        assertEquals("https://m.workhub.example/share/", shadowOf(web).getLastLoadedUrl());

        WebActivity empty = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("title", "x")).setup().get();
        assertTrue(empty.isFinishing());
    }
}
