/*
 * Sends the app's logout broadcast, limited to the app's own package, to a signed-in app. It then
 * checks that the next started activity is the sign-in screen, that the local server's account
 * record has no access token, and that the account service's edper value is empty. setUp signs in
 * first, so the opening assertion shows the value was set before the broadcast.
 */
package com.dianping.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.meituan.epassport.modules.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sign-out: the app's logout broadcast signs the account out at the server and here, and opens the
 * sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class LogoutReceiverTest {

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
    public void logoutBroadcastSignsOutAndOpensSignIn() throws Exception {
        assertFalse(TextUtils.isEmpty(DPApplication.instance().accountService().edper()));
        // setPackage limits delivery to this app's own receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dianping.wedmer.logout")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));

        assertEquals(LoginActivity.class.getName(), AppHost.next().getComponent().getClassName());
        assertFalse(host.server.state().account().has("accessToken"));
        assertTrue(TextUtils.isEmpty(DPApplication.instance().accountService().edper()));
    }
}
