package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The mine tab: the account and its items from the local server; an item opens its url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class UserMainFragmentTest {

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
    public void showsTheItemsAndOpensOne() throws Exception {
        Activity main = AppHost.open("dpwedmer://mine");
        List<String> texts = AppHost.texts(main);

        assertTrue(texts.toString(), texts.toString().contains("花嫁婚纱摄影"));
        assertTrue(texts.contains("账号管理"));
        assertTrue(texts.contains("联系客服"));

        HomePageFragmentTest.withText(main.getWindow().getDecorView(), "账号管理").performClick();
        assertEquals("dpmer://myaccount", AppHost.next().getDataString());
    }
}
