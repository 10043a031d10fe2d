/*
 * Tests the account details screen after signing in. portal() and open() are shared entry points
 * that other test classes in this package call to reach the account screen and the details screen.
 * The test checks the account name shown, that each row starts its own editor, and follows the
 * phone row into the screen it opens.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

    /** The account screen that the Mine tab's 账号管理 opens. */
    public static MyAccountPortalActivity portal() throws Exception {
        // Opens home through the dpwedmer scheme, then taps the 我的 tab and its 账号管理 row; it needs
        // a signed-in account, which each caller's setUp provides.
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "我的");
        AppHost.tap(main, "账号管理");
        return AppHost.open(AppHost.next());
    }

    /** The account details that the account screen's 修改账号信息 opens. */
    static ModifyAccountInfoActivity open() throws Exception {
        AppHost.tap(portal(), "修改账号信息");
        return AppHost.open(AppHost.next());
    }

    @Test
    public void showsTheAccountAndOpensTheEditors() throws Exception {
        ModifyAccountInfoActivity activity = open();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("wedshop"));

        // getNextStartedActivity removes the intent it returns, so each assertion sees the intent
        // of the tap just before it.
        AppHost.tap(AppHost.view(activity, "accountname_item"));
        assertEquals("dpmer://modifyaccountname", shadowOf(activity).getNextStartedActivity().getDataString());
        AppHost.tap(AppHost.view(activity, "pwd_item"));
        assertEquals("dpmer://modifyaccountpwd", shadowOf(activity).getNextStartedActivity().getDataString());
        AppHost.tap(AppHost.view(activity, "phoneno_item"));
        Intent phone = shadowOf(activity).getNextStartedActivity();
        assertEquals("dpmer://modifyaccountsendcode", phone.getDataString());
        // Only the phone row's intent is opened; its screen shows 原手机号, the check on the current
        // number that comes before a new one.
        assertTrue(AppHost.texts(AppHost.open(phone)).contains("原手机号"));
    }
}
