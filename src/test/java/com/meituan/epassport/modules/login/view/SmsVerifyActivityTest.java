/*
 * setUp marks the seeded account for SMS confirmation on the local server. It then signs in with
 * the right password on the splash's sign-in screen, which starts the SMS screen. One test opens
 * that screen, checks that the masked mobile is shown, types the code the server sent and commits.
 * The other builds the screen through a controller, pauses it right after the commit, and still
 * expects home and the stored token.
 */
package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.wedmer.activity.SplashScreenActivity;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.utils.BizPersistUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * An account that the local server asks to confirm by SMS (error 2002): the password opens the SMS
 * screen, and the code sent to the account's mobile completes the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class SmsVerifyActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // Set before any sign-in, so the first password answer already asks for SMS confirmation.
        host.server.state().account().addProperty("smsVerify", true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity login = AppHost.open(AppHost.next("LoginActivity"));
        ((TextView) AppHost.view(login, "biz_tv_username")).setText("wedshop");
        ((TextView) AppHost.view(login, "biz_tv_password")).setText("wed123456");
        AppHost.tap(AppHost.view(login, "biz_login_btn_account"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void smsCodeCompletesTheLogin() throws Exception {
        Activity verify = AppHost.open(AppHost.next("SmsVerifyActivity"));
        // The seeded mobile 13912345678 must appear masked as 139****5678.
        assertTrue(AppHost.texts(verify).toString(), AppHost.texts(verify).toString().contains("139****5678"));
        // The screen sends the code as it opens.
        String code = host.server.state().where("signInSmsCodes", "mobile", "13912345678").get(0).get("code").getAsString();
        ((TextView) AppHost.view(verify, "captcha_edit")).setText(code);
        AppHost.tap(AppHost.view(verify, "commit_btn"));
        // The activity started after the commit must be home.
        AppHost.next("MerchantMainActivity");
        assertEquals(host.server.state().account().get("accessToken").getAsString(),
                BizPersistUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    /** The user leaves the screen while the code is being checked: the sign-in still completes. */
    @Test
    public void leavingWhileTheCodeIsCheckedStillCompletesTheLogin() throws Exception {
        // Built through a controller so the screen can be paused by hand.
        ActivityController<SmsVerifyActivity> verify = Robolectric.buildActivity(SmsVerifyActivity.class,
                AppHost.next("SmsVerifyActivity")).setup();
        // Points the SDK at the local server before settling, so the screen's requests from here
        // on go there.
        EPassportSDK.getInstance().setHost(host.server.url());
        AppHost.settle();
        String code = host.server.state().where("signInSmsCodes", "mobile", "13912345678").get(0).get("code").getAsString();
        ((TextView) AppHost.view(verify.get(), "captcha_edit")).setText(code);
        // Clicked directly and paused at once, so the code is still being checked when the screen
        // leaves the foreground.
        AppHost.view(verify.get(), "commit_btn").performClick();
        verify.pause();
        AppHost.next("MerchantMainActivity");
        assertEquals(host.server.state().account().get("accessToken").getAsString(),
                BizPersistUtil.getToken(RuntimeEnvironment.getApplication()));
    }
}
