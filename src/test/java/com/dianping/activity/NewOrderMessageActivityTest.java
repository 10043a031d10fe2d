/*
 * Covers the new-order message list, opened through the message tab's helper by its row title,
 * against a local server with a signed-in account. One test checks that a new order's row shows
 * its client line and price, and that tapping the row opens the order-detail link for order 5001.
 * The other checks that the order type and the pay type land in separate views of the same row.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class NewOrderMessageActivityTest {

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
    public void showsTheNewOrdersAndOpensOne() throws Exception {
        NewOrderMessageActivity a = MessageFragmentTest.open("新订单", "NewOrderMessageActivity");
        List<String> texts = AppHost.texts(a);
        assertTrue(texts.toString(), texts.contains(State.dated("李先生 到店时间：2026-12-21 14:00")));
        assertTrue(texts.toString(), texts.contains("¥1000"));
        // The client info view's parent is tapped so the click reaches the row rather than the
        // inner text.
        AppHost.tap(((android.view.View) AppHost.view(a, "client_info").getParent()));
        assertEquals("dpwedmer://orderdetail?orderid=5001", AppHost.next().getDataString());
    }

    @Test
    public void showsAnOrdersTypeAndPayTypeEachInItsOwnView() throws Exception {
        NewOrderMessageActivity a = MessageFragmentTest.open("新订单", "NewOrderMessageActivity");
        // Two levels up from the price text is the row, so the type views are looked up inside
        // that row and not in another order's.
        View row = (View) AppHost.shown(a.getWindow().getDecorView(), "¥1000").getParent().getParent();
        assertEquals("已预付", ((TextView) row.findViewById(R.id.order_type)).getText().toString());
        assertEquals("支付宝", ((TextView) row.findViewById(R.id.pay_type)).getText().toString());
    }
}
