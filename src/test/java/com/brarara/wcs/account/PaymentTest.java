package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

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

    static PaymentActivity open(CustomerInfoActivity info) {
        Tap.on(info.findViewById(R.id.layout_alipay));
        PaymentActivity pay = next(info, PaymentActivity.class);
        Wait.settle();
        return pay;
    }

    @Test
    public void setsThePayoutAccount() {
        SignUpTest.register("13800005555", "first12");
        CustomerInfoActivity info = ProfileTest.accountScreen();
        PaymentActivity pay = open(info);
        type(pay, R.id.edt_alipay_username, "fan@example.com");
        type(pay, R.id.edt_alipayRealName, "张三");
        type(pay, R.id.edt_identity_card, "1101011990");
        Tap.on(pay.findViewById(R.id.btn_save));
        TextView hint = pay.findViewById(R.id.textView_hint);
        assertEquals(pay.getString(R.string.hint_error_identity_card), hint.getText().toString());

        type(pay, R.id.edt_identity_card, "110101199001011234");
        Tap.on(pay.findViewById(R.id.btn_save));
        assertTrue(Screens.dump(pay), Wait.until(() -> pay.getString(R.string.msg_save_success).equals(ShadowToast.getTextOfLatestToast())));

        PaymentActivity again = open(info);
        assertEquals("fan@example.com", ((TextView) again.findViewById(R.id.edt_alipay_username)).getText().toString());
        assertEquals("张三", ((TextView) again.findViewById(R.id.edt_alipayRealName)).getText().toString());
        String id = ((TextView) again.findViewById(R.id.edt_identity_card)).getText().toString();
        assertTrue(id, id.startsWith("110*") && id.endsWith("*234"));

        // changing it takes the code sent to the customer's number; the masked identity number stays as it was
        Menu menu = new PopupMenu(again, null).getMenu();
        again.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menuItem, 0);
        Tap.on(again.findViewById(R.id.btn_get_verify));
        TextView sent = again.findViewById(R.id.textView_hint);
        assertTrue(Screens.dump(again), Wait.until(() -> sent.getText().toString().contains("13800005555")));
        type(again, R.id.edt_code, CustomersHandler.lastCode("13800005555"));
        type(again, R.id.edt_alipayRealName, "李四");
        menu.performIdentifierAction(R.id.menuItem, 0);
        assertTrue(Screens.dump(again), Wait.until(() -> !again.findViewById(R.id.edt_alipayRealName).isEnabled()));
        PaymentActivity third = open(info);
        assertEquals("李四", ((TextView) third.findViewById(R.id.edt_alipayRealName)).getText().toString());
        assertEquals(id, ((TextView) third.findViewById(R.id.edt_identity_card)).getText().toString());
    }

    /** Malaysia edition: the account screen opens the bank form; saving waits for a bank, picked from the stand-in's list. */
    @Test
    public void setsTheBankAccountInTheMalaysiaEdition() {
        SignUpTest.register("13800006666", "first12");
        WcsNetworkService.getInstance().getSysConfig().edition = "ms";
        CustomerInfoActivity info = ProfileTest.accountScreen();
        Tap.on(info.findViewById(R.id.layout_alipay));
        PaymentBankActivity pay = next(info, PaymentBankActivity.class);
        Wait.settle();
        assertFalse("the stand-in asks no code", pay.findViewById(R.id.edt_code).isShown());
        type(pay, R.id.edt_alipayRealName, "Siti Aminah");
        type(pay, R.id.edt_alipay_icnumber, "900101145678");
        type(pay, R.id.edt_bank_number, "8001234567");
        // no bank chosen yet: saving is refused
        Tap.on(pay.findViewById(R.id.btn_save));
        assertEquals(pay.getString(R.string.select_banks), ShadowToast.getTextOfLatestToast());
        Tap.on(pay.findViewById(R.id.layout_selectbank));
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        DialogBankActivity banks = Robolectric.buildActivity(DialogBankActivity.class, pick).setup().get();
        ListView list = banks.findViewById(R.id.listview_sort1);
        assertTrue(Screens.dump(banks), Wait.until(() -> list.getChildCount() == 3));
        assertTrue(Screens.dump(banks).contains("CIMB Bank"));
        Tap.on(list.getChildAt(1).findViewById(R.id.radio_btn));
        Wait.until(() -> "CIMB".equals(banks.bankCode));
        Tap.on(banks.findViewById(R.id.positiveButton));
        assertTrue(banks.isFinishing());
        shadowOf(pay).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("CIMB Bank", ((TextView) pay.findViewById(R.id.textView_select_bank)).getText().toString());
        Tap.on(pay.findViewById(R.id.btn_save));
        assertTrue(Screens.dump(pay), Wait.until(pay::isFinishing));

        Tap.on(info.findViewById(R.id.layout_alipay));
        PaymentBankActivity again = next(info, PaymentBankActivity.class);
        Wait.settle();
        assertEquals("CIMB Bank", ((TextView) again.findViewById(R.id.textView_bankname)).getText().toString());
        assertEquals("9001****5678", ((TextView) again.findViewById(R.id.textView_icnum)).getText().toString());
        assertEquals("*******567", ((TextView) again.findViewById(R.id.textView_bankcode)).getText().toString());
    }
}
