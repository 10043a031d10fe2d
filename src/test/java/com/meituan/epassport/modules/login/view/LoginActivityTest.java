/*
 * setUp starts the host with its local server and launches the splash. It takes the sign-in intent
 * the splash starts, points the SDK at the local server and opens the screen. signIn types the
 * seeded username with a given password and taps the account button. The captcha test reads the
 * real code from the server's stored captchas, enters a different one first, and then waits
 * through picture for a newer dialog before entering the right one. The last two tests build the
 * sign-in screen and the embedded fragment directly, outside the server flow.
 */
package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in from the launcher: the splash opens the sign-in screen, which signs the seeded account in
 * at the local server and opens the home screen; a wrong password is refused, and after three in a
 * row the sign-in asks for the captcha of a picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class LoginActivityTest {

    private AppHost host;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent intent = AppHost.next("LoginActivity");
        // Set after the splash has run and before the screen opens, so the sign-in requests reach
        // the local server.
        EPassportSDK.getInstance().setHost(host.server.url());
        login = AppHost.open(intent);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void signIn(String password) throws Exception {
        ((TextView) AppHost.view(login, "biz_tv_username")).setText("wedshop");
        ((TextView) AppHost.view(login, "biz_tv_password")).setText(password);
        AppHost.tap(AppHost.view(login, "biz_login_btn_account"));
    }

    @Test
    public void seededAccountSignsInAndOpensHome() throws Exception {
        signIn("wed123456");
        assertEquals("dpwedmer://home", AppHost.next("MerchantMainActivity").getData().toString().replaceAll("/?\\?.*", ""));
        assertEquals(host.server.state().account().get("accessToken").getAsString(),
                BizPersistUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signIn("wrong");
        // Lets the refused request finish before the started activities are checked.
        AppHost.settle();
        Intent next;
        // Drains every started intent. Only the advertise link may appear, so a refused sign-in
        // must never start home.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals("dpwedmer://advertise", next.getDataString());
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** The captcha picture of a dialog shown after the previous one. */
    private ImageView picture(AlertDialog previous) throws Exception {
        // Up to 20 settle rounds waiting for a dialog newer than previous whose captcha_image has
        // a drawable. If none appears, it fails with an AssertionError.
        for (int i = 0; i < 20; i++) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // A missing dialog, or the same dialog as previous, counts as not yet shown. This lets
            // the caller wait for the dialog that follows a wrong captcha.
            ImageView picture = dialog == null || dialog == previous ? null
                    : dialog.findViewById(login.getResources().getIdentifier("captcha_image", "id", login.getPackageName()));
            if (picture != null && picture.getDrawable() != null) {
                return picture;
            }
            AppHost.settle();
        }
        throw new AssertionError("no captcha picture");
    }

    /** The captcha dialog's picture shows a code, and the typed captcha is confirmed. */
    private AlertDialog enter(AlertDialog previous, String captcha) throws Exception {
        assertNotNull(((BitmapDrawable) picture(previous).getDrawable()).getBitmap());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(login.getResources().getIdentifier("captcha", "id", login.getPackageName()))).setText(captcha);
        // The returned dialog lets the next wait tell a new dialog from this one.
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return dialog;
    }

    @Test
    public void afterThreeWrongPasswordsTheSignInAsksForTheCaptchaOfAPicture() throws Exception {
        // Three refused sign-ins in a row, so the fourth, correct sign-in must first pass a
        // captcha.
        for (int i = 0; i < 3; i++) {
            signIn("wrong");
            AppHost.settle();
        }
        signIn("wed123456");
        picture(null);
        // Picks a code sure to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        AlertDialog wrong = enter(null, "0000".equals(captcha()) ? "1111" : "0000");
        // The wrong captcha must bring up a newer dialog with its own picture.
        picture(wrong);
        enter(wrong, captcha());
        assertEquals("dpwedmer://home", AppHost.next("MerchantMainActivity").getData().toString().replaceAll("/?\\?.*", ""));
    }

    @Test
    public void theLoginScreenStartedWithoutExtrasShowsItsPages() throws Exception {
        // Started without intent extras; the pager must still get an adapter.
        Activity bare = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(((ViewPager) AppHost.view(bare, "biz_login_viewpager")).getAdapter());
    }

    @Test
    public void theEmbeddedLoginWithoutAButtonTextGivesItsPagesTheBehavior() throws Exception {
        FragmentActivity embedding = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, before the settle step.
        embedding.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BizLoginFragment.newInstance(null, 1)).commitNow();
        AppHost.settle();
        // Returns on the first account page found; the test fails if the fragment manager holds
        // none.
        for (Fragment page : embedding.getSupportFragmentManager().getFragments()) {
            if (page instanceof AccountLoginFragment) {
                assertEquals(1, ((AccountLoginFragment) page).getBehaviorMark());
                return;
            }
        }
        throw new AssertionError("no account page");
    }

    private String captcha() {
        // The code of the first captcha the server stored.
        return host.server.state().list("captchas").get(0).get("code").getAsString();
    }
}
