/*
 * Drives the withdrawal flow end to end under Robolectric against the stub server. Each test signs
 * in, opens the main screen's mine tab, taps into the wallet (RewardsActivity) and then from its
 * bank row into WithDrawActivity. Each next activity is built by hand from the intent the previous
 * screen started. The first test checks the refusals for a new customer with nothing earned. The
 * second withdraws from an existing customer's balance, then reopens the wallet to see the amount
 * counted as withdrawing.
 */
package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.mine.RewardsActivity;
import com.brarara.wcs.ui.mine.WithDrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends StubServerTest {

    /**
     * The wallet's bank row opens the withdrawal with the balance and limits; Withdraw stays off until an amount is typed,
     * and with nothing earned every amount is refused.
     * The amount takes whole numbers only: "10.5" typed leaves no point.
     */
    @Test
    public void withdrawalRefusesWhatTheBalanceDoesNotCover() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_mymoney));
        // Robolectric does not launch started activities itself, so the intent the tap queued on
        // main is taken and the wallet is built and resumed with setup().
        RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Tap.on(wallet.findViewById(R.id.layout_bank));
        Intent next = shadowOf(wallet).getNextStartedActivity();
        // Checking the target class first means a wrong row fails here with a clear message, not
        // later on a missing view.
        assertEquals(WithDrawActivity.class.getName(), next.getComponent().getClassName());
        WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class, next).setup().get();
        // The balance arrives asynchronously from the stub server, so the screen text is polled
        // until it shows, before the two-decimal balance field is read.
        assertTrue(Wait.until(() -> Screens.dump(withdraw).contains("Available: 0")));
        assertEquals("0.00", ((TextView) withdraw.findViewById(R.id.textview_balance)).getText().toString());

        assertFalse(withdraw.findViewById(R.id.withdrawBtn).isEnabled());
        ((EditText) withdraw.findViewById(R.id.edittext_money)).setText("5");
        Tap.on(withdraw.findViewById(R.id.withdrawBtn));
        // With 5 the minimum message is shown, even though a balance of 0 would also refuse it.
        assertEquals("At least 10 a withdrawal", ShadowToast.getTextOfLatestToast());
        EditText money = withdraw.findViewById(R.id.edittext_money);
        money.setText("");
        // Keys are sent as down and up pairs rather than through setText, so the field's own input
        // handling applies; 1, 0, period, 5 ends as 105 because the period is dropped.
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // 105 passes the minimum of 10, so only the balance check is left to refuse it.
        assertEquals("105", money.getText().toString());
        Tap.on(withdraw.findViewById(R.id.withdrawBtn));
        assertEquals("More than you can withdraw", ShadowToast.getTextOfLatestToast());
    }

    /** A member paid for a passed task (stubs/server/data.json, company) withdraws 10, confirmed in a dialog that names the amount: the wallet shows it as withdrawing. */
    @Test
    public void withdrawalShowsAsWithdrawing() {
        // This customer already has earnings in the stub data, which makes 25 available below.
        SignedIn.existing("13900000001");
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_mymoney));
        RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Tap.on(wallet.findViewById(R.id.layout_bank));
        WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(withdraw).contains("Available: 25")));
        ((EditText) withdraw.findViewById(R.id.edittext_money)).setText("10");
        Tap.on(withdraw.findViewById(R.id.withdrawBtn));
        // The dialog message carries the typed amount, 10.
        assertEquals("Withdraw 10 to your linked account?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The screen finishes after the confirmed request completes; waiting for that ensures the
        // withdrawal is recorded before the wallet is reopened.
        assertTrue(Wait.until(withdraw::isFinishing));

        // The same main activity is tapped again, because only the child screens were built on top
        // of it.
        Tap.on(main.findViewById(R.id.layout_mymoney));
        RewardsActivity again = Robolectric.buildActivity(RewardsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The withdrawn 10 shows as 10.00 in the wallet's withdrawing field, which is read
        // directly from the activity.
        assertTrue(Wait.until(() -> "10.00".equals(again.txtVWageDrawing.getText().toString())));
    }
}
