/*
 * Covers password handling on the phone sign-in form against the stub server. One test is refused
 * a wrong password, recovers it with an SMS code after one wrong code, and signs in with the new
 * one. Two tests point the API base URL away from the stub server and check that the sign-in's
 * waiting dialog closes. The last signs in through a partner deep link and sets a first password
 * without giving an old one. signIn here fills the form and taps login but neither clears the
 * stored user nor waits; each caller does that itself.
 */
package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brarara.service.config.SysConfig;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.ForgetPasswordActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.UpdatePasswordActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CustomersHandler;

/** Signing in with a wrong password, recovering a forgotten one with an SMS code, and setting a first one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends ChinaEditionTest {

    /**
     * Fills the phone sign-in form, ticks the agreement box and taps login, then returns at once
     * with the login screen for the caller to check.
     */
    static LoginActivity signIn(String cellphone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_phone, cellphone);
        type(login, R.id.editText_phone_password, password);
        Tap.on(login.findViewById(R.id.user_agreement_agree_box));
        Tap.on(login.findViewById(R.id.loginBtn));
        return login;
    }

    @Test
    public void aWrongPasswordIsRefusedAndAForgottenOneIsReset() {
        SignUpTest.register("13800002222", "first12");
        // Signs out after registering, so the sign-in below starts from nothing.
        UserService.getInstance().removeUser();

        LoginActivity login = signIn("13800002222", "wrong12");
        TextView hint = login.findViewById(R.id.textView_hint);
        assertTrue(Screens.dump(login), Wait.until(() -> hint.getText().toString().contains("Wrong user name or password")));
        assertFalse(UserService.getInstance().isLogin());

        Tap.on(login.findViewById(R.id.resetPasswordText));
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_mobile, "13800002222");
        Tap.on(forget.findViewById(R.id.btn_get_verify));
        assertTrue(Screens.dump(forget), Wait.until(() -> !forget.findViewById(R.id.btn_get_verify).isEnabled()));
        String code = CustomersHandler.lastCode("13800002222");
        // A code that cannot match: 111111 if the sent one is 000000, otherwise 000000.
        type(forget, R.id.et_verifycode, code.equals("000000") ? "111111" : "000000");
        Tap.on(forget.findViewById(R.id.btn_check));
        TextView forgetHint = forget.findViewById(R.id.textView_hint);
        assertTrue(Screens.dump(forget), Wait.until(() -> forgetHint.getText().toString().contains("Wrong verification code")));
        // The new-password part stays hidden after a wrong code.
        assertEquals(View.GONE, forget.findViewById(R.id.layout_setPwd).getVisibility());

        type(forget, R.id.et_verifycode, code);
        Tap.on(forget.findViewById(R.id.btn_check));
        assertTrue(Screens.dump(forget), Wait.until(() -> forget.findViewById(R.id.layout_setPwd).getVisibility() == View.VISIBLE));
        type(forget, R.id.et_reset_psw, "second12");
        Tap.on(forget.findViewById(R.id.btn_modify));
        // Resetting the password also signs the customer in.
        assertTrue(Screens.dump(forget), Wait.until(() -> UserService.getInstance().isLogin()));
        // The result is not checked; next below fails if the main screen was not started.
        Wait.until(() -> org.robolectric.Shadows.shadowOf(forget).peekNextStartedActivity() != null);
        next(forget, MainActivity.class);

        UserService.getInstance().removeUser();
        // The new password now signs in; the old one is no longer used.
        signIn("13800002222", "second12");
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
    }

    /** A sign-in whose request fails on the way (the server can't be reached) ends its wait. */
    @Test
    public void aSignInThatCannotReachTheServerEndsItsWait() {
        // Nothing is expected to listen on port 1 of the local host, so the request fails to
        // connect.
        signInThrough("127.0.0.1:1");
    }

    /** A sign-in the server answers with an error status other than 400 (a storage host's 403) ends its wait. */
    @Test
    public void aSignInAnsweredWithAnErrorStatusEndsItsWait() {
        signInThrough("answers.oss-cn-hangzhou.aliyuncs.com");
    }

    /**
     * Points the API base URL at the given host for one sign-in and waits until the latest dialog
     * is no longer shown. The finally block restores the stub server's URL even when the wait
     * fails, so later tests still reach it.
     */
    private static void signInThrough(String apiBaseUrl) {
        SysConfig config = WcsNetworkService.getInstance().getSysConfig();
        String server = config.apiBaseUrl;
        config.apiBaseUrl = apiBaseUrl;
        try {
            signIn("13800002222", "first12");
            // The test passes only if the dialog shown for the sign-in closes within Wait's limit.
            assertTrue(Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            config.apiBaseUrl = server;
        }
    }

    /** A customer a partner app's link signed in has no password yet: Change password asks only for the new one. */
    @Test
    public void anAccountWithoutAPasswordIsNotAskedForTheCurrentOne() {
        UserService.getInstance().removeUser();
        // Opening the main screen with this link signs the customer in with no password set.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("wcs://partner?channel=ishanggang&cellphone=13800002230"))).setup();
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
        CustomerInfoActivity info = ProfileTest.accountScreen();
        Tap.on(info.findViewById(R.id.layout_psw));
        UpdatePasswordActivity psw = next(info, UpdatePasswordActivity.class);
        Wait.settle();
        // The current-password field is not shown for such an account.
        assertFalse(Screens.dump(psw), psw.findViewById(R.id.edittext_old_psw).isShown());
        assertEquals("Enter the new password", ProfileTest.hintShown(psw, R.id.edittext_new_psw));
        type(psw, R.id.edittext_new_psw, "first12");
        type(psw, R.id.edittext_psw_ensure, "first12");
        ProfileTest.menu(psw);
        // The screen finishing after ProfileTest.menu shows the new password was accepted.
        assertTrue(Screens.dump(psw), Wait.until(psw::isFinishing));
    }
}
