/*
 * Checks the booking detail screen opened from a row of the booking list. It must show the status,
 * the booking time and the history entries from the server. A dial tap made before the detail has
 * loaded must not close the screen, and a later tap must open the dial confirmation.
 */
package com.dianping.activity;

import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import localserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class OrderDetailActivityTest {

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
    public void detailShowsTheBookingAndItsHistory() throws Exception {
        AppHost.tap(OrderListActivityTest.fromHome("预约订单"), "张女士（13800000003）");
        OrderDetailActivity activity = AppHost.open(AppHost.next());

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("已处理"));
        assertTrue(texts.contains(State.dated("预约到店时间：2026-12-12 09:30")));
        assertTrue(texts.contains("已到店试纱"));
        assertTrue(texts.contains("已电话联系，约周六到店"));
    }

    @Test
    public void aDialTapBeforeTheDetailArrivesKeepsTheScreen() throws Exception {
        AppHost.tap(OrderListActivityTest.fromHome("预约订单"), "张女士（13800000003）");
        // The activity is built directly with Robolectric rather than through AppHost.open, so the
        // dial button can be clicked before the detail has arrived.
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, AppHost.next()).setup().get();
        AppHost.view(activity, "dial_btn").performClick();
        AppHost.settle();

        // After settling, the detail must have loaded into the same screen that took the early
        // click.
        assertTrue(AppHost.texts(activity).contains("已处理"));
        AppHost.tap(AppHost.view(activity, "dial_btn"));
        // Once loaded, the same button must start the dial confirmation screen.
        AppHost.next("DialConfirmActivity");
    }
}
