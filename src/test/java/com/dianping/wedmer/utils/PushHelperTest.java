package com.dianping.wedmer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.ProcessSafePreferences;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The push token: the main screen reports the token the push client holds, and the server keeps it
 * with the account; signing out unbinds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class PushHelperTest {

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
    public void theTokenIsKeptWithTheAccountUntilSignOut() throws Exception {
        // Where the push client stores the token it receives.
        ProcessSafePreferences.getDefault(RuntimeEnvironment.getApplication()).setString("pushToken", "dp-token-7f3a");

        AppHost.open("dpwedmer://workbench");
        List<JsonObject> tokens = host.server.state().list("pushTokens");
        assertEquals(1, tokens.size());
        assertEquals("dp-token-7f3a", tokens.get(0).get("pushToken").getAsString());
        assertEquals("80001", tokens.get(0).get("shopAccountId").getAsString());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dianping.wedmer.logout"));
        AppHost.settle();
        assertTrue(host.server.state().list("pushTokens").isEmpty());
    }
}
