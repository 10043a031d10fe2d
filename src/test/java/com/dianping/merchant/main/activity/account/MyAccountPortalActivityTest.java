package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.meituan.epassport.modules.addAccount.AddAccountActivity;
import com.meituan.epassport.modules.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Linked accounts: the signed-in account heads the list, the add row links another through the
 * sign-in SDK, logging out signs it out at the server; only an administrator reaches the
 * sub-accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class MyAccountPortalActivityTest {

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
    public void listsTheAccountAndLogsOut() throws Exception {
        // The mine tab loads the account's profile, as on the way to this screen.
        AppHost.open("dpwedmer://mine");
        MyAccountPortalActivity activity = AppHost.open("dpmer://myaccount");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("wedshop"));
        assertTrue(texts.contains("添加关联账号"));
        assertFalse(texts.contains("管理门店账号"));

        // The add row opens the sign-in SDK's linking of another account.
        ViewGroup accounts = (ViewGroup) AppHost.view(activity, "account_list");
        accounts.getChildAt(accounts.getChildCount() - 1).performClick();
        assertEquals(AddAccountActivity.class.getName(), AppHost.next().getComponent().getClassName());

        AppHost.view(activity, "logout").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.next().getComponent().getClassName());
        assertFalse(host.server.state().account().has("accessToken"));
    }

    @Test
    public void anAdministratorManagesTheSubAccounts() throws Exception {
        host.server.state().account().addProperty("userType", 2);
        AppHost.open("dpwedmer://mine");
        MyAccountPortalActivity activity = AppHost.open("dpmer://myaccount");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("管理员账号:"));

        AppHost.view(activity, "manage_child_account").performClick();
        assertEquals("dpmer://manageshopaccount", AppHost.next().getDataString());
    }
}
