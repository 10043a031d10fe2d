package com.dianping.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class OrderListActivityTest {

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
    public void newBookingsOfTheShopAreListed() throws Exception {
        OrderListActivity activity = AppHost.open("dpwedmer://orderlist?shopid=1001&frommodule=1");

        List<String> texts = AppHost.texts(activity);
        System.out.println(texts);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("王女士（13800000001）"));
        assertTrue(texts.contains("李先生（13800000002）"));
        assertFalse(texts.contains("张女士（13800000003）"));
    }
}
