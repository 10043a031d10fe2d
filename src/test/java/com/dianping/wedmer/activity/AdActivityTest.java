/*
 * Each test starts the app host with its local server and signs in, then relies on the start
 * prefetch having written the ad into the "wedstartuppage" preferences. storedAd waits for that
 * write. startAgain relaunches the splash and checks that it starts only the advertise link. The
 * tests compare the ad's timing and tap target with the server's first splash entry, check that
 * leaving early starts nothing later, and check that a forced refetch keeps the stored picture
 * name.
 */
package com.dianping.wedmer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.service.PullImageService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start ad: the app's prefetch at start stores the ad that the local server runs today with
 * its picture; at the next start the splash opens the ad alone, which shows the picture for the
 * ad's time and then opens home, and a tap on it opens the ad's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdActivityTest {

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
    public void showsTheStartAdForItsTimeThenHomeAndATapOpensItsPage() throws Exception {
        // The seeded entry whose showSeconds and clickUrl are compared below.
        JsonObject splash = host.server.state().list("splashScreens").get(0);
        SharedPreferences prefs = storedAd();
        assertEquals("1.png", prefs.getString("WEDMERSTARTUP", ""));

        Intent intent = startAgain();
        // Taken just before the ad opens, so the measured time covers the whole display.
        long shown = SystemClock.uptimeMillis();
        AdActivity ad = AppHost.open(intent);
        AppHost.screenshot(ad, "ad");
        // The shown image must be the stored picture as decoded, 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) ((ImageView) AppHost.view(ad, "dpwed_startup_imagebg")).getDrawable()).getBitmap().getWidth());
        // The activity started after the ad must be home.
        assertEquals("dpwedmer://home", AppHost.next().getDataString());
        long time = SystemClock.uptimeMillis() - shown;
        // The elapsed uptime in milliseconds is compared directly with showSeconds and must fall
        // in [showSeconds, showSeconds + 100). For a value of 2000, any time from 2000 to 2099
        // passes.
        assertTrue(String.valueOf(time), time >= splash.get("showSeconds").getAsInt() && time < splash.get("showSeconds").getAsInt() + 100);

        // A second launch gives a fresh ad for the tap path.
        ad = AppHost.open(startAgain());
        AppHost.tap(AppHost.view(ad, "dpwed_startup_imagebg"));
        // The page opened by the tap carries clickUrl in its url query parameter.
        assertEquals(splash.get("clickUrl").getAsString(), AppHost.next().getData().getQueryParameter("url"));
    }

    @Test
    public void leavingTheStartAdBeforeItsTimeOpensNoHomeLater() throws Exception {
        SharedPreferences prefs = storedAd();
        // Built through a controller so the lifecycle can be driven by hand after back is pressed.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, startAgain()).setup();
        ad.get().onBackPressed();
        ad.pause().stop().destroy();
        // Idles the main looper for the stored show time plus one second, which is 3000 ms with
        // the 2000 default. Any delayed start left by the ad would have run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(prefs.getInt("WEDMERSHOWSENCOND", 2000) + 1000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fetchingTheStartAdAgainKeepsItsPictureFileName() throws Exception {
        SharedPreferences prefs = storedAd();
        // Removing this key lets its reappearance mark the end of the refetch.
        prefs.edit().remove("WEDMERTIMESTOSHOW").commit();
        // Runs the fetch service's start command directly, with flags 0 and start id 1.
        Robolectric.buildService(PullImageService.class).create().startCommand(0, 1);
        AppHost.waitFor(() -> prefs.contains("WEDMERTIMESTOSHOW"));
        assertEquals("1.png", prefs.getString("WEDMERSTARTUP", ""));
    }

    /** Waits for the prefetch at start to store the ad, and returns the preferences it is in. */
    private static SharedPreferences storedAd() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE);
        // Up to 50 settle rounds, stopping early once the picture name is non-empty. The
        // preferences are returned either way, so a missing ad fails in the caller's assertions.
        for (int i = 0; i < 50 && prefs.getString("WEDMERSTARTUP", "").isEmpty(); i++) {
            AppHost.settle();
        }
        return prefs;
    }

    /** Starts the app's launcher again; it opens the stored ad and nothing else. */
    private static Intent startAgain() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The next started activity must be the advertise link, and no second activity may follow
        // it.
        Intent intent = AppHost.next();
        assertEquals("dpwedmer://advertise", intent.getDataString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return intent;
    }
}
