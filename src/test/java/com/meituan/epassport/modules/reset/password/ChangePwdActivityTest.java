package com.meituan.epassport.modules.reset.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.wedmer.activity.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A weak password: signing in with it opens the password change, which sets the new password at
 * the local server with the old one and the signed-in token; the sign-in then goes on to home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ChangePwdActivityTest {

    private AppHost host;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.server.state().account().addProperty("weakPassword", true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        login = AppHost.open(AppHost.next("LoginActivity"));
        ((TextView) AppHost.view(login, "biz_tv_username")).setText("wedshop");
        ((TextView) AppHost.view(login, "biz_tv_password")).setText("wed123456");
        AppHost.tap(AppHost.view(login, "biz_login_btn_account"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void weakPasswordIsChangedAndTheSignInGoesOnHome() throws Exception {
        Intent intent = AppHost.next("ChangePwdActivity");
        Activity change = AppHost.open(intent);
        ((TextView) AppHost.view(change, "origin_pwd")).setText("wed123456");
        ((TextView) AppHost.view(change, "new_pwd")).setText("Wed#2026abc");
        AppHost.tap(AppHost.view(change, "complete_button"));
        assertEquals("Wed#2026abc", host.server.state().account().get("password").getAsString());
        assertFalse(host.server.state().account().has("weakPassword"));

        // The finished change hands its result back to the sign-in, which goes on to home.
        assertTrue(change.isFinishing());
        shadowOf(login).receiveResult(intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("dpwedmer://home", AppHost.next("MerchantMainActivity").getData().toString().replaceAll("/?\\?.*", ""));
    }
}
