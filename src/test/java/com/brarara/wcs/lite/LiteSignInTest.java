package com.brarara.wcs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.brarara.service.service.LiteService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.Screens;
import com.brarara.wcs.ui.lite.LiteLoginActivity;
import com.brarara.wcs.ui.lite.LiteMainActivity;
import com.brarara.wcs.ui.lite.LiteSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiteSignInTest extends StubServerTest {

    @Test
    public void signInWithPassword() {
        LiteSplashActivity splash = Robolectric.buildActivity(LiteSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LiteLoginActivity.class.getName(), next.getComponent().getClassName());

        LiteLoginActivity login = Robolectric.buildActivity(LiteLoginActivity.class, next).setup().get();
        login.userNameEditText.setText("13900000001");
        login.passwordEditText.setText("lite123");
        login.submitButton.performClick();
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog companies = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(companies).clickOnItem(0);
        assertTrue(Wait.until(login::isFinishing));
        assertTrue(UserService.getInstance().isLogin());
        assertEquals("示例企业", LiteService.getInstance().getCompany().getName());
        Intent main = shadowOf(login).getNextStartedActivity();
        LiteMainActivity board = Robolectric.buildActivity(LiteMainActivity.class, main).setup().get();
        Wait.until(() -> board.getPullToRefresh().getRefreshableView().getCount() > 2);
        System.out.println(Screens.dump(board));
    }
}
