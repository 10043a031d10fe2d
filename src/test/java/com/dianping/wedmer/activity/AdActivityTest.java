package com.dianping.wedmer.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.service.PullImageTask;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/**
 * The start ad: the prefetch stores the ad the local server runs today and its picture; the ad
 * screen shows it and a tap opens the ad's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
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
    public void prefetchesTheAdAndOpensItsPage() throws Exception {
        // The first seeded ad runs today.
        JsonObject splash = host.server.state().list("splashScreens").get(0);
        splash.addProperty("from", LocalDate.now().toString());
        splash.addProperty("to", LocalDate.now().toString());
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE);
        // The picture is saved, and named in the preferences, once it has loaded. The app's own
        // prefetch at start has found the ad if it ran on the day the app started; else the
        // prefetch runs again now.
        for (int i = 0; i < 50 && !"1.png".equals(prefs.getString("WEDMERSTARTUP", "")); i++) {
            if (i == 10 && prefs.getString("WEDMERSTARTUP", "").isEmpty()) {
                new PullImageTask(app).execute();
            }
            AppHost.settle();
        }
        assertEquals("1.png", prefs.getString("WEDMERSTARTUP", ""));
        assertEquals("http://m.wedmer.example/activity/newyear", prefs.getString("WEDMERCLICKURL", ""));

        AdActivity ad = AppHost.open("dpwedmer://advertise");
        AppHost.view(ad, "dpwed_startup_imagebg").performClick();
        assertEquals("http://m.wedmer.example/activity/newyear", AppHost.next().getData().getQueryParameter("url"));
    }
}
