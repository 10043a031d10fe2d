/*
 * Drives the main tabbed screen through its deep-link routes against a local server, signing in
 * before each test and stopping the host after. The host of the opened route picks the tab: home
 * maps to the workbench tab, and so does a workbench link with an empty shopid. A tab tapped after
 * a link must survive a stop and restart of the activity. The signed-in profile and config must
 * reach the account service and the update helper. Removing the account's access token on the
 * server must end in the sign-in screen, with a toast and an emptied credential.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.utils.UpdateHelper;
import com.dianping.wedmer.activity.SplashScreenActivity;
import com.meituan.epassport.modules.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The main tabs: the home screen takes the account's profile and the app config from the local
 * server and shows the tab that the route's host names; a sign-in that the server refuses leads
 * back to the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class MerchantMainActivityTest {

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
    public void opensTheTappedTabWithTheProfileAndConfig() throws Exception {
        // The home route selects the workbench tab, so the current host reads workbench rather
        // than home.
        MerchantMainActivity main = AppHost.open("dpwedmer://home");
        assertEquals("workbench", main.getCurrentHost());
        AppHost.tap(main, "我的");

        assertEquals("mine", main.getCurrentHost());
        assertEquals(80001, DPApplication.instance().accountService().shopAccountId());
        assertEquals("wedshop", DPApplication.instance().accountService().accountName());
        assertEquals("5.18.0", UpdateHelper.instance(main.wedConfigService).versionName());
        assertFalse(UpdateHelper.instance(main.wedConfigService).isNeedUpdate());
    }

    @Test
    public void aWorkbenchLinkWithAnEmptyShopOpensTheWorkbench() throws Exception {
        MerchantMainActivity main = AppHost.open("dpwedmer://workbench?shopid=");
        assertEquals("workbench", main.getCurrentHost());
    }

    @Test
    public void theTabChosenAfterALinkStaysWhenTheScreenComesBack() throws Exception {
        // The activity is built through a controller instead of AppHost.open so the test can drive
        // its lifecycle itself; settle then lets pending work run before the tab is read.
        ActivityController<MerchantMainActivity> controller = Robolectric.buildActivity(MerchantMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://messagelist"))).setup();
        AppHost.settle();
        MerchantMainActivity main = controller.get();
        assertEquals("messagelist", main.getCurrentHost());
        AppHost.tap(main, "我的");

        // This is a full pause-to-resume cycle. The tab must stay on mine rather than fall back to
        // the one named by the launch intent's messagelist link.
        controller.pause().stop().restart().start().resume();
        AppHost.settle();
        assertEquals("mine", main.getCurrentHost());
    }

    @Test
    public void aSignInThatTheServerRevokedLeadsBackToTheSignIn() throws Exception {
        // With the token gone from the server's account record, the main screen that the splash
        // hands over to must route back to sign-in.
        host.server.state().account().remove("accessToken");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.open(AppHost.next("MerchantMainActivity"));

        assertEquals(LoginActivity.class.getName(), AppHost.next("LoginActivity").getComponent().getClassName());
        assertEquals("您的账户登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The stored credential must be emptied as well, not only the screen changed.
        assertTrue(DPApplication.instance().accountService().edper().isEmpty());
    }
}
