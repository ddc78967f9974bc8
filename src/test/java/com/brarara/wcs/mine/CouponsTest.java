package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.ui.mine.CouponsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends StubServerTest {

    /** The coupons screen (the Mine row starts it with no extras) opens its history; the history lists expired coupons. */
    @Test
    public void historyButtonOpensTheHistory() {
        SignedIn.newCustomer();
        CouponsActivity valid = Robolectric.buildActivity(CouponsActivity.class, new Intent()).setup().get();
        assertEquals(CouponsActivity.SEARCH_TYPE_VALID, valid.searchType);
        valid.findViewById(R.id.btn_historyCoupons).performClick();
        Intent next = shadowOf(valid).getNextStartedActivity();

        CouponsActivity history = Robolectric.buildActivity(CouponsActivity.class, next).setup().get();
        assertEquals(CouponsActivity.SEARCH_TYPE_INVALID, history.searchType);
        assertEquals(View.GONE, history.findViewById(R.id.btn_historyCoupons).getVisibility());
    }
}
