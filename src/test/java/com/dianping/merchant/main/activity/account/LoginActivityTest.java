/*
 * Drives the older sign-in screen end to end against the local server that AppHost starts for each
 * test. setUp starts the host; each test opens screens through AppHost and checks toasts, the next
 * started intent and the account record the server keeps. tearDown stops the host and resets the
 * static debug and statistics fields the tests can change. signIn fills the two text fields and
 * taps 登录, and wedshop reads the wedshop account from server state so a test can compare the
 * stored access token or password with what the app holds.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.widget.PhoneNumberLayout;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

/**
 * The older sign-in (dpmer://login), which a debug build's scanned debug link opens with its "ppe"
 * choice: the merchant's password signs it in and opens home, a wrong one is refused; retrieval by
 * phone sends the phone a new password, which signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    /**
     * Per-test host; its server field gives the local server's URL and its stored state, which the
     * tests read to check what the app sent.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        // The host is stopped first; the resets then undo the debug flag the first test sets and
        // the debug mode the headset test turns on, and put the statistics mock flag back to
        // false.
        host.stop();
        // The next test's process is no debug build, with no statistics mock.
        ReflectionHelpers.setStaticField(Environment.class, "debug", null);
        ReflectionHelpers.setStaticField(com.dianping.utils.Environment.class, "debugable", null);
        ReflectionHelpers.setStaticField(Statistics.class, "sMock", false);
    }

    /**
     * Types the user and password into the fields with ids username and pwd and taps the view
     * labelled 登录; it asserts nothing, so each caller checks the toast or the next intent
     * afterwards.
     */
    private static void signIn(Activity login, String user, String password) throws Exception {
        ((EditText) AppHost.view(login, "username")).setText(user);
        ((EditText) AppHost.view(login, "pwd")).setText(password);
        AppHost.tap(login, "登录");
    }

    /**
     * Looks the account up by its login on every call, so a value read after a step shows what
     * that step changed on the server.
     */
    private JsonObject wedshop() {
        return host.server.state().account("login", "wedshop");
    }

    @Test
    public void theDebugLinksPpeChoiceOpensTheSignInWhereThePasswordSignsIn() throws Exception {
        // A debug build: the scanned link registers the device at the mock server, the local server.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ReflectionHelpers.setStaticField(Environment.class, "debug", null);
        Intent scanned = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://parseqrurl"));
        // The whole target is URL-encoded into the qrurl extra, so its slashes, & and = travel as
        // one value; the uid is this device's Environment.uuid().
        scanned.putExtra("qrurl", URLEncoder.encode(host.server.url() + "/mock/register?_=0__0&uid=" + Environment.uuid(), "utf-8"));
        AppHost.open(scanned);
        // Picks the row labelled ppe from the dialog the scan opened; the intent that choice
        // starts is the sign-in screen opened next.
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), "ppe");

        Activity login = AppHost.open(AppHost.next());
        AppHost.screenshot(login, "older-sign-in");
        // A wrong password first: the screen stays open and the refusal toast shows, so the same
        // activity is reused for the right password.
        signIn(login, "wedshop", "wed000000");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        AppHost.screenshot(login, "older-sign-in-refused");

        signIn(login, "wedshop", "wed123456");
        assertEquals("dpmer://home", AppHost.next("MerchantMainActivity").getDataString());
        // The account service must hold the same access token the server stored for wedshop, so
        // the sign-in kept the server's answer.
        assertEquals(wedshop().get("accessToken").getAsString(), DPApplication.instance().accountService().edper());
    }

    @Test
    public void aHeadsetPluggedInBeforeTheScreenOpensTurnsNoDebugOnButPluggingItInDoes() throws Exception {
        Intent plugged = new Intent(Intent.ACTION_HEADSET_PLUG);
        plugged.putExtra("state", 1);
        // The sticky broadcast with state 1 already exists when the screen opens; the assertion
        // shows that a broadcast from before the screen does not turn debug on.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(plugged);
        AppHost.open("dpmer://login");
        assertFalse(com.dianping.utils.Environment.isDebug());

        // The same intent sent again after the screen is open does turn debug on; settle lets the
        // receiver run before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(plugged);
        AppHost.settle();
        assertTrue(com.dianping.utils.Environment.isDebug());
    }

    @Test
    public void retrievalByPhoneSendsANewPasswordThatSignsIn() throws Exception {
        Activity login = AppHost.open("dpmer://login");
        AppHost.tap(login, "忘记密码");
        Activity type = AppHost.open(AppHost.next());
        AppHost.tap(type, "通过手机号找回");
        Activity byPhone = AppHost.open(AppHost.next());
        // Takes the phone of the profile with shopAccountId 80001 from server state, so the test
        // follows whatever number the server holds.
        String phone = host.server.state().where("accountProfiles", "shopAccountId", "80001").get(0).get("phoneNo").getAsString();
        ((PhoneNumberLayout) AppHost.view(byPhone, "phone_number")).setPhoneNumber(phone);
        AppHost.tap(byPhone, "发送验证码");
        String code = host.server.state().where("verifyCodes", "phoneNo", phone).get(0).get("code").getAsString();
        ((EditText) AppHost.view(byPhone, "code")).setText(code.equals("000000") ? "111111" : "000000");
        AppHost.tap(byPhone, "下一步");
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) AppHost.view(byPhone, "code")).setText(code);
        AppHost.tap(byPhone, "下一步");

        Activity accounts = AppHost.open(AppHost.next());
        AppHost.screenshot(accounts, "retrieval-accounts");
        AppHost.tap(accounts.findViewById(android.R.id.list), "wedshop");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the wedshop row makes the server replace that account's password and send it
        // to the phone.
        AppHost.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The toast masks the phone as its first three characters, four asterisks, then everything
        // from index 7; an 11-digit number such as 13912340001 shows as 139****0001.
        assertEquals("账号和新密码已发送至手机" + phone.substring(0, 3) + "****" + phone.substring(7), ShadowToast.getTextOfLatestToast());
        String password = wedshop().get("password").getAsString();
        // The new password is read from the server and must differ from wed123456, the password
        // the first test signs in with.
        assertNotEquals("wed123456", password);

        // The next started intent is the sign-in again, where the server's new password leads
        // home.
        login = AppHost.open(AppHost.next());
        signIn(login, "wedshop", password);
        assertEquals("dpmer://home", AppHost.next("MerchantMainActivity").getDataString());
    }
}
