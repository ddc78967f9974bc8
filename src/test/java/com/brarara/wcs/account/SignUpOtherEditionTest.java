package com.brarara.wcs.account;

import com.brarara.wcs.StubServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new customer signs up in the manifest's edition, which sends the SMS code without a picture code and has its own agreement box. */
@RunWith(RobolectricTestRunner.class)
public class SignUpOtherEditionTest extends StubServerTest {

    @Test
    public void theAgreementTickedBeforeThePasswordStillLetsTheCustomerSignUp() {
        SignUpTest.register("0123456701", "secret12");
    }
}
