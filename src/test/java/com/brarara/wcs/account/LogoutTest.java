/*
 * Signs out from the account screen, then signs in again and closes the account. Both steps go
 * through a confirmation dialog whose positive button is tapped. Closing is refused with a toast
 * until its box is ticked. Afterwards the main screen is started and the same number and password
 * get the wrong-credentials hint.
 */
package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.LogoutActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging out from the account screen, and cancelling the account, which only a ticked box allows. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends ChinaEditionTest {

    @Test
    public void logsOutThenCancelsAnAccount() {
        // Registers and signs in a customer for this test.
        SignUpTest.register("13800004444", "first12");
        CustomerInfoActivity info = ProfileTest.accountScreen();
        Tap.on(info.findViewById(R.id.btn_logout));
        assertEquals("Sign out?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // android.R.id.button1 is the dialog's positive button.
        Tap.on(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertTrue(Wait.until(info::isFinishing));
        // Confirming signs the user out and closes the account screen.
        assertFalse(UserService.getInstance().isLogin());

        // Signs back in with the same number, so the account can be closed.
        PasswordTest.signIn("13800004444", "first12");
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
        info = ProfileTest.accountScreen();
        Tap.on(info.findViewById(R.id.layout_logout));
        LogoutActivity cancel = next(info, LogoutActivity.class);
        Tap.on(cancel.findViewById(R.id.btn_logout_account));
        // With the box unticked the button only shows this hint and leaves the user signed in.
        assertEquals(cancel.getString(R.string.cancle_customer_hint2), ShadowToast.getTextOfLatestToast());
        assertTrue(UserService.getInstance().isLogin());

        // Ticks the box; only then does the button ask for confirmation.
        Tap.on(cancel.findViewById(R.id.checkbox_cancle_customer));
        Tap.on(cancel.findViewById(R.id.btn_logout_account));
        assertEquals("Close the account?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Tap.on(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertTrue(Wait.until(cancel::isFinishing));
        assertFalse(UserService.getInstance().isLogin());
        // After closing, the app starts the main screen and no user is signed in.
        assertEquals(MainActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());

        // the stand-in no longer knows the account
        LoginActivity login = PasswordTest.signIn("13800004444", "first12");
        // The login screen reports the refused sign-in in this hint view.
        TextView hint = login.findViewById(R.id.textView_hint);
        assertTrue(Wait.until(() -> hint.getText().toString().contains("Wrong user name or password")));
    }
}
