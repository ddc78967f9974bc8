/*
 * Drives the lite edition's sign-in screens under Robolectric against the stub server, always
 * entering through the splash screen. The helpers chain into one path: loginScreen builds the
 * splash and then the login screen from the intent the splash started; pickEnterprise waits for
 * the enterprise list dialog and picks its first row; signIn fills the form, picks the enterprise
 * and builds the main board from the login screen's next intent. The tests share the UserService
 * and LiteService singletons, which is why each test first clears both.
 */
package com.brarara.wcs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.brarara.service.service.LiteService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.lite.LiteCellPhoneCodeActivity;
import com.brarara.wcs.ui.lite.LiteLoginActivity;
import com.brarara.wcs.ui.lite.LiteMainActivity;
import com.brarara.wcs.ui.lite.LiteSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The lite (enterprise) edition, started the way its launcher starts it: LiteSplashActivity. The manifest names the
 * standard version, and the lite screens read no edition at run time but the Channel header, so no SysConfig is set.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteSignInTest extends StubServerTest {

    /** The app's singletons outlive a test: each starts signed out. */
    @Before
    public void signedOut() {
        // signIn leaves a user in UserService and a company in LiteService, so without both
        // removals a later test's isLogin() check could pass or fail on an earlier test's session.
        UserService.getInstance().removeUser();
        LiteService.getInstance().removeCompany();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so calling this twice on one
     * activity gives the following start or null, not the same intent again.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static LiteLoginActivity loginScreen() {
        LiteSplashActivity splash = Robolectric.buildActivity(LiteSplashActivity.class).setup().get();
        // Runs what is queued on the main looper, so the splash has started its next screen before
        // the started-intent queue is read below.
        ShadowLooper.idleMainLooper();
        Intent next = next(splash);
        assertEquals(LiteLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the very intent the splash sent, so whatever extras the
        // splash puts there reach it.
        return Robolectric.buildActivity(LiteLoginActivity.class, next).setup().get();
    }

    /** Picks the first enterprise of the list the screen shows. */
    static void pickEnterprise() {
        // ProgressDialog is an AlertDialog too, so the spinner shown while the request runs is
        // skipped; only a showing list dialog counts.
        assertTrue(Wait.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        }));
        // Row 0 is the first enterprise; the click goes through the dialog's list as a tap would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** Signs in lite01 with the password and opens the board. */
    static LiteMainActivity signIn() {
        LiteLoginActivity login = loginScreen();
        login.userNameEditText.setText("13900000001");
        login.passwordEditText.setText("lite123");
        Tap.on(login.submitButton);
        pickEnterprise();
        // The login screen finishes only once the enterprise pick has completed sign-in, so its
        // next started intent can only be read after this wait.
        assertTrue(Wait.until(login::isFinishing));
        Intent main = next(login);
        assertEquals(LiteMainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(LiteMainActivity.class, main).setup().get();
    }

    @Test
    public void signInWithPasswordToTheEnterprise() {
        signIn();
        assertTrue(UserService.getInstance().isLogin());
        assertEquals("示例企业", LiteService.getInstance().getCompany().getName());
    }

    @Test
    public void wrongPasswordOrOutsiderIsRefused() {
        LiteLoginActivity login = loginScreen();
        login.userNameEditText.setText("13900000001");
        login.passwordEditText.setText("wrong");
        Tap.on(login.submitButton);
        assertTrue(Wait.until(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same password on another number is accepted as a password but refused for having no
        // enterprise; the user still ends up signed out.
        login.userNameEditText.setText("13955555555");
        login.passwordEditText.setText("lite123");
        Tap.on(login.submitButton);
        assertTrue(Wait.until(() -> "This account belongs to no enterprise".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserService.getInstance().isLogin());
    }

    @Test
    public void signInWithSmsCode() {
        LiteLoginActivity login = loginScreen();
        Tap.on(login.submitCodeButton);
        // The code screen is built from the intent the login screen started when its code button
        // was tapped.
        LiteCellPhoneCodeActivity code = Robolectric.buildActivity(LiteCellPhoneCodeActivity.class, next(login)).setup().get();
        code.etMobile.setText("13900000002");
        Tap.on(code.btnGetVerify);
        assertTrue(Wait.until(() -> code.hintTextView.getText().toString().startsWith("Code sent")));

        // Unlike a wrong password, a wrong code still brings up the enterprise list; the refusal
        // only shows in the hint after the pick.
        code.etVerifycode.setText("000000x");
        Tap.on(code.btnCheck);
        pickEnterprise();
        assertTrue(Wait.until(() -> "Wrong verification code".equals(code.hintTextView.getText().toString())));
        assertFalse(UserService.getInstance().isLogin());

        // The second try uses the code the stub server on PORT holds for the same number, so the
        // check passes and the code screen finishes.
        code.etVerifycode.setText(StubServer.start(PORT).lastCode("13900000002"));
        Tap.on(code.btnCheck);
        pickEnterprise();
        assertTrue(Wait.until(code::isFinishing));
        assertTrue(UserService.getInstance().isLogin());
        assertEquals(LiteMainActivity.class.getName(), next(code).getComponent().getClassName());
    }
}
