package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.ActivityAfterThirdPartLogin;
import com.brarara.wcs.ui.account.AuthActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * A platform sign-in finished by registering or by binding an account, and the linked platforms. The login
 * screen offers Weibo and QQ in the China edition only, so the tests run in it. The share SDK stand-in can't sign in, so each test starts from the record an earlier platform sign-in
 * left on the phone, which the login screen reuses instead of asking the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest extends ChinaEditionTest {

    @Before
    public void cityPickedNobodySignedIn() {
        SystemService.getInstance().initCities().blockingFirst();
        LocationService.getInstance().setSelectedCity(310100);
        UserService.getInstance().removeUser();
    }

    static void platformSignedIn(String platform, String userId, String nickname) {
        ShareSDK.stopSDK(null); // its platforms keep the application of the test that made them
        RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE).edit()
                .putString("userID", userId).putString("token", "token-" + userId).putString("nickname", nickname).commit();
    }

    /** Taps the platform's button on the login screen and waits for its answer. */
    static LoginActivity tap(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tap.on(login.findViewById(button));
        assertTrue(Screens.dump(login), Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null
                || UserService.getInstance().isLogin()));
        return login;
    }

    @Test
    public void aNewPlatformUserRegistersAndIsKnownNextTime() {
        platformSignedIn(SinaWeibo.NAME, "sina-501", "Weibo Fan");
        RegisterActivity reg = next(tap(R.id.ib_share2sinawb), RegisterActivity.class);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_bind_wcs).getVisibility());
        SignUpTest.passwordStep(reg, "13800005010");
        Tap.on(reg.findViewById(R.id.cb_reg_agree));
        type(reg, R.id.et_pwd, "secret12");
        Tap.on(reg.findViewById(R.id.btn_reg));
        assertTrue(Screens.dump(reg), Wait.until(() -> shadowOf(reg).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        long id = UserService.getInstance().getUser().getUserId();

        // next time the platform account signs in straight away, as the same customer
        UserService.getInstance().removeUser();
        LoginActivity login = tap(R.id.ib_share2sinawb);
        assertTrue(UserService.getInstance().isLogin());
        assertEquals(id, UserService.getInstance().getUser().getUserId());
        assertTrue(login.isFinishing());
    }

    /** Tencent Weibo names no platform the login screen knows: its tap leaves the screen as it was. */
    @Test
    public void tencentWeiboLeavesTheLoginScreenAsItWas() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tap.on(login.findViewById(R.id.ib_share2qqweibo));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aPlatformUserBindsAnExistingAccount() {
        SignUpTest.register("13800005020", "secret12");
        long id = UserService.getInstance().getUser().getUserId();
        String name = UserService.getInstance().getUser().getUserName();
        UserService.getInstance().removeUser();

        platformSignedIn(QZone.NAME, "qq-502", "QQ Fan");
        RegisterActivity reg = next(tap(R.id.ib_share2qq), RegisterActivity.class);
        Tap.on(reg.findViewById(R.id.tv_bind_wcs));
        ActivityAfterThirdPartLogin bind = next(reg, ActivityAfterThirdPartLogin.class);
        Tap.on(bind.findViewById(R.id.textView_username_login)); // the number is a +86 one; by its name
        type(bind, R.id.editText_username, name);
        type(bind, R.id.editText_username_password, "wrong123");
        Tap.on(bind.findViewById(R.id.loginBtn));
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the binding's progress is over
        assertFalse(UserService.getInstance().isLogin());
        assertEquals(null, shadowOf(bind).peekNextStartedActivity());
        type(bind, R.id.editText_username_password, "secret12");
        Tap.on(bind.findViewById(R.id.loginBtn));
        assertTrue(Screens.dump(bind), Wait.until(() -> shadowOf(bind).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, UserService.getInstance().getUser().getUserId());

        // the QQ account now signs in as that customer
        UserService.getInstance().removeUser();
        tap(R.id.ib_share2qq);
        assertEquals(id, UserService.getInstance().getUser().getUserId());
    }

    /** A partner app's link signs its user in (created on first sight) as it opens the main screen. */
    @Test
    public void aPartnerLinkSignsItsUserIn() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("wcs://partner?channel=ishanggang&cellphone=13800005030"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
        long id = UserService.getInstance().getUser().getUserId();
        assertEquals("13800005030", UserService.getInstance().getUser().getUserNumberPhone());
        UserService.getInstance().removeUser();
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
        assertEquals(id, UserService.getInstance().getUser().getUserId());
    }

    @Test
    public void theLinkedPlatformsListShowsAndUnlinks() {
        platformSignedIn(SinaWeibo.NAME, "sina-503", "Weibo Fan");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)).setup().get();
        TextView weibo = auth.findViewById(R.id.tvWeiboUserName);
        assertEquals("Weibo Fan", weibo.getText().toString());
        Tap.on(auth.findViewById(R.id.layoutSinaWeibo));
        Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> weibo.getText().length() == 0));
        assertFalse(ShareSDK.getPlatform(SinaWeibo.NAME).isAuthValid());

        // linking a platform asks the platform, which can't answer here
        Tap.on(auth.findViewById(R.id.layoutQQzone));
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        System.out.println(ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) auth.findViewById(R.id.tvQQzoneUserName)).getText().toString());
    }
}
