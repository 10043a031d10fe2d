package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Account details: the account from the local server; each row opens its editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ModifyAccountInfoActivityTest {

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
    public void showsTheAccountAndOpensTheEditors() throws Exception {
        ModifyAccountInfoActivity activity = AppHost.open("dpmer://modifyaccountinfo");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("wedshop"));

        AppHost.view(activity, "accountname_item").performClick();
        assertEquals("dpmer://modifyaccountname", shadowOf(activity).getNextStartedActivity().getDataString());
        AppHost.view(activity, "pwd_item").performClick();
        assertEquals("dpmer://modifyaccountpwd", shadowOf(activity).getNextStartedActivity().getDataString());
        AppHost.view(activity, "phoneno_item").performClick();
        Intent phone = shadowOf(activity).getNextStartedActivity();
        assertEquals("dpmer://modifyaccountsendcode", phone.getDataString());
        assertTrue(AppHost.texts(AppHost.open(phone)).contains("原手机号"));
    }
}
