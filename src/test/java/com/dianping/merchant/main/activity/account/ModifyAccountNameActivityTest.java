/*
 * Renames the signed-in account through the details screen's name row and checks the result in
 * three places: the server's stored login, the account service's profile and the editor finishing.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Renaming the account: the local server takes the free name, the app stores the new profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ModifyAccountNameActivityTest {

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
    public void renamesTheAccount() throws Exception {
        AppHost.tap(AppHost.view(ModifyAccountInfoActivityTest.open(), "accountname_item"));
        // The editor is the next started intent after the name row's tap on the details screen.
        ModifyAccountNameActivity activity = AppHost.open(AppHost.next());
        ((EditText) AppHost.view(activity, "username")).setText("huajia2026");
        AppHost.tap(AppHost.view(activity, "submit"));

        // Both the server's login and the stored profile's AccountName must change, so the app
        // kept the server's answer; finishing shows the screen closed on success.
        assertEquals("huajia2026", host.server.state().account().get("login").getAsString());
        assertEquals("huajia2026", DPApplication.instance().accountService().profile().getString("AccountName"));
        assertTrue(activity.isFinishing());
    }
}
