package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.activity.MerchantMainActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Linked accounts, reached from the mine tab's account row: the signed-in account heads the list,
 * the add row signs another merchant in and switches to it, and each account's home shows its own
 * data, red dots and pushes; logging out signs it out at the server; only an administrator
 * reaches the sub-accounts.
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
        // The screens close, so that none is left to hear a later test's account changes.
        opened.addAll(homes);
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        host.stop();
    }

    /** The home screens open now, and the linked account screens opened so far. */
    private final List<ActivityController<MerchantMainActivity>> homes = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Home, opened as a new task as the account switch does: the home screens before it close. */
    private MerchantMainActivity home(Intent intent) throws Exception {
        for (ActivityController<MerchantMainActivity> home : homes) {
            home.pause().stop().destroy();
        }
        homes.clear();
        homes.add(Robolectric.buildActivity(MerchantMainActivity.class, intent).setup());
        EPassportSDK.getInstance().setHost(host.server.url());
        AppHost.settle();
        return homes.get(0).get();
    }

    /** The texts of a home screen once its workbench has loaded. */
    private static List<String> workbench(Activity home) throws Exception {
        for (int i = 0; i < 20 && !AppHost.texts(home).contains("新预约"); i++) {
            AppHost.settle();
        }
        return AppHost.texts(home);
    }

    /** The mine tab's account row opens the linked accounts. */
    private MyAccountPortalActivity portal() throws Exception {
        Activity main = home(new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://mine")));
        AppHost.tap(main, "账号管理");
        ActivityController<MyAccountPortalActivity> portal = Robolectric.buildActivity(MyAccountPortalActivity.class,
                AppHost.next("MyAccountPortalActivity")).setup();
        opened.add(portal);
        AppHost.settle();
        return portal.get();
    }

    private static ViewGroup accounts(Activity portal) {
        return (ViewGroup) AppHost.view(portal, "account_list");
    }

    @Test
    public void linksAnotherMerchantAndSwitchesBetweenTheirOwnData() throws Exception {
        AppHost.waitFor(() -> !Push.getToken(RuntimeEnvironment.getApplication()).isEmpty());
        MyAccountPortalActivity portal = portal();
        List<String> texts = AppHost.texts(portal);
        assertTrue(texts.toString(), texts.contains("wedshop"));
        assertTrue(texts.contains("添加关联账号"));

        AppHost.tap(accounts(portal).getChildAt(accounts(portal).getChildCount() - 1));
        Activity add = AppHost.open(AppHost.next("AddAccountActivity"));
        ((TextView) AppHost.view(add, "biz_tv_username")).setText("aishangwed");
        ((TextView) AppHost.view(add, "biz_tv_password")).setText("ais123456");
        AppHost.tap(AppHost.view(add, "biz_login_btn_account"));
        texts = workbench(home(AppHost.next("MerchantMainActivity")));
        assertTrue(texts.toString(), texts.contains("爱尚婚礼策划"));
        assertTrue(texts.contains("婚礼策划"));
        assertFalse(texts.contains("花嫁婚纱摄影"));
        // The device's push token went with the switch.
        List<JsonObject> tokens = host.server.state().list("pushTokens");
        assertEquals(1, tokens.size());
        assertEquals("80002", tokens.get(0).get("shopAccountId").getAsString());

        portal = portal();
        // Its Mine shows none of the first merchant's red dots; it is no administrator.
        View shops = AppHost.shown(homes.get(0).get().getWindow().getDecorView(), "门店列表");
        View dot = (View) shops.getTag(portal.getResources().getIdentifier("my_tableview", "id", portal.getPackageName()));
        assertTrue(dot == null || dot.getVisibility() != View.VISIBLE);
        texts = AppHost.texts(portal);
        assertFalse(texts.contains("管理门店账号"));
        assertTrue(texts.toString(), texts.contains("aishangwed") && texts.contains("wedshop"));
        AppHost.tap(accounts(portal), "wedshop");
        texts = workbench(home(AppHost.next("MerchantMainActivity")));
        assertTrue(texts.toString(), texts.contains("花嫁婚纱摄影"));
        assertFalse(texts.contains("爱尚婚礼策划"));
    }

    @Test
    public void logsOutAtTheServer() throws Exception {
        MyAccountPortalActivity portal = portal();
        AppHost.tap(AppHost.view(portal, "logout"));
        AppHost.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), AppHost.next("LoginActivity").getComponent().getClassName());
        assertFalse(host.server.state().account().has("accessToken"));
    }

    @Test
    public void anAdministratorManagesTheSubAccounts() throws Exception {
        MyAccountPortalActivity portal = portal();
        List<String> texts = AppHost.texts(portal);
        assertTrue(texts.toString(), texts.contains("管理员账号:"));

        AppHost.tap(AppHost.view(portal, "manage_child_account"));
        assertEquals("dpmer://manageshopaccount", AppHost.next().getDataString());
    }
}
