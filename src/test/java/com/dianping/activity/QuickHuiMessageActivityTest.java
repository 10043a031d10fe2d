/*
 * Opens the quick-pay notice list from its row on the message tab, against a local server with a
 * signed-in account. It checks that a shop's payment line appears and that the 888.00 payment is
 * listed above the 3680.00 one. Tapping a payment must open its server-served page, naming the
 * amount and the shop.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.MessageFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class QuickHuiMessageActivityTest {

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
    public void showsTheQuickPayPaymentsOfTheShops() throws Exception {
        Activity main = MessageFragmentTest.messages();
        AppHost.tap(MessageFragmentTest.row(main, "闪惠通知"));
        // next is given the class name, so the row tap must have started that activity.
        QuickHuiMessageActivity a = AppHost.open(AppHost.next("QuickHuiMessageActivity"));
        List<String> texts = AppHost.texts(a);
        assertTrue(texts.toString(), texts.contains("花嫁婚纱摄影(徐家汇店) 尾号0004的顾客已付款"));
        // indexOf compares the order in which texts were collected, so the smaller payment must be
        // shown above the larger one.
        assertTrue(texts.toString(), texts.indexOf("闪惠收款 ¥888.00") < texts.indexOf("闪惠收款 ¥3680.00"));

        // A payment opens its page.
        AppHost.tap(a, "闪惠收款 ¥888.00");
        // The page address comes from the url query parameter of the next intent and is fetched
        // from the local server.
        String page = AppHost.page(AppHost.next().getData().getQueryParameter("url"));
        assertTrue(page, page.contains("收款 ¥888.00") && page.contains("花嫁婚纱摄影(徐家汇店)"));
    }
}
