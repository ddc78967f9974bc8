package com.brarara.wcs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.RegisterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.CustomersHandler;

/** A new customer signs up with a code, signs in, and sees the home tab filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends ChinaEditionTest {

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " starts no screen", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Registers the number with the password through RegisterActivity as LoginActivity's menu opens it. */
    static void register(String cellphone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Wait.settle();
        RegisterActivity reg = passwordStep(registerScreen(login), cellphone);
        // the agreement box first, then the password
        Tap.on(reg.findViewById(SystemService.getInstance().isChinaEdition() ? R.id.cb_reg_agree : R.id.checkBox_login));
        type(reg, R.id.et_pwd, password);
        Tap.on(reg.findViewById(R.id.btn_reg));
        assertTrue(Screens.dump(reg), Wait.until(() -> shadowOf(reg).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserService.getInstance().isLogin());
    }

    /** The sign-up screen the login screen's menu opens. */
    static RegisterActivity registerScreen(LoginActivity login) {
        Menu menu = new PopupMenu(login, null).getMenu();
        login.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menuItem, 0);
        return next(login, RegisterActivity.class);
    }

    /** Takes the sign-up screen through the picture (China edition only) and SMS codes for the number to its password step. */
    static RegisterActivity passwordStep(RegisterActivity reg, String cellphone) {
        type(reg, R.id.et_mobile, cellphone);
        Tap.on(reg.findViewById(R.id.button_get_verify));
        if (SystemService.getInstance().isChinaEdition()) {
            Dialog pic = ShadowDialog.getLatestDialog();
            ImageView picture = pic.findViewById(R.id.imageView_piccode);
            assertTrue(Wait.until(() -> picture.getDrawable() != null));
            Drawable first = picture.getDrawable();
            Tap.on(pic.findViewById(R.id.textView_changeCode)); // another picture, with another code
            assertTrue(Wait.until(() -> picture.getDrawable() != first));
            ((EditText) pic.findViewById(R.id.et_pic_code)).setText(CustomersHandler.lastPicCode(cellphone));
            Tap.on(pic.findViewById(R.id.positiveButton));
        }
        // the screen has the answer (and its token) once it disables the button
        assertTrue(Screens.dump(reg), Wait.until(() -> !reg.findViewById(R.id.button_get_verify).isEnabled()));
        type(reg, R.id.et_verifycode, CustomersHandler.lastCode(cellphone));
        Tap.on(reg.findViewById(R.id.btn_next));
        assertTrue(Screens.dump(reg), Wait.until(() -> reg.findViewById(R.id.layout_pwd).getVisibility() == View.VISIBLE));
        return reg;
    }

    @Test
    public void signsUpSignsInAndSeesTheHomeList() {
        // what the first run's city picker does: load the cities, store the pick
        SystemService.getInstance().initCities().blockingFirst();
        LocationService.getInstance().setSelectedCity(310100);
        register("13800001111", "secret12");
        UserService.getInstance().removeUser();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_phone, "13800001111");
        type(login, R.id.editText_phone_password, "secret12");
        Tap.on(login.findViewById(R.id.user_agreement_agree_box));
        Tap.on(login.findViewById(R.id.loginBtn));
        assertTrue(Screens.dump(login), Wait.until(() -> UserService.getInstance().isLogin()));
        assertTrue(Wait.until(login::isFinishing));

        // back on the main screen the start opened
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = main.findViewById(R.id.rfLv_task);
        ListView rows = list.getRefreshableView();
        assertTrue(Screens.dump(main) + rows.getAdapter(), Wait.until(() -> Rows.count(rows) > 0));
        // the rows come under the banner, the categories and the tags: scroll down to them
        rows.setSelection(rows.getHeaderViewsCount());
        ShadowLooper.idleMainLooper();
        String screen = Screens.dump(main);
        System.out.println(screen);
        assertTrue(screen, screen.contains("门店陈列检查"));
    }

    /** The terms link stands beside the agreement box, on the password step. */
    @Test
    public void theTermsLinkOpensTheTermsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = passwordStep(registerScreen(login), "13800001112");
        Tap.on(reg.findViewById(R.id.tv_agreement_click));
        Intent intent = shadowOf(reg).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).create().get();
        assertEquals(reg.getString(R.string.reg_tip_agreement1), page.getIntent().getStringExtra("title"));
        assertEquals("https://app-site.example/legalNotices.html", shadowOf(page.webView).getLastLoadedUrl());
    }
}
