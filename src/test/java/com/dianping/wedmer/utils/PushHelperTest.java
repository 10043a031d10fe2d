/*
 * Signs in at the local server, then follows the push token through the server's state. The test
 * waits for the push service to hold a token and checks that it is registered as a push device. It
 * then checks that the token is bound once to account 80001 by the time
 * ModifyAccountInfoActivityTest.portal returns, and that the binding is gone after sign-out is
 * confirmed.
 */
package com.dianping.wedmer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.main.activity.account.ModifyAccountInfoActivityTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The push token: the push service registers at the push server and gets its token, the main screen
 * reports it and the server keeps it with the account; signing out unbinds it.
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
        // Polls until the push service reports a non-empty token, since it is not read at once
        // after sign-in.
        AppHost.waitFor(() -> !Push.getToken(RuntimeEnvironment.getApplication()).isEmpty());
        String token = Push.getToken(RuntimeEnvironment.getApplication());
        assertFalse(host.server.state().where("pushDevices", "token", token).isEmpty());

        Activity account = ModifyAccountInfoActivityTest.portal();
        List<JsonObject> tokens = host.server.state().list("pushTokens");
        // Exactly one binding is expected, holding the same token and the seeded account id.
        assertEquals(1, tokens.size());
        assertEquals(token, tokens.get(0).get("pushToken").getAsString());
        assertEquals("80001", tokens.get(0).get("shopAccountId").getAsString());

        AppHost.tap(AppHost.view(account, "logout"));
        // Confirms the sign-out dialog with its positive button, after which the server must keep
        // no token binding.
        AppHost.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(host.server.state().list("pushTokens").isEmpty());
    }
}
