/*
 * A Robolectric test that opens the first customer's group-buy revenue screen, taps its bank row,
 * and checks the bank card screen's URI and the account holder, bank and masked card number it
 * shows.
 */
package com.dianping.merchant.t.bill.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class BankCardInfoActivityTest {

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
    public void theAccountsBankCardIsShown() throws Exception {
        RevenueActivity revenue = BillPath.revenue(0, "团购");
        // The bank row is one of the revenue screen's header views, and it starts the bank card
        // screen.
        AppHost.tap(AppHost.view(revenue, "header_rl_bank"));
        Intent next = AppHost.next();
        assertEquals("dpmer://billbankcardinfo", next.getDataString());

        BankCardInfoActivity activity = AppHost.open(next);
        // The card number is checked in its masked, grouped form.
        assertTrue(AppHost.texts(activity).containsAll(Arrays.asList("上海花嫁婚纱摄影有限公司", "招商银行", "6225 **** **** 1234")));
    }
}
