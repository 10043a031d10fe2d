/*
 * Robolectric tests of the coupon hub's verification tab and statistics tab. The first test types
 * a serial on the hub's keypad, one key at a time, and checks the intent that the verify button
 * starts: its URI, the serial, and the deal named in the receipt it carries. The second test
 * reaches the hub from the home screen and checks the statistics tab's headers and deal rows.
 * Before each test, shop 1001 is made the current shop.
 */
package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class TuanActivityTest {

    /**
     * Each keypad key's view name, indexed by its digit. For example, '7' - '0' is 7, which gives
     * "seven".
     */
    private static final String[] KEYS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        MerBaseApplication.instance().shopConfig().switchShop(new DPObject("MPShop").edit().putInt("ShopId", 1001)
                .putString("ShopName", "花嫁婚纱摄影").putString("BranchName", "人民广场店").generate(), false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aTypedCouponCodeOpensItsDealToVerify() throws Exception {
        TuanActivity activity = BillPath.tile("团购验券");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("验"));
        assertTrue(texts.contains("消费统计"));
        assertTrue(texts.contains("团单管理"));
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));

        // Each character of the serial picks its key through KEYS, so the serial must contain only
        // digits 0 to 9.
        for (char digit : "2234567890".toCharArray()) {
            AppHost.tap(AppHost.view(activity, KEYS[digit - '0']));
        }
        AppHost.tap(AppHost.view(activity, "verifybutton"));
        Intent next = AppHost.next();
        assertEquals("dpmer://quickverifyreceipt", next.getDataString());
        assertEquals("2234567890", next.getStringExtra("serialno"));
        assertEquals("花嫁婚纱摄影 100元代金券",
                ((DPObject) next.getParcelableExtra("dealreceiptinfo")).getObject("SimpleDealInfo").getString("DealName"));
    }

    @Test
    public void theStatisticsTabListsTheDealsSoldAndVerified() throws Exception {
        // Home stores HasHui, so the hub has the 闪惠收银 tab and a two-segment title on 消费统计.
        Activity main = AppHost.open("dpwedmer://home");
        // The hub is opened from the home screen by hand, not through BillPath.tile, so that the
        // home screen also stays open in this test.
        AppHost.tap(main, "团购验券");
        TuanActivity activity = AppHost.open(AppHost.next());
        AppHost.tap(activity, "消费统计");
        List<String> texts = AppHost.texts(activity);
        // When this fails, the message lists every text on the screen.
        assertTrue(texts.toString(), texts.contains("团购"));
        assertTrue(texts.contains("闪惠"));
        assertTrue(texts.contains("花嫁婚纱摄影"));
        assertTrue(texts.contains("花嫁婚纱摄影 单人写真套餐"));
        assertTrue(texts.contains("￥399"));
        assertTrue(texts.contains("花嫁婚纱摄影 100元代金券"));
    }
}
