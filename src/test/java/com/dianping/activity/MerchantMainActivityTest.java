package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.utils.UpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main tabs: the home screen takes the account's profile and the app config from the local
 * server and shows the tab that the route's host names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class MerchantMainActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void opensTheTappedTabWithTheProfileAndConfig() throws Exception {
        MerchantMainActivity main = AppHost.open("dpwedmer://home");
        assertEquals("workbench", main.getCurrentHost());
        AppHost.tap(main, "我的");

        assertEquals("mine", main.getCurrentHost());
        assertEquals(80001, DPApplication.instance().accountService().shopAccountId());
        assertEquals("wedshop", DPApplication.instance().accountService().accountName());
        assertEquals("5.18.0", UpdateHelper.instance(main.wedConfigService).versionName());
        assertFalse(UpdateHelper.instance(main.wedConfigService).isNeedUpdate());
    }
}
