/*
 * Tests the password editor reached from the details screen: submit() fills the current password
 * and the new one twice and submits, and each test checks the server's stored password and whether
 * the screen finished.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing the password: the current one must match the account's; the new one then signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ModifyAccountPwdActivityTest {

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

    /**
     * Puts the same value in both new fields, so these tests never meet a mismatch between them.
     */
    private ModifyAccountPwdActivity submit(String current, String next) throws Exception {
        AppHost.tap(AppHost.view(ModifyAccountInfoActivityTest.open(), "pwd_item"));
        ModifyAccountPwdActivity activity = AppHost.open(AppHost.next());
        ((EditText) AppHost.view(activity, "old_pwd")).setText(current);
        ((EditText) AppHost.view(activity, "new_pwd")).setText(next);
        ((EditText) AppHost.view(activity, "new_pwd_confirm")).setText(next);
        AppHost.tap(AppHost.view(activity, "submit"));
        return activity;
    }

    @Test
    public void changesThePassword() throws Exception {
        ModifyAccountPwdActivity activity = submit("wed123456", "wed654321");

        // The server's account holds wed654321 and the screen has finished, so the change went
        // through.
        assertEquals("wed654321", host.server.state().account().get("password").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAWrongCurrentPassword() throws Exception {
        // A wrong current password shows the toast, leaves wed123456 on the server and keeps the
        // screen open.
        ModifyAccountPwdActivity activity = submit("wrong0000", "wed654321");

        assertEquals("当前密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("wed123456", host.server.state().account().get("password").getAsString());
        assertFalse(activity.isFinishing());
    }
}
