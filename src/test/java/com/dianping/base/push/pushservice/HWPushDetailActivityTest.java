package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tap on a vendor channel's notification comes in as dpmtpush://push?detail=... and opens the
 * message's url in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class HWPushDetailActivityTest {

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
    public void theNotificationOpensTheMessageUrl() throws Exception {
        String detail = "{\"pushmsgid\":\"m1001\",\"groupid\":\"g1\",\"url\":\"dpwedmer://orderdetail?orderid=5001\"}";
        AppHost.open("dpmtpush://push?detail=" + Uri.encode(detail));

        assertEquals("dpwedmer://orderdetail?orderid=5001", AppHost.next().getDataString());
    }
}
