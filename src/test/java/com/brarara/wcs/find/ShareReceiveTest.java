/*
 * Simulates another app sharing into this one. share builds an ACTION_SEND intent of the given
 * MIME type, addresses it to the activity registered for text/plain sends, attaches the ClipData
 * and builds ReceiveShareMessageActivity. Shared text leads to WebActivity with the text encoded
 * into the url's data parameter. An image, or text/plain carrying only a URI, starts nothing and
 * shows the privacy_policy_hint3 message.
 */
package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.ui.ReceiveShareMessageActivity;
import com.brarara.wcs.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Text shared from another app opens the share page; other shares say they aren't supported. */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiveTest extends StubServerTest {

    private static ReceiveShareMessageActivity share(String type, ClipData clip) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type);
        // The query always uses text/plain whatever the type, so an image share is sent to the
        // same activity and must be refused there.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), 0);
        // Exactly one handler must exist, so the explicit class name set next is unambiguous.
        assertEquals(1, handlers.size());
        send.setClassName(handlers.get(0).activityInfo.packageName, handlers.get(0).activityInfo.name);
        // the platform hands EXTRA_TEXT on as the intent's ClipData when it starts the activity
        send.setClipData(clip);
        return Robolectric.buildActivity(ReceiveShareMessageActivity.class, send).setup().get();
    }

    @Test
    public void sharedTextOpensTheSharePage() {
        ReceiveShareMessageActivity screen = share("text/plain", ClipData.newPlainText(null, "a b&c"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // Uri.encode turns the space and the ampersand into %20 and %26, so "a b&c" stays a single
        // data value.
        assertTrue(next.getStringExtra("url").endsWith("?data=" + Uri.encode("a b&c")));
    }

    /** An image share is not supported, nor is a plain-text file, which comes as a URI with no text. */
    @Test
    public void anImageShareIsNotSupported() {
        // A content URI without text gives the activity nothing to share.
        ReceiveShareMessageActivity screen = share("image/png", ClipData.newRawUri(null, Uri.parse("content://x/1")));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertTrue(Screens.dump(screen), Screens.dump(screen).contains(screen.getString(R.string.privacy_policy_hint3)));
        ReceiveShareMessageActivity file = share("text/plain", ClipData.newRawUri(null, Uri.parse("content://x/notes.txt")));
        assertEquals(null, shadowOf(file).getNextStartedActivity());
        assertTrue(Screens.dump(file), Screens.dump(file).contains(file.getString(R.string.privacy_policy_hint3)));
    }
}
