package com.dianping.wedmer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;
import com.meituan.epassport.EPassportSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ShopSettledInActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * From the sign-in screen's register button: fills the phone number, asks for the SMS code,
     * enters the code the server sent and a password, and submits.
     */
    private ShopSettledInActivity register(String mobile) throws Exception {
        // At the start no one is signed in, and the sign-in screen's 注册 opens the settle-in.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity login = AppHost.open(AppHost.next("LoginActivity"));
        AppHost.tap(login, "注册");
        ShopSettledInActivity a = AppHost.open(AppHost.next("ShopSettledInActivity"));
        // The first screen has switched the sign-in environment; point it at the local server again.
        EPassportSDK.getInstance().setHost(host.server.url());
        ((TextView) AppHost.view(a, "phone_number")).setText(mobile);
        AppHost.tap(AppHost.view(a, "send_code"));
        String code = host.server.state().where("smsCodes", "mobile", mobile).get(0).get("code").getAsString();
        ((TextView) AppHost.view(a, "code")).setText(code);
        ((TextView) AppHost.view(a, "password")).setText("wed654321");
        AppHost.tap(AppHost.view(a, "submit"));
        return a;
    }

    @Test
    public void registersAMerchantSignsItInAndOpensItsOwnWorkbench() throws Exception {
        ShopSettledInActivity a = register("13700000001");
        List<Intent> intents = Arrays.asList(AppHost.next(), AppHost.next());
        List<String> opened = Arrays.asList(intents.get(0).getDataString(), intents.get(1).getDataString());
        assertTrue(opened.toString(), opened.contains("dpwedmer://home"));
        List<JsonObject> merchants = host.server.state().where("accounts", "mobile", "13700000001");
        assertEquals(1, merchants.size());
        // the next step of settling in, the shop's details, opens over home
        assertTrue(opened.toString(), opened.contains("dpwedmer://web?url=" + Uri.encode("http://m.wedmer.example/shopsettle?shopaccountid="
                + merchants.get(0).get("shopAccountId").getAsString())));
        assertEquals(merchants.get(0).get("accessToken").getAsString(), a.accountService().edper());

        // No seeded shop: the workbench shows the settle-in's first stage.
        Activity home = AppHost.open(intents.get(opened.indexOf("dpwedmer://home")));
        for (int i = 0; i < 20 && !AppHost.texts(home).contains("提交入驻资料"); i++) {
            AppHost.settle();
        }
        List<String> texts = AppHost.texts(home);
        assertTrue(texts.toString(), texts.contains("提交入驻资料"));
        assertFalse(texts.contains("花嫁婚纱摄影"));
    }

    @Test
    public void refusesANumberThatAlreadyHasAMerchantAccount() throws Exception {
        ShopSettledInActivity a = register("13912345678");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(a.getResources().getIdentifier("alert_content", "id", a.getPackageName()));
        assertEquals("该手机号已注册，请勿重复使用", message.getText().toString());
        assertEquals(1, host.server.state().where("accounts", "mobile", "13912345678").size());
        assertFalse(a.isFinishing());
    }
}
