/*
 * Runs the app signed out and opens the ticket lookup by its dpmer link. The check is that the
 * lookup finishes at once and the next intent started is for LoginActivity. Unlike the other
 * screen tests, setUp never signs in.
 */
package com.dianping.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.meituan.epassport.modules.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sign-in in force: signed out, a screen that needs the sign-in, opened by its link, closes and
 * opens the sign-in instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class MerchantActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // No signIn here: the test needs the account to be signed out.
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void signedOutTheTicketLookupOpensTheSignIn() throws Exception {
        Activity lookup = AppHost.open("dpmer://ticketquery");
        // isFinishing shows that the lookup closed itself rather than staying open behind the
        // sign-in screen.
        assertTrue(lookup.isFinishing());
        // The started intent's component must name LoginActivity, which checks the target class
        // and not only the link.
        assertEquals(LoginActivity.class.getName(), AppHost.next("LoginActivity").getComponent().getClassName());
    }
}
