/*
 * Exercises the lite board's options menu with Robolectric. A signed-in board comes from
 * LiteSignInTest.signIn, the activity fills the menu and one item is clicked, and any screen it
 * starts is built from the captured intent. One test downloads the offline engine data through the
 * settings screen's dialogs, then checks that a second settings screen finds nothing new. The
 * other confirms sign-out and checks that the login screen is started and that the user and
 * company are cleared.
 */
package com.brarara.wcs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.brarara.service.service.LiteService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.lite.LiteLoginActivity;
import com.brarara.wcs.ui.lite.LiteMainActivity;
import com.brarara.wcs.ui.lite.LiteSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The board's menu: settings (offline answer engine data from the stand-in's kayle/v2) and sign out. */
@RunWith(RobolectricTestRunner.class)
public class LiteSettingTest extends StubServerTest {

    /**
     * Each test starts with no user and no company, so signIn goes through the whole sign-in.
     */
    @Before
    public void signedOut() {
        UserService.getInstance().removeUser();
        LiteService.getInstance().removeCompany();
    }

    /** Clicks an item of the board's menu, as the AppCompat action bar's menu runs it. */
    private static void menu(LiteMainActivity board, int id) {
        // A RoboMenu filled by onCreateOptionsMenu holds the same items, so clicking one runs the
        // board's own handler.
        RoboMenu menu = new RoboMenu(board);
        board.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(id)).click();
    }

    private static LiteSettingActivity settings(LiteMainActivity board) {
        menu(board, R.id.menu_settings);
        // The menu click only records the intent, so the settings screen has to be built from it
        // here.
        Intent intent = shadowOf(board).getNextStartedActivity();
        return Robolectric.buildActivity(LiteSettingActivity.class, intent).setup().get();
    }

    private static AlertDialog shownDialog() {
        // Waits until the latest dialog is showing, not just created, so callers get one they can
        // tap.
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadsTheOfflineEngineData() {
        LiteMainActivity board = LiteSignInTest.signIn();
        LiteSettingActivity setting = settings(board);
        // The label appears once the screen has learned of data newer than what the phone holds.
        assertTrue(Wait.until(() -> setting.txtVNewData.getVisibility() == View.VISIBLE));

        Tap.on(setting.layoutCheckData);
        AlertDialog dialog = shownDialog();
        if (setting.getString(R.string.setting_check_kayle).equals(shadowOf(dialog).getMessage())) {
            // on mobile data: the crossed labels, "ok" is the negative button
            Tap.on(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            // Waiting for this dialog to close stops shownDialog from returning it again in place
            // of the item sheet.
            Wait.until(() -> !dialog.isShowing());
        }
        AlertDialog sheet = shownDialog();
        assertEquals(setting.getString(R.string.setting_upload), shadowOf(sheet).getItems()[0].toString());
        shadowOf(sheet).clickOnItem(0);
        // The hidden progress bar and the gone label together mark the download as finished.
        assertTrue(Wait.until(() -> setting.pgsBar.getVisibility() == View.INVISIBLE
                && setting.txtVNewData.getVisibility() == View.GONE));

        // a second visit finds the data up to date
        LiteSettingActivity again = settings(board);
        // A freshly built screen runs its own check instead of reusing the first screen's state.
        assertTrue(Wait.until(() -> again.txtVNewData.getVisibility() == View.GONE));
    }

    @Test
    public void signOutReturnsToTheLoginScreen() {
        LiteMainActivity board = LiteSignInTest.signIn();
        Wait.settle(); // the board's own requests answered (one answered after sign-out opens the other sign-in screen)
        menu(board, R.id.menu_exit);
        Tap.on(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The board finishes only after the confirmation has been handled, so the test waits for
        // it.
        assertTrue(Wait.until(board::isFinishing));
        assertEquals(LiteLoginActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        // Sign-out also clears what is stored: no user is logged in and no company remains.
        assertFalse(UserService.getInstance().isLogin());
        assertNull(LiteService.getInstance().getCompany());
    }
}
