package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.mine.RewardsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends StubServerTest {

    /** The Mine tab's money row opens the wallet: the amounts and the payout channels. */
    @Test
    public void moneyRowOpensTheWallet() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Wait.until(() -> Screens.dump(main).contains("LV1"));
        main.findViewById(R.id.layout_mymoney).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardsActivity.class.getName(), next.getComponent().getClassName());

        RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(wallet).contains("E-wallet") && Screens.dump(wallet).contains("0.00")));
        // this edition pays out to a bank account only
        assertEquals(android.view.View.VISIBLE, wallet.findViewById(R.id.layout_bank).getVisibility());
        assertEquals(android.view.View.GONE, wallet.findViewById(R.id.layout_zhifubao).getVisibility());
    }
}
