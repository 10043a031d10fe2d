/*
 * A Robolectric test of coupon lookup and refund. It goes from the coupon hub to the verification
 * records, then to the search screen. Serials are typed into that single screen one after another:
 * an unverified coupon, an unknown serial, and a verified one. The verified coupon is then
 * reversed, and the test checks both the server's stored status and the result of searching for it
 * again. Before the test, shop 1001 is made the current shop.
 */
package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class TicketQueryActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        // Shop 1001 is made current so that the verified coupon's shop name matches the one the
        // test expects.
        MerBaseApplication.instance().shopConfig().switchShop(new DPObject("MPShop").edit().putInt("ShopId", 1001)
                .putString("ShopName", "花嫁婚纱摄影").putString("BranchName", "人民广场店").generate(), false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The search reuses the same activity each time: it replaces the text in search_text, taps the
     * title button (found by its tag), and returns every text on the screen.
     */
    private static List<String> query(TicketQueryActivity activity, String serial) throws Exception {
        ((EditText) AppHost.view(activity, "search_text")).setText(serial);
        AppHost.tap(activity.getWindow().getDecorView().findViewWithTag("title_button"));
        return AppHost.texts(activity);
    }

    @Test
    public void aTicketIsLookedUpAndARecentVerificationRefunded() throws Exception {
        // The test keeps a reference to the server's own JsonObject for this coupon, so any later
        // change to its status can be read directly from it.
        JsonObject coupon = host.server.state().where("tuanCoupons", "serialNumber", "3234567890").get(0);
        // Moving the verification time to two minutes before now, at minute precision, makes this
        // a recent verification that the refund can act on.
        coupon.addProperty("verifiedTime", LocalDateTime.now().minusMinutes(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        TuanActivity hub = BillPath.tile("团购验券");
        AppHost.tap(AppHost.view(hub, "verifyrecord"));
        Activity records = AppHost.open(AppHost.next());
        AppHost.tap(records.getWindow().getDecorView().findViewWithTag("iv_search"));
        TicketQueryActivity activity = AppHost.open(AppHost.next());

        List<String> texts = query(activity, "1234567890");
        assertTrue(texts.contains("未验证"));
        assertTrue(texts.contains("花嫁婚纱摄影 单人写真套餐"));
        assertTrue(query(activity, "9999999999").contains("券号不存在"));

        texts = query(activity, "3234567890");
        assertTrue(texts.contains("已验证"));
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        AppHost.tap(AppHost.view(activity, "reverse_button"));
        // The refund waits for confirmation, so the test presses the positive button of the latest
        // dialog.
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The stored coupon has changed, not just the screen, so the refund did reach the server.
        assertEquals("refunded", coupon.get("status").getAsString());
        assertTrue(query(activity, "3234567890").contains("已退款"));
    }
}
