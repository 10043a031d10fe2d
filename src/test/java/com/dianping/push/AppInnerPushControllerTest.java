package com.dianping.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An in-app push reaching the main screen shows a banner with its title and content; a tap opens
 * its url and closes the banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class AppInnerPushControllerTest {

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
    public void theBannerShowsThePushAndATapOpensItsUrl() throws Exception {
        Activity main = AppHost.open("dpwedmer://workbench");
        Intent push = new Intent(AppInnerPushStaticVar.APP_INNER_PUSH_ACTION);
        push.putExtra(AppInnerPushReceiver.EXTRA_PUSH_MSG, "{\"pushmsgid\":\"m1002\",\"title\":\"新预约\","
                + "\"content\":\"王女士预约了12月20日 10:00到店\",\"url\":\"dpwedmer://orderdetail?orderid=5001\",\"sound\":3}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppHost.settle();

        View banner = main.getWindow().getDecorView().findViewWithTag(AppInnerPushStaticVar.APP_INNER_PUSH_VIEW_TAG);
        assertNotNull(banner);
        assertTrue(AppHost.texts(main).contains("王女士预约了12月20日 10:00到店"));

        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("dpwedmer://orderdetail?orderid=5001", AppHost.next().getDataString());
        assertNull(main.getWindow().getDecorView().findViewWithTag(AppInnerPushStaticVar.APP_INNER_PUSH_VIEW_TAG));
    }
}
