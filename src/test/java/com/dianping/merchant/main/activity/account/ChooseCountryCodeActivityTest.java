package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.widget.PhoneNumberLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A phone row's country code: the row opens the country list, and the picked country becomes the
 * row's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseCountryCodeActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        host.server.state().account().addProperty("userType", 2);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void picksTheCountryCodeOfThePhoneRow() throws Exception {
        AppHost.tap(AppHost.view(ManageShopAccountActivityTest.open(), "btn_add"));
        AddShopAccountActivity add = AppHost.open(AppHost.next());
        AppHost.tap(add, "+86(中国)");

        ChooseCountryCodeActivity choose = AppHost.open(AppHost.next());
        AppHost.screenshot(choose, "choosecountrycode");
        AppHost.tap(choose, "韩国");
        AppHost.settle();

        assertTrue(choose.isFinishing());
        PhoneNumberLayout row = (PhoneNumberLayout) AppHost.view(add, "phone_number");
        assertEquals("+82", row.getCountryCode());
        assertTrue(AppHost.texts(add).contains("+82(韩国)"));
    }
}
