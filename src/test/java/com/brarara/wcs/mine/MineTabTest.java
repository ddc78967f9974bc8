/*
 * Robolectric UI tests of the Mine tab against a stub server: each test signs in a new customer
 * through SignedIn, opens MainActivity on the mine tab, and polls with Wait.until because the
 * screens fill in asynchronously. Robolectric does not launch activities that the code starts, so
 * a tap is followed by reading the started intent from the shadow and building that activity by
 * hand. The lock is placed on the server before the tab opens, so the tab's first load already
 * sees it.
 */
package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.entity.UserV2;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.InputInfoActivity;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.ui.mine.PunishmentRuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends StubServerTest {

    @Test
    public void mineTabShowsTheAccount() {
        UserV2 user = SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        // "LV1" appearing in the dump shows the account has loaded; the user-name check below
        // relies on that wait.
        boolean shown = Wait.until(() -> Screens.dump(main).contains("LV1"));
        // Printing the screen text leaves a trace of the dump in the test output if an assertion
        // fails.
        System.out.println(Screens.dump(main));
        assertTrue(Screens.dump(main).contains(user.getUserName()));
        assertTrue(shown);
    }

    /** An account the operator locked for two hours: the tab counts down, and the warning icon opens the rules page. */
    @Test
    public void lockedAccountShowsTheCountdownAndTheRules() {
        UserV2 user = SignedIn.newCustomer();
        // The lock ends 2 × 3600 × 1000 = 7,200,000 ms from now, so by the time the timer draws,
        // under two hours remain and it reads 01:59:xx.
        StubServer.start(PORT).lockCustomer(user.getUserId(), "Copied photos", System.currentTimeMillis() + 2 * 3600 * 1000);
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        View warn = main.findViewById(R.id.imgV_warn);
        TextView timer = main.findViewById(R.id.countDownTimer);
        assertTrue(Screens.dump(main), Wait.until(() -> warn.isShown() && timer.getText().toString().startsWith("01:59:")));

        Tap.on(warn);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PunishmentRuleActivity.class.getName(), next.getComponent().getClassName());
        // Only create() runs here, so the URL can be checked before the start and resume steps
        // run.
        ActivityController<PunishmentRuleActivity> rules = Robolectric.buildActivity(PunishmentRuleActivity.class, next).create();
        // the page's own resume event loads after it
        assertEquals("https://m.errands.example/help/rules", shadowOf(rules.get().webView).getLastLoadedUrl());
        assertTrue(rules.start().resume().visible().get().webView.isShown());
    }

    /**
     * The profile row lists the details; a tap on the gender row offers the choices, and the one chosen shows in the row.
     * The email typed on its own screen is saved there; leaving My profile asks to save the gender. Both show when it opens again.
     */
    @Test
    public void profileRowChoosesTheGender() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        MyInfoActivity info = myProfile(main);
        ListView rows = info.lvUserInfo;
        // Row 1 is the gender row and row 3 is the email row; both indexes depend on myProfile's
        // four rows.
        View gender = Rows.shown(rows, 1);
        assertEquals("Please enter Gender", String.valueOf(((TextView) gender.findViewById(R.id.tv_value)).getHint()));
        Tap.on(gender.findViewById(R.id.layout_item));
        // The dialog's second choice, index 1, is the one expected to show as "Female".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Female", ((TextView) Rows.shown(rows, 1).findViewById(R.id.tv_value)).getText().toString());

        Tap.on(Rows.shown(rows, 3).findViewById(R.id.layout_item));
        InputInfoActivity email = Robolectric.buildActivity(InputInfoActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("Please enter Email", email.getTitle().toString());
        email.et_value.setText("fan@example.com");
        Tap.on(email.getWindow().getDecorView().findViewById(R.id.menuItem));
        // Settling lets the email screen's save finish before the profile is left.
        Wait.settle();

        // Leaving with an unsaved gender raises a confirm dialog; its positive button saves, and
        // the screen then finishes.
        info.onBackPressed();
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Wait.until(info::isFinishing));
        // A fresh My profile loads from the server again, which shows that both values were kept.
        ListView again = myProfile(main).lvUserInfo;
        assertEquals("Female", ((TextView) Rows.shown(again, 1).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("fan@example.com", ((TextView) Rows.shown(again, 3).findViewById(R.id.tv_value)).getText().toString());
    }

    /** My profile as the mine tab's row opens it, with its rows loaded. */
    private static MyInfoActivity myProfile(MainActivity main) {
        Tap.on(main.findViewById(R.id.layout_myInfo));
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The wait holds until all four rows are bound, so callers can address rows by fixed
        // index.
        assertTrue(Wait.until(() -> Rows.count(info.lvUserInfo) == 4));
        return info;
    }
}
