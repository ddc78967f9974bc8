package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.account.UpdateCustomerNameActivity;
import com.brarara.wcs.ui.account.UpdatePasswordActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in customer's account screen: the name is changed once, the password with the current one. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ChinaEditionTest {

    /** Clicks the screen's menu item (the action bar's "save"). */
    static void menu(Activity a) {
        Menu menu = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menuItem, 0);
    }

    /** The account screen as the mine tab opens it for a signed-in customer. */
    static CustomerInfoActivity accountScreen() {
        Intent intent = new Intent().putExtra("isUsernameCanModify", true);
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
        Wait.settle();
        return info;
    }

    @Test
    public void changesTheNameOnceAndThePassword() {
        SignUpTest.register("13800003333", "first12");
        CustomerInfoActivity info = accountScreen();

        info.findViewById(R.id.layout_username).performClick();
        UpdateCustomerNameActivity name = next(info, UpdateCustomerNameActivity.class);
        type(name, R.id.edittext_new_username, "fieldfan");
        menu(name);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Wait.until(() -> "fieldfan".equals(UserService.getInstance().getUser().getUserName())));
        assertEquals("fieldfan", ((TextView) name.findViewById(R.id.edittext_username)).getText().toString());

        info.findViewById(R.id.layout_psw).performClick();
        UpdatePasswordActivity psw = next(info, UpdatePasswordActivity.class);
        Wait.settle();
        type(psw, R.id.edittext_old_psw, "wrong12");
        type(psw, R.id.edittext_new_psw, "second12");
        type(psw, R.id.edittext_psw_ensure, "second12");
        menu(psw);
        TextView hint = psw.findViewById(R.id.textView_hint);
        assertTrue(Screens.dump(psw), Wait.until(() -> hint.getText().toString().contains("Wrong current password")));
        assertFalse(psw.isFinishing());
        type(psw, R.id.edittext_old_psw, "first12");
        menu(psw);
        assertTrue(Screens.dump(psw), Wait.until(psw::isFinishing));

        UserService.getInstance().removeUser();
        PasswordTest.signIn("13800003333", "second12");
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
    }
}
