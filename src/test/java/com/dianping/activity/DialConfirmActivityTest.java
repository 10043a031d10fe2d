/*
 * Checks that dialing from an order row opens a confirmation screen showing the customer's number,
 * and that confirming fires ACTION_CALL with a tel: URI.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class DialConfirmActivityTest {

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
    public void confirmingCallsTheCustomerOfTheRow() throws Exception {
        // CALL_PHONE is granted up front, so the app is not held up asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The order list is opened from the home screen's missed-calls entry by
        // OrderListActivityTest's helper.
        OrderListActivity list = OrderListActivityTest.fromHome("未接来电");
        AppHost.tap(AppHost.view(list, "dial"));
        DialConfirmActivity dial = AppHost.open(AppHost.next());
        assertTrue(AppHost.texts(dial).contains("138 0000 0002"));

        AppHost.tap(AppHost.view(dial, "call"));
        Intent call = AppHost.next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number shown on screen is grouped with spaces, but the tel: URI must carry the
        // digits with no spaces.
        assertEquals("tel:13800000002", call.getDataString());
    }
}
