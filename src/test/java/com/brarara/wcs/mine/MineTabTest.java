package com.brarara.wcs.mine;

import static org.junit.Assert.assertTrue;

import com.brarara.service.entity.UserV2;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends StubServerTest {

    @Test
    public void mineTabShowsTheAccount() {
        UserV2 user = SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        boolean shown = Wait.until(() -> Screens.dump(main).contains("LV1"));
        System.out.println(Screens.dump(main));
        assertTrue(Screens.dump(main).contains(user.getUserName()));
        assertTrue(shown);
    }
}
