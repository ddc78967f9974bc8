package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.account.PaymentActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CustomersHandler;

/** The payout account (China edition: Alipay with name and identity number) set from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends ChinaEditionTest {

    static PaymentActivity open(CustomerInfoActivity info) {
        info.findViewById(R.id.layout_alipay).performClick();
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
        pay.findViewById(R.id.btn_save).performClick();
        TextView hint = pay.findViewById(R.id.textView_hint);
        assertEquals(pay.getString(R.string.hint_error_identity_card), hint.getText().toString());

        type(pay, R.id.edt_identity_card, "110101199001011234");
        pay.findViewById(R.id.btn_save).performClick();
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
        again.findViewById(R.id.btn_get_verify).performClick();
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
}
