package com.meituan.epassport.modules.reset.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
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
 * the local server with the old one and the signed-in token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ChangePwdActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.server.state().account().addProperty("weakPassword", true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity login = AppHost.open(AppHost.next("LoginActivity"));
        ((TextView) AppHost.view(login, "biz_tv_username")).setText("wedshop");
        ((TextView) AppHost.view(login, "biz_tv_password")).setText("wed123456");
        AppHost.view(login, "biz_login_btn_account").performClick();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void weakPasswordIsChanged() throws Exception {
        Activity change = AppHost.open(AppHost.next("ChangePwdActivity"));
        ((TextView) AppHost.view(change, "origin_pwd")).setText("wed123456");
        ((TextView) AppHost.view(change, "new_pwd")).setText("Wed#2026abc");
        AppHost.view(change, "complete_button").performClick();
        AppHost.settle();
        assertEquals("Wed#2026abc", host.server.state().account().get("password").getAsString());
        assertFalse(host.server.state().account().has("weakPassword"));
    }
}
