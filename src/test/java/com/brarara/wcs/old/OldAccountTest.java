package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.ShareActivity;
import com.brarara.wcs.SplashActivity;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.Screens;
import com.brarara.wcs.account.AccountActivity;
import com.brarara.wcs.account.AccountPointDetailActivity;
import com.brarara.wcs.account.AccountRewardDetailActivity;
import com.brarara.wcs.account.AliPayAcountActivity;
import com.brarara.wcs.account.ForgetPasswordActivity;
import com.brarara.wcs.account.MessageActivity;
import com.brarara.wcs.account.RankingListActivity;
import com.brarara.wcs.account.SelectCityActivity;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.account.RegActivity;
import com.brarara.wcs.account.ResetPasswordActivity;
import com.brarara.wcs.account.ResetPswActivity;
import com.brarara.wcs.customize.ShareCommonView;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.fragment.LeftMenuFragment;
import com.github.johnpersano.supertoasts.SuperToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.CustomersHandler;

/**
 * The old account screens from the old home's side menu: sign-up in three steps (1/customers/sendCode, checkCode,
 * register), the settings screen's log-out (1/customers/logout), and sign-in (1/customers/login), all on the
 * customers the 2.x screens share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the side menu's picture
public class OldAccountTest extends StubServerTest {

    private static final String PHONE = "13800007777";

    /** The old screens' SuperToasts queue in one manager for the whole JVM: none is left from an earlier test. */
    @Before
    public void noToastLeft() {
        SuperToast.cancelAllSuperToasts();
    }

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
        return menuRow(home, 22, expected);
    }

    private static <T extends Activity> T menuRow(HomeActivity home, int id, Class<T> expected) {
        ((LeftMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).expandListViewChildClick(id);
        return next(home, expected);
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        assertTrue(Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void enter(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_input)).setText(text);
        Tap.on(a.findViewById(R.id.Btn));
    }

    private static void signIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.edittext_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        Tap.on(login.findViewById(R.id.loginBtn));
    }

    /** The request came back refused: the wheel is gone and the screen stays. */
    private static void refused(Activity a) {
        assertTrue(Wait.until(() -> a.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** Signs up from the side menu's sign-in screen, trying a wrong code first; answers the customer id. */
    static long signUp(HomeActivity home, String phone) {
        LoginActivity login = (LoginActivity) accountRow(home, LoginActivity.class);
        Tap.on(login.findViewById(R.id.quickregText));
        RegActivity reg = next(login, RegActivity.class);
        enter(reg, phone);
        RegActivity verify = next(reg, RegActivity.class);
        enter(verify, "000000");
        refused(verify);
        enter(verify, CustomersHandler.lastCode(phone));
        RegActivity password = next(verify, RegActivity.class);
        Tap.on(password.findViewById(R.id.cb_reg_agree));
        enter(password, "secret1");
        next(password, HomeActivity.class);
        return prefs().getLong("customerId", 0);
    }

    /**
     * The side menu, opened, shows the balances (1/accounts/getAccountUpdate) and the user row the customer's name and
     * picture; a tap on the picture offers the camera or the album, the album's picture goes to the crop screen, and the
     * cut picture, kept on the file service (1/customers/updatePhoto), shows in the row.
     */
    @Test
    public void sideMenuUserRowPicksANewPicture() {
        long id = signUp(home(), "13800007791");
        HomeActivity home = home(); // its side menu built signed in
        home.getSlidingMenu().showMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(Wait.until(() -> Screens.dump(home).contains("¥ 0 / 0")));
        View row = ((ExpandableListView) home.findViewById(R.id.expandableListView)).getChildAt(1); // under the settings group's header
        assertEquals("wcs" + id, ((TextView) row.findViewById(R.id.master)).getText().toString());
        ImageView picture = row.findViewById(R.id.image);
        assertNotNull(picture.getDrawable());

        Tap.on(picture);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(chosen, crop.getData());
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
        ExpandableListView menu = home.findViewById(R.id.expandableListView);
        assertTrue(Wait.until(() -> {
            ShadowLooper.idleMainLooper();
            Drawable shown = ((ImageView) menu.getChildAt(1).findViewById(R.id.image)).getDrawable();
            Bitmap b = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : cut;
            int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return b != cut && Color.red(pixel) > 200 && Color.green(pixel) < 60;
        }));
    }

    /** The side menu's "my tasks" row lists the tasks the customer applied for (1/tasks/getMyAssignments); a row opens its detail. */
    @Test
    public void sideMenuMyTasksListTheAppliedTask() {
        signUp(home(), "13800007792");
        TextView apply = OldAnswerTest.detail("1004", "立刻申请").findViewById(R.id.detailAction);
        Tap.on(apply);
        assertTrue(Wait.until(() -> "继续工作".contentEquals(apply.getText())));
        HomeActivity home = home();
        ((LeftMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).expandListViewChildClick(6);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.myAssignmentListView)).getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(list) == 1 && Screens.dump(home).contains("罗森陆家嘴店货架拍照")));
        Rows.tap(list, 0);
        assertEquals("1004", next(home, DetailActivity.class).getIntent().getStringExtra("taskId"));
    }

    /** The side menu's WeChat row opens the old share screen on WeChat alone; WeChat isn't on the phone, so the share fails. */
    @Test
    public void sideMenuSharesTheAppToWechat() {
        ShareActivity share = menuRow(home(), 8, ShareActivity.class);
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

        Tap.on(share.findViewById(R.id.shareBt));
        assertTrue(Wait.until(() -> toastShown("分享到WeChat失败")));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A new customer's points, earnings and messages from the side menu (1/accounts/*, 1/messages/*): no points, nothing
     * to withdraw (refused), the earnings ranking lists the customer, and the welcome message can be deleted.
     */
    @Test
    public void sideMenuShowsPointsEarningsRankingAndMessages() {
        signUp(home(), "13800007779");
        HomeActivity home = home(); // its side menu built signed in

        AccountPointDetailActivity points = menuRow(home, 1, AccountPointDetailActivity.class);
        assertTrue(Wait.until(() -> points.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
        assertEquals("0", ((TextView) points.findViewById(R.id.totalPointTextView)).getText().toString());

        AccountRewardDetailActivity rewards = menuRow(home, 2, AccountRewardDetailActivity.class);
        assertTrue(Wait.until(() -> "￥0".contentEquals(((TextView) rewards.findViewById(R.id.totalRewardTextView)).getText())));
        Tap.on(rewards.findViewById(R.id.submitWithdrawBt));
        assertTrue(Wait.until(() -> toastShown("This amount cannot be withdrawn"))); // the phone is in English

        for (View button : OldHomeTest.views(rewards.getWindow().getDecorView(), Button.class)) {
            if ("排行榜".contentEquals(((Button) button).getText())) {
                Tap.on(button);
            }
        }
        RankingListActivity ranking = next(rewards, RankingListActivity.class);
        assertTrue(Wait.until(() -> Screens.dump(ranking).contains("wcs")));

        MessageActivity messages = menuRow(home, 20, MessageActivity.class);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.messageListview)).getRefreshableView();
        assertTrue(Wait.until(() -> Screens.dump(messages).contains("You are registered. Have a look at the tasks near you.")));
        Rows.press(list, 0);
        Tap.on(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertTrue(Wait.until(() -> toastShown("删除成功!")));
        MessageActivity again = menuRow(home, 20, MessageActivity.class);
        assertTrue(Wait.until(() -> again.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
        assertTrue(!Screens.dump(again).contains("You are registered"));
    }

    /**
     * The settings rows (1/customers/*): the Alipay account is saved with the code sent to the customer's number, and
     * changing it takes that code (a wrong one refused); the password is changed (a wrong current one refused); the city
     * chosen moves the customer (1/customers/updateCityId, seen in the city's ranking); signed
     * out, the forgotten password is reset by a code (a wrong one refused) and the screen signs in with the new one.
     */
    @Test
    public void settingsChangePayoutAndPasswordAndAForgottenPasswordIsReset() {
        String phone = "13800007780";
        long id = signUp(home(), phone);
        AccountActivity account = (AccountActivity) accountRow(home(), AccountActivity.class);
        UITableView rows = account.findViewById(R.id.tableView01);

        Tap.on(rows.getChildAt(2));
        AliPayAcountActivity alipay = next(account, AliPayAcountActivity.class);
        TextView submit = alipay.findViewById(R.id.submitText);
        assertTrue(Wait.until(() -> "保存".contentEquals(submit.getText())));
        UITableView form = alipay.findViewById(R.id.paymentFormUITable);
        field(form, 0).setText("张三");
        field(form, 1).setText("zhangsan@example.com");
        saveAlipay(alipay, phone, null);
        assertTrue(Wait.until(() -> "修改".contentEquals(submit.getText())));
        Tap.on(submit); // the form opens again
        field(form, 1).setText("zhangsan2@example.com");
        saveAlipay(alipay, phone, "000000");
        assertTrue(Wait.until(() -> toastShown("Wrong verification code")));
        saveAlipay(alipay, phone, null);
        assertTrue(Wait.until(() -> "修改".contentEquals(submit.getText())));
        assertEquals("zhangsan2@example.com", field(form, 1).getText().toString());

        Tap.on(rows.getChildAt(3));
        ResetPasswordActivity password = next(account, ResetPasswordActivity.class);
        UITableView passwords = password.findViewById(R.id.tableView);
        for (String current : new String[]{"wrong12", "secret1"}) {
            field(passwords, 0).setText(current);
            field(passwords, 1).setText("secret2");
            field(passwords, 2).setText("secret2");
            Tap.on(password.findViewById(R.id.resetPassworedSubmitTextView));
            assertTrue(Wait.until(() -> password.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
            assertEquals("secret1".equals(current), password.isFinishing());
        }
        assertTrue(Wait.until(() -> toastShown("Wrong current password"))); // the first

        Tap.on(rows.getChildAt(1));
        SelectCityActivity cities = next(account, SelectCityActivity.class);
        ListView cityList = cities.findViewById(R.id.country_lvcountry);
        for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
            if ("北京".equals(((City) cityList.getAdapter().getItem(i)).getName())) {
                Tap.on(Rows.shown(cityList, i));
            }
        }
        assertTrue(cities.isFinishing());
        // the stand-in moved the customer too: Beijing's earnings ranking lists them
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class).setup().get();
        assertTrue(Wait.until(() -> ranking.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
        Tap.on(((ViewGroup) ranking.findViewById(R.id.segmentedButton)).getChildAt(1));
        assertTrue(Wait.until(() -> Screens.dump(ranking).contains("wcs" + id)));

        account.getLogoutAlertDialog().show();
        Tap.on(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        LoginActivity login = (LoginActivity) accountRow(next(account, HomeActivity.class), LoginActivity.class);
        Tap.on(login.findViewById(R.id.resetPasswordText));
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.et_mobile)).setText(phone);
        Tap.on(forget.findViewById(R.id.btn_get_verify));
        assertTrue(Wait.until(() -> CustomersHandler.lastCode(phone) != null && forget.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
        ((EditText) forget.findViewById(R.id.et_verifycode)).setText("000000");
        Tap.on(forget.findViewById(R.id.btn_login));
        refused(forget);
        ((EditText) forget.findViewById(R.id.et_verifycode)).setText(CustomersHandler.lastCode(phone));
        Tap.on(forget.findViewById(R.id.btn_login));
        ResetPswActivity reset = next(forget, ResetPswActivity.class);
        assertTrue(((EditText) reset.findViewById(R.id.et_reset_psw)).getTransformationMethod() instanceof PasswordTransformationMethod);
        ((EditText) reset.findViewById(R.id.et_reset_psw)).setText("secret3");
        Tap.on(reset.findViewById(R.id.btn_modify));
        assertTrue(Wait.until(reset::isFinishing));
        assertEquals(id, prefs().getLong("customerId", 0));
    }

    /** Asks for a code to the customer's number and saves the form with the code given, or the one sent. */
    private static void saveAlipay(AliPayAcountActivity alipay, String phone, String code) {
        UITableView form = alipay.findViewById(R.id.paymentFormUITable);
        Tap.on(form.getChildAt(2).findViewById(R.id.itemview_edittext_button));
        assertTrue(Wait.until(() -> alipay.findViewById(R.id.loader_wheel).getVisibility() == View.GONE));
        field(form, 2).setText(code != null ? code : CustomersHandler.lastCode(phone));
        Tap.on(alipay.findViewById(R.id.submitText));
    }

    private static EditText field(UITableView table, int row) {
        return table.getChildAt(row).findViewById(R.id.itemview_edittext_edittext);
    }

    /** Whether a window (the old screens' SuperToast) shows the text; if not, lets half a second pass for the toasts queued before it. */
    static boolean toastShown(String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        ArrayList<View> found = new ArrayList<>();
        for (View window : windows.getViews()) {
            window.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return !found.isEmpty();
    }

    @Test
    public void signsUpLogsOutAndSignsIn() {
        HomeActivity home = home();
        long id = signUp(home, PHONE);
        assertTrue(id > 0);

        AccountActivity account = (AccountActivity) accountRow(home, AccountActivity.class);
        account.getLogoutAlertDialog().show();
        Tap.on(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        HomeActivity signedOut = next(account, HomeActivity.class);
        assertEquals(0, prefs().getLong("customerId", 0));

        // the side menu's user row, signed out, says it signs in
        signedOut.getSlidingMenu().showMenu();
        ShadowLooper.idleMainLooper();
        View userRow = ((ExpandableListView) signedOut.findViewById(R.id.expandableListView)).getChildAt(1);
        assertEquals(signedOut.getString(R.string.login), String.valueOf(((TextView) userRow.findViewById(R.id.master)).getHint()));
        Tap.on(userRow);
        LoginActivity login = next(signedOut, LoginActivity.class);
        signIn(login, "wrong12");
        refused(login);
        assertEquals(0, prefs().getLong("customerId", 0));
        signIn(login, "secret1");
        assertTrue(Wait.until(login::isFinishing));
        assertEquals(id, prefs().getLong("customerId", 0));
        accountRow(home, AccountActivity.class);
    }
}
