package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.ShareActivity;
import com.brarara.wcs.SplashActivity;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.Screens;
import com.brarara.wcs.account.AccountActivity;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.account.RegActivity;
import com.brarara.wcs.customize.ShareCommonView;
import com.brarara.wcs.fragment.LeftMenuFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.CustomersHandler;

/**
 * The old account screens from the old home's side menu: sign-up in three steps (1/customers/sendCode, checkCode,
 * register), the settings screen's log-out (1/customers/logout), and sign-in (1/customers/login), all on the
 * customers the 2.x screens share.
 */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest extends StubServerTest {

    private static final String PHONE = "13800007777";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static HomeActivity home() {
        prefs().edit().putBoolean("isShowGuidePage", false).putLong("selectCityId", 310100L).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The side menu's account row: the sign-in screen, or the settings when signed in. */
    private static Activity accountRow(HomeActivity home, Class<? extends Activity> expected) {
        ((LeftMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).expandListViewChildClick(22);
        return next(home, expected);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        assertTrue(Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void enter(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_input)).setText(text);
        a.findViewById(R.id.Btn).performClick();
    }

    private static void signIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.edittext_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** The request came back refused: the wheel is gone and the screen stays. */
    private static void refused(Activity a) {
        assertTrue(Wait.until(() -> a.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** Signs up from the side menu's sign-in screen, trying a wrong code first; answers the customer id. */
    static long signUp(HomeActivity home, String phone) {
        LoginActivity login = (LoginActivity) accountRow(home, LoginActivity.class);
        login.findViewById(R.id.quickregText).performClick();
        RegActivity reg = next(login, RegActivity.class);
        enter(reg, phone);
        RegActivity verify = next(reg, RegActivity.class);
        enter(verify, "000000");
        refused(verify);
        enter(verify, CustomersHandler.lastCode(phone));
        RegActivity password = next(verify, RegActivity.class);
        ((CheckBox) password.findViewById(R.id.cb_reg_agree)).setChecked(true);
        enter(password, "secret1");
        next(password, HomeActivity.class);
        return prefs().getLong("customerId", 0);
    }

    /** The side menu's WeChat row opens the old share screen on WeChat alone; the SDK stand-in reports the share failed. */
    @Test
    public void sideMenuSharesTheAppToWechat() {
        HomeActivity home = home();
        ((LeftMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).expandListViewChildClick(8);
        ShareActivity share = next(home, ShareActivity.class);
        assertEquals("分享到微信", share.getTitleTextView().getText().toString());
        assertTrue(Screens.dump(share).contains("中国首款可以轻松赚钱的手机应用"));
        int[] icons = {R.id.share2wxImageView, R.id.share2wxfriendsImageView, R.id.share2qqImageView,
                R.id.share2sinawbImageView, R.id.share2renrenImageView};
        for (int icon : icons) {
            View v = share.findViewById(icon);
            assertEquals(icon == R.id.share2wxImageView, v.isShown());
        }
        View wx = share.findViewById(R.id.share2wxImageView);
        assertEquals(1, ((ShareCommonView.ShareModel) wx.getTag()).selected);
        assertTrue(!wx.isEnabled()); // forced: it can't be deselected

        share.findViewById(R.id.shareBt).performClick();
        assertTrue(Wait.until(() -> toastShown("分享到微信失败")));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** Whether a window (the old screens' SuperToast) shows the text. */
    static boolean toastShown(String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        ArrayList<View> found = new ArrayList<>();
        for (View window : windows.getViews()) {
            window.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    @Test
    public void signsUpLogsOutAndSignsIn() {
        HomeActivity home = home();
        long id = signUp(home, PHONE);
        assertTrue(id > 0);

        AccountActivity account = (AccountActivity) accountRow(home, AccountActivity.class);
        account.getLogoutAlertDialog().show();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        next(account, HomeActivity.class);
        assertEquals(0, prefs().getLong("customerId", 0));

        LoginActivity login = (LoginActivity) accountRow(home, LoginActivity.class);
        signIn(login, "wrong12");
        refused(login);
        assertEquals(0, prefs().getLong("customerId", 0));
        signIn(login, "secret1");
        assertTrue(Wait.until(login::isFinishing));
        assertEquals(id, prefs().getLong("customerId", 0));
        accountRow(home, AccountActivity.class);
    }
}
