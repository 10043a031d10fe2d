package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The message centre tab: one row a message kind with its newest message from the local server; a
 * row opens the page its server url names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class MessageFragmentTest {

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
    public void showsTheMessageKindsAndOpensOne() throws Exception {
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "元旦放假通知");
        notice.addProperty("time", "2026-12-31 10:00:00");
        host.server.state().add("systemNotices", notice);

        Activity main = AppHost.open("dpwedmer://messagelist");
        List<String> texts = AppHost.texts(main);

        assertTrue(texts.toString(), texts.contains("系统公告"));
        assertTrue(texts.contains("元旦放假通知"));
        assertTrue(texts.contains("数据日报"));

        HomePageFragmentTest.withText(main.getWindow().getDecorView(), "元旦放假通知").performClick();
        assertEquals("dpwedmer://systemannounce", AppHost.next().getDataString());
    }
}
