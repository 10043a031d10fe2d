/*
 * Drives the app under Robolectric against the host that setUp starts for each test. The splash
 * screen is run first, and the sign-in screen is opened from the intent it leads to. The test then
 * walks through the forgot dialog, the find-password screen's three commit steps and two sign-in
 * attempts. The host's server state supplies the sent code and is where the new password is
 * checked. The host must be started before the splash screen runs, and tearDown stops it after
 * each test.
 */
package com.meituan.epassport.modules.password.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A forgotten password, from the sign-in screen's forgot entry: the code sent to the account's
 * mobile allows a new password, which then signs in while the old one is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class FindPassWordActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so every test sees a fresh server state.
     */
    private AppHost host;
    private FragmentActivity login;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The sign-in screen is opened from the intent the splash screen started, not built
        // directly.
        login = AppHost.open(AppHost.next("LoginActivity"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Fills both fields on the sign-in screen and taps the account sign-in button, so it can be
     * called again with another password.
     */
    private void signIn(String password) throws Exception {
        ((TextView) AppHost.view(login, "biz_tv_username")).setText("wedshop");
        ((TextView) AppHost.view(login, "biz_tv_password")).setText(password);
        AppHost.tap(AppHost.view(login, "biz_login_btn_account"));
    }

    @Test
    public void verifiedCodeResetsThePassword() throws Exception {
        // Tapping the warning text opens the choice dialog, which is found by its tag in the next
        // line.
        AppHost.tap(AppHost.view(login, "biz_account_login_warning_tv"));
        DialogFragment choice = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        // The list lives in the dialog's own window, so its id is looked up by resource name and
        // searched there rather than through the activity.
        ListView choices = choice.getDialog().findViewById(login.getResources().getIdentifier("biz_find_account_listview", "id", login.getPackageName()));
        // The first row leads to the find-password screen opened in the next line.
        AppHost.tap(choices.getChildAt(0));
        Activity find = AppHost.open(AppHost.next("FindPassWordActivity"));

        ((TextView) AppHost.view(find, "account_edit")).setText("wedshop");
        // The first commit submits the account; the page then shows the account's mobile in masked
        // form.
        AppHost.tap(AppHost.view(find, "commit_btn"));
        // All page texts are used as the failure message, so a wrong page shows what it held.
        assertTrue(AppHost.texts(find).toString(), AppHost.texts(find).toString().contains("139****5678"));
        // The code is read from what the local server recorded for the mobile, not from the
        // screen.
        String code = host.server.state().where("signInSmsCodes", "mobile", "13912345678").get(0).get("code").getAsString();
        ((TextView) AppHost.view(find, "captcha_edit")).setText(code);
        // The second commit checks the code; the third commit, after the new password is entered,
        // stores it.
        AppHost.tap(AppHost.view(find, "commit_btn"));
        ((TextView) AppHost.view(find, "reset_password")).setText("wed654321");
        AppHost.tap(AppHost.view(find, "commit_btn"));
        assertEquals("wed654321", host.server.state().account().get("password").getAsString());

        // The old password must now be refused.
        signIn("wed123456");
        // Settling lets the sign-in reply arrive before the latest toast is read.
        AppHost.settle();
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        signIn("wed654321");
        // The result is unused, so this call stands as the check that the second sign-in started
        // the main screen.
        AppHost.next("MerchantMainActivity");
    }
}
