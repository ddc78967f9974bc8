/*
 * Moves a registered customer to a new phone number through the account screen, in the China
 * edition that ChinaEditionTest sets. The old number's code is checked first, with one wrong try;
 * then a country is picked from the stub server's list, a code goes to the new number and the
 * account screen shows it masked; last, a sign-in with the new number proves the stub server moved
 * the account. A second test registers a China number in the Malaysia edition and checks that its
 * old-number code is accepted. codeSentToOldNumber is the shared start of both tests.
 */
package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.account.CountrySelectActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.ModifyCellphoneActivity;
import com.brarara.wcs.ui.account.RegisterActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CustomersHandler;

/** Changing the bound number: a code to the old number, then the new number's country and a code to it; the account screen shows the new one. */
@RunWith(RobolectricTestRunner.class)
public class CellphoneTest extends ChinaEditionTest {

    @Test
    public void movesTheAccountToANewNumber() {
        // Registers and signs in the customer whose number is changed.
        SignUpTest.register("13800006666", "first12");
        CustomerInfoActivity info = ProfileTest.accountScreen();
        ModifyCellphoneActivity modify = codeSentToOldNumber(info);
        String code = CustomersHandler.lastCode("13800006666");
        // A code sure to differ from the sent one: 111111 when the real code is 000000, otherwise
        // 000000.
        type(modify, R.id.edt_old_code, code.equals("000000") ? "111111" : "000000");
        Tap.on(modify.findViewById(R.id.btn_check_next));
        TextView hint = modify.findViewById(R.id.textView_hint_old);
        assertTrue(Wait.until(() -> hint.getText().toString().contains("Wrong verification code")));
        // The new-number part stays hidden while the old number is unchecked.
        assertEquals(View.GONE, modify.findViewById(R.id.layout_save).getVisibility());

        type(modify, R.id.edt_old_code, code);
        Tap.on(modify.findViewById(R.id.btn_check_next));
        assertTrue(Screens.dump(modify), Wait.until(() -> modify.findViewById(R.id.layout_save).getVisibility() == View.VISIBLE));
        // the new number's country code row opens the stand-in's countries
        Tap.on(modify.findViewById(R.id.layout_countrycode));
        // Robolectric records the started activity without running it, so the country screen is
        // built from the recorded intent and its result is handed back by hand.
        Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
        ListView list = countries.findViewById(R.id.listview_sort1);
        // The rows come from a request, so the test waits until the list holds three of them.
        assertTrue(Screens.dump(countries), Wait.until(() -> Rows.count(list) == 3));
        assertTrue(Screens.dump(countries), Screens.dump(countries).contains("Malaysia"));
        // The first row is the country the assertion below expects, +86.
        Rows.tap(list, 0);
        // Hands the country screen's result to the number screen as if it had closed.
        shadowOf(modify).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+ 86", ((TextView) modify.findViewById(R.id.textView_code)).getText().toString());
        type(modify, R.id.edt_new_phone, "13900006666");
        Tap.on(modify.findViewById(R.id.btn_get_verify2));
        // The disabled button shows the code for the new number has been sent.
        assertTrue(Screens.dump(modify), Wait.until(() -> !modify.findViewById(R.id.btn_get_verify2).isEnabled()));
        type(modify, R.id.edt_new_code, CustomersHandler.lastCode("13900006666"));
        Tap.on(modify.findViewById(R.id.btn_save));
        assertTrue(Screens.dump(modify), Wait.until(modify::isFinishing));
        // The screen returns the new number under the cellphone extra.
        assertEquals("13900006666", shadowOf(modify).getResultIntent().getStringExtra("cellphone"));
        // Passing that result to the account screen refreshes its number row: 13900006666 shows as
        // 139****6666, with the first three and last four digits kept.
        shadowOf(info).receiveResult(modify.getIntent(), Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("139****6666", ((TextView) info.findViewById(R.id.txtV_cellphone)).getText().toString());

        // Signs out and back in with the new number and the unchanged password.
        UserService.getInstance().removeUser();
        PasswordTest.signIn("13900006666", "first12");
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
    }

    /** A China number in the Malaysia edition, whose default country is +60: the old number's code is checked under +86. */
    @Test
    public void checksTheOldNumberUnderItsOwnCountry() {
        // Set after ChinaEditionTest's @Before, so this test runs in the Malaysia edition; its
        // @After puts ms back as well.
        WcsNetworkService.getInstance().getSysConfig().edition = "ms"; // the manifest's Malaysia edition
        RegisterActivity reg = SignUpTest.registerScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // Lets the default-country request finish before the country row is tapped, so its answer
        // cannot overwrite the pick.
        Wait.settle();
        Tap.on(reg.findViewById(R.id.layout_countrycode));
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
        ListView list = countries.findViewById(R.id.listview_sort1);
        assertTrue(Screens.dump(countries), Wait.until(() -> Rows.count(list) == 3));
        Rows.tap(list, 0); // China
        shadowOf(reg).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // Fills the number step for the China number under the picked country.
        SignUpTest.passwordStep(reg, "13700006666");
        Tap.on(reg.findViewById(R.id.checkBox_login));
        type(reg, R.id.et_pwd, "first12");
        Tap.on(reg.findViewById(R.id.btn_reg));
        assertTrue(Screens.dump(reg), Wait.until(() -> UserService.getInstance().isLogin()));
        // The account keeps the picked country, 86, not the edition's default.
        assertEquals(86, UserService.getInstance().getUser().getCountryCode());

        ModifyCellphoneActivity modify = codeSentToOldNumber(ProfileTest.accountScreen());
        type(modify, R.id.edt_old_code, CustomersHandler.lastCode("13700006666"));
        Tap.on(modify.findViewById(R.id.btn_check_next));
        assertTrue(Screens.dump(modify), Wait.until(() -> modify.findViewById(R.id.layout_save).getVisibility() == View.VISIBLE));
    }

    /** From the account screen, the number row's screen with a code sent to the old number. */
    private static ModifyCellphoneActivity codeSentToOldNumber(CustomerInfoActivity info) {
        Tap.on(info.findViewById(R.id.layout_cellphone));
        ModifyCellphoneActivity modify = next(info, ModifyCellphoneActivity.class);
        Wait.settle();

        Tap.on(modify.findViewById(R.id.btn_get_verify1));
        assertTrue(Screens.dump(modify), Wait.until(() -> !modify.findViewById(R.id.btn_get_verify1).isEnabled()));
        return modify;
    }
}
