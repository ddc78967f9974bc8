/*
 * Sets the payout account in three editions. Each customer is registered in the China edition and
 * the account screen is then shown in the edition under test. The payout row opens a different
 * form per edition: an identity-checked form in China, a bank form with a list picked from the
 * stub server in Malaysia, and an account form in Cambodia. After saving, each form is opened
 * again and its masked texts are checked. Reopening through open, with Wait.settle, lets the form
 * load what was saved before its fields are read.
 */
package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.account.PaymentActivity;
import com.brarara.wcs.ui.account.PaymentBankActivity;
import com.brarara.wcs.ui.account.PaymentSmartActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;
import com.brarara.wcs.ui.mine.DialogBankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CustomersHandler;

/** The payout account (China edition: Alipay with name and identity number) set from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends ChinaEditionTest {

    /** The payout form the account screen's payout row opens (each edition has its own). */
    static <T extends Activity> T open(CustomerInfoActivity info, Class<T> form) {
        // Taps the payout row, takes the started form with next and lets its requests settle.
        Tap.on(info.findViewById(R.id.layout_alipay));
        T pay = next(info, form);
        Wait.settle();
        return pay;
    }

    /** The account screen of a customer signed up in the China edition, shown in the given edition. */
    static CustomerInfoActivity accountScreen(String cellphone, String edition) {
        // Registration happens in the China edition set by ChinaEditionTest; the edition is
        // switched only afterwards, so the account screen and its payout form follow the edition
        // under test.
        SignUpTest.register(cellphone, "first12");
        WcsNetworkService.getInstance().getSysConfig().edition = edition;
        return ProfileTest.accountScreen();
    }

    /** Types each text into the field with the id at the same place, then taps the form's Save button. */
    static void save(Activity form, int[] ids, String... texts) {
        // Pairs ids and texts by index: texts needs at least ids.length entries, and any extra
        // texts are ignored.
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], texts[i]);
        }
        Tap.on(form.findViewById(R.id.btn_save));
    }

    @Test
    public void setsThePayoutAccount() {
        CustomerInfoActivity info = accountScreen("13800005555", "zh");
        PaymentActivity pay = open(info, PaymentActivity.class);
        save(pay, new int[] {R.id.edt_alipay_username, R.id.edt_alipayRealName, R.id.edt_identity_card}, "fan@example.com", "张三", "1101011990");
        TextView hint = pay.findViewById(R.id.textView_hint);
        // A 10-digit identity number is refused at once with this hint, so the save needs no wait.
        assertEquals(pay.getString(R.string.hint_error_identity_card), hint.getText().toString());

        // Only the identity field is retyped; the other two keep their texts.
        type(pay, R.id.edt_identity_card, "110101199001011234");
        Tap.on(pay.findViewById(R.id.btn_save));
        assertTrue(Screens.dump(pay), Wait.until(() -> pay.getString(R.string.msg_save_success).equals(ShadowToast.getTextOfLatestToast())));

        PaymentActivity again = open(info, PaymentActivity.class);
        assertEquals("fan@example.com", ((TextView) again.findViewById(R.id.edt_alipay_username)).getText().toString());
        assertEquals("张三", ((TextView) again.findViewById(R.id.edt_alipayRealName)).getText().toString());
        String id = ((TextView) again.findViewById(R.id.edt_identity_card)).getText().toString();
        // The saved number shows masked: 110101199001011234 keeps 110 at the start and 234 at the
        // end.
        assertTrue(id, id.startsWith("110*") && id.endsWith("*234"));

        // changing it takes the code sent to the customer's number; the masked identity number stays as it was
        Menu menu = new PopupMenu(again, null).getMenu();
        again.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menuItem, 0);
        Tap.on(again.findViewById(R.id.btn_get_verify));
        TextView sent = again.findViewById(R.id.textView_hint);
        // The hint names the number the code was sent to, the customer's own.
        assertTrue(Screens.dump(again), Wait.until(() -> sent.getText().toString().contains("13800005555")));
        type(again, R.id.edt_code, CustomersHandler.lastCode("13800005555"));
        type(again, R.id.edt_alipayRealName, "李四");
        menu.performIdentifierAction(R.id.menuItem, 0);
        // The name field disables again once the change is saved.
        assertTrue(Screens.dump(again), Wait.until(() -> !again.findViewById(R.id.edt_alipayRealName).isEnabled()));
        PaymentActivity third = open(info, PaymentActivity.class);
        assertEquals("李四", ((TextView) third.findViewById(R.id.edt_alipayRealName)).getText().toString());
        // The masked identity number is unchanged by the save.
        assertEquals(id, ((TextView) third.findViewById(R.id.edt_identity_card)).getText().toString());
    }

    /** Malaysia edition: the account screen opens the bank form; saving waits for a bank, picked from the stand-in's list. */
    @Test
    public void setsTheBankAccountInTheMalaysiaEdition() {
        CustomerInfoActivity info = accountScreen("13800006666", "ms");
        PaymentBankActivity pay = open(info, PaymentBankActivity.class);
        assertFalse("the stand-in asks no code", pay.findViewById(R.id.edt_code).isShown());
        // no bank chosen yet: saving is refused
        save(pay, new int[] {R.id.edt_alipayRealName, R.id.edt_alipay_icnumber, R.id.edt_bank_number}, "Siti Aminah", "900101145678", "8001234567");
        // The refusal is a toast and needs no request.
        assertEquals(pay.getString(R.string.select_banks), ShadowToast.getTextOfLatestToast());
        Tap.on(pay.findViewById(R.id.layout_selectbank));
        // The bank picker is started for a result, so it is built from the recorded intent like
        // the country screen.
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        DialogBankActivity banks = Robolectric.buildActivity(DialogBankActivity.class, pick).setup().get();
        ListView list = banks.findViewById(R.id.listview_sort1);
        // The rows come from a request; three laid-out child rows mean the list has arrived.
        assertTrue(Screens.dump(banks), Wait.until(() -> list.getChildCount() == 3));
        assertTrue(Screens.dump(banks).contains("CIMB Bank"));
        // Taps the radio button in the second row; the wait below ends when the picker holds that
        // row's bank code.
        Tap.on(list.getChildAt(1).findViewById(R.id.radio_btn));
        Wait.until(() -> "CIMB".equals(banks.bankCode));
        Tap.on(banks.findViewById(R.id.positiveButton));
        // Confirming finishes the picker with the chosen bank as its result.
        assertTrue(banks.isFinishing());
        shadowOf(pay).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("CIMB Bank", ((TextView) pay.findViewById(R.id.textView_select_bank)).getText().toString());
        Tap.on(pay.findViewById(R.id.btn_save));
        // With a bank chosen, saving closes the form.
        assertTrue(Screens.dump(pay), Wait.until(pay::isFinishing));

        PaymentBankActivity again = open(info, PaymentBankActivity.class);
        assertEquals("CIMB Bank", ((TextView) again.findViewById(R.id.textView_bankname)).getText().toString());
        // 900101145678 keeps its first four and last four digits, with four stars between them.
        assertEquals("9001****5678", ((TextView) again.findViewById(R.id.textView_icnum)).getText().toString());
        // The 10-digit account number 8001234567 keeps only its last three digits, after seven
        // stars.
        assertEquals("*******567", ((TextView) again.findViewById(R.id.textView_bankcode)).getText().toString());
    }

    /** Cambodia edition: the account screen opens the Pi Pay form; once saved, the row names the account and the form opens on the saved texts. */
    @Test
    public void setsThePiPayAccountInTheCambodiaEdition() {
        CustomerInfoActivity info = accountScreen("13800006677", "km");
        PaymentSmartActivity pay = open(info, PaymentSmartActivity.class);
        save(pay, new int[] {R.id.edt_alipayRealName, R.id.edt_smart_account, R.id.edt_smart_ic}, "Sok Dara", "85512345678", "123456789");
        assertTrue(Screens.dump(pay), Wait.until(pay::isFinishing));
        // Hands the form's result to the account screen so its payout row updates.
        shadowOf(info).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // The row masks only the first letter of the saved name: Sok Dara becomes *ok Dara.
        assertEquals("*ok Dara", ((TextView) info.findViewById(R.id.txtV_alipay)).getText().toString());

        PaymentSmartActivity again = open(info, PaymentSmartActivity.class);
        // The reopened form masks 123456789 as 123***789 and the 11-digit 85512345678 as
        // ********678, keeping the last three digits.
        assertTrue(Screens.dump(again), Screens.dump(again).contains("Sok Dara\n  123***789\n  ********678"));
    }
}
