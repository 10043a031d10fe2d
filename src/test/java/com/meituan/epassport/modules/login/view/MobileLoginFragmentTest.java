/*
 * setUp opens the sign-in screen from the splash's intent. sendCode switches to the mobile tab and
 * checks that the code button rejects a short number. It then requests a code for the seeded
 * mobile and reads the code back from the server's sent codes, and signIn submits a code. One test
 * signs in with the real code and checks home and the stored token. The other submits a code sure
 * to differ and checks that only the advertise link started, that the refusal toast showed, and
 * that the account got no token.
 */
package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.wedmer.activity.SplashScreenActivity;
import com.meituan.epassport.utils.BizPersistUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in by SMS on the sign-in screen's mobile tab: the code the local server sends to the
 * account's mobile signs the account in and opens the home screen; another code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileLoginFragmentTest {

    private AppHost host;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        login = AppHost.open(AppHost.next("LoginActivity"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Asks for a code for the account's mobile on the mobile tab, and returns the one the server
     * sent; the button takes a mobile number only.
     */
    private String sendCode() throws Exception {
        AppHost.tap(login, "手机验证登录");
        TextView phone = (TextView) AppHost.view(login, "biz_tv_phone");
        View getCode = AppHost.view(login, "biz_btn_getCode");
        // Seven digits is too short, so the code button must stay disabled.
        phone.setText("1391234");
        assertFalse(getCode.isEnabled());
        // A full eleven-digit number, matching the seeded account's mobile.
        phone.setText("13912345678");
        // Taken with the number filled in, before the code is requested.
        AppHost.screenshot(login, "login-mobile");
        AppHost.tap(getCode);
        // The first code the server recorded for this mobile.
        return host.server.state().where("signInSmsCodes", "mobile", "13912345678").get(0).get("code").getAsString();
    }

    private void signIn(String code) throws Exception {
        ((TextView) AppHost.view(login, "biz_tv_msgcode")).setText(code);
        AppHost.tap(AppHost.view(login, "biz_login_btn_mobile"));
    }

    @Test
    public void smsCodeSignsInTheAccountOfTheMobile() throws Exception {
        signIn(sendCode());
        Intent home = AppHost.next("MerchantMainActivity");
        // Strips a query and any slash before it before comparing.
        assertEquals("dpwedmer://home", home.getDataString().replaceAll("/?\\?.*", ""));
        assertEquals(host.server.state().account().get("accessToken").getAsString(),
                BizPersistUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        // Sends 111111 only when the real code is 000000, so the submitted code always differs
        // from the real one.
        signIn("000000".equals(sendCode()) ? "111111" : "000000");
        AppHost.settle();
        Intent next;
        // Drains every started intent; only the advertise link may appear, never home.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals("dpwedmer://advertise", next.getDataString());
        }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The account holding no accessToken shows that the server issued none.
        assertFalse(host.server.state().account().has("accessToken"));
    }
}
