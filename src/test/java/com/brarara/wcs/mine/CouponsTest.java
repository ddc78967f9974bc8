/*
 * Checks the coupons screen in both of its modes against the stub server: with no extras it lists
 * valid coupons only, and its history button starts a second CouponsActivity that lists expired
 * coupons only and hides its own history button.
 */
package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.mine.CouponsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends StubServerTest {

    /** The coupons screen (the Mine row starts it with no extras) lists the valid coupons and opens its history of expired ones. */
    @Test
    public void historyButtonOpensTheHistory() {
        SignedIn.newCustomer();
        // An empty intent is how the Mine row starts it, so searchType falls back to the valid
        // list.
        CouponsActivity valid = Robolectric.buildActivity(CouponsActivity.class, new Intent()).setup().get();
        assertEquals(CouponsActivity.SEARCH_TYPE_VALID, valid.searchType);
        assertTrue(Wait.until(() -> Screens.dump(valid).contains("Welcome bonus")));
        assertFalse(Screens.dump(valid).contains("New Year points"));
        Tap.on(valid.findViewById(R.id.btn_historyCoupons));
        Intent next = shadowOf(valid).getNextStartedActivity();

        // The history screen is the same activity class, built from the intent the button started;
        // its searchType comes from that intent.
        CouponsActivity history = Robolectric.buildActivity(CouponsActivity.class, next).setup().get();
        assertEquals(CouponsActivity.SEARCH_TYPE_INVALID, history.searchType);
        // The history button is gone in history mode, so history never opens another history.
        assertEquals(View.GONE, history.findViewById(R.id.btn_historyCoupons).getVisibility());
        assertTrue(Wait.until(() -> Screens.dump(history).contains("New Year points")));
        assertFalse(Screens.dump(history).contains("Welcome bonus"));
    }
}
