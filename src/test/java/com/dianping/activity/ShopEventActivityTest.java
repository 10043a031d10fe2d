/*
 * Checks that the shop events screen, opened from the message centre's 门店活动 row, lists the events
 * the local server holds. Each test starts a host and signs in before it, and stops the host after
 * it, so no state carries from one test to the next.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.MessageFragmentTest;

import localserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


/**
 * The h1600dp qualifier gives a tall screen, so every row of the event list is laid out and can be
 * read by texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class ShopEventActivityTest {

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
    public void showsTheEventsOfTheShops() throws Exception {
        ShopEventActivity a = MessageFragmentTest.open("门店活动", "ShopEventActivity");
        List<String> texts = AppHost.texts(a);
        // The expected deadline line goes through State.dated rather than being written out as a
        // fixed string.
        assertTrue(texts.toString(), texts.contains(State.dated("报名截止时间：2026-12-20")));
        // This depends on texts listing views in layout order, so a smaller index means the title
        // is shown higher up.
        assertTrue(texts.toString(), texts.indexOf("双旦婚纱照特惠节") < texts.indexOf("年终婚博会线上专场"));
        assertTrue(texts.toString(), texts.contains("徐家汇店开业礼"));
    }
}
