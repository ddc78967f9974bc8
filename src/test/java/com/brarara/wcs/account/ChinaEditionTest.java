package com.brarara.wcs.account;

import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.StubServerTest;

import org.junit.After;
import org.junit.Before;

/** Base of the account tests, which run in the China edition (it asks for the picture code before it sends the SMS code). */
public abstract class ChinaEditionTest extends StubServerTest {

    @Before
    public void chinaEdition() {
        WcsNetworkService.getInstance().getSysConfig().edition = "zh";
    }

    @After
    public void manifestEdition() {
        WcsNetworkService.getInstance().getSysConfig().edition = "ms";
    }
}
