/*
 * Covers the paid-order list of one shop, reached from the workbench's paid-orders entry through
 * the web shop picker. The consume helper enters a coupon code in the verification dialog and
 * returns the title of the result dialog. consumed reads the coupon's flag from the server state
 * as text. Tests check the listing, and that a valid coupon is consumed and its server-served
 * order page shows the result. They also check that a used coupon, or another shop's, is refused,
 * with the flag checked for the other shop's.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class PayOrderListActivityTest {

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

    /** Types a coupon code into the verification dialog and returns the title of the answer's tips. */
    private String consume(PayOrderListActivity activity, String code) throws Exception {
        // The input and result dialogs are both taken as the latest dialog shown, so the confirm
        // tap must have shown the tips dialog before its title is read.
        AppHost.tap(AppHost.view(activity, "wedmer_paybottombar_input_vertification"));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(activity.getResources().getIdentifier("edit", "id", activity.getPackageName()))).setText(code);
        AppHost.tap(input.findViewById(activity.getResources().getIdentifier("confirm_vertification", "id", activity.getPackageName())));
        Dialog tips = ShadowDialog.getLatestDialog();
        return ((TextView) tips.findViewById(activity.getResources().getIdentifier("payorder_tips_title", "id", activity.getPackageName())))
                .getText().toString();
    }

    private String consumed(String coupon) {
        // The flag is returned as a string, so callers compare it to the text true or false.
        return host.server.state().where("payOrders", "coupon", coupon).get(0).get("consumed").getAsString();
    }

    /** The paid orders of the shop picked in the web page that the list from the workbench's 支付订单 opens. */
    public static PayOrderListActivity open(String shopId) throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "支付订单");
        // The shop button of the first list opens the web picker; following its payorderlist link
        // with the shopid opens the list for that shop.
        AppHost.tap(AppHost.view(AppHost.open(AppHost.next()), "down_showshops"));
        return AppHost.open(AppHost.link(AppHost.open(AppHost.next()), "dpwedmer://payorderlist?shopid=" + shopId));
    }

    @Test
    public void paidOrdersAreListedAndACouponIsConsumed() throws Exception {
        PayOrderListActivity activity = open("1001");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("婚纱照秒杀套餐"));
        assertTrue(texts.contains("旅拍定金"));

        // Both the result title and the server's flag are checked, so a success dialog without a
        // server change would fail.
        assertEquals("核销成功", consume(activity, "880011223344"));
        assertEquals("true", consumed("880011223344"));

        // An order's page, which the server serves.
        AppHost.tap(AppHost.view(activity, "payorder_view"));
        // The next intent carries the page address in its url query parameter; the page is fetched
        // and its text searched.
        String page = AppHost.page(AppHost.next().getData().getQueryParameter("url"));
        assertTrue(page, page.contains("陈女士") && page.contains("已核销"));
    }

    @Test
    public void aUsedOrUnknownCouponIsRefused() throws Exception {
        PayOrderListActivity activity = open("1001");

        assertEquals("核销失败", consume(activity, "880055667788"));
        // Another shop's code is unknown in this shop.
        assertEquals("核销失败", consume(activity, "880099001122"));
        // The other shop's coupon must stay unconsumed on the server, not only be refused in the
        // dialog.
        assertEquals("false", consumed("880099001122"));
    }
}
