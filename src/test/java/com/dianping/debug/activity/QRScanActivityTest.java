/*
 * Tests scanning and verifying group-buy coupons against the local server. scan() hands decoded
 * text straight to QRScanActivity, which opens a deal list for a customer's QR code, a receipt
 * screen for a coupon serial, or an alert for a code it refuses. The tests then check both the
 * server's tuanCoupons statuses and the texts of the screens that follow. setUp signs in and makes
 * shop 1001 current, so the scanner's header and the deals it lists belong to that shop.
 */
package com.dianping.debug.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.activity.QRDealListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ResultParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The qualifier gives a 1600dp-tall screen, leaving room for more list rows to be laid out with a
 * size, which AppHost.tap needs before it will tap a view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class QRScanActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        // The shop's name and branch are what the scanner shows as "花嫁婚纱摄影(人民广场店)".
        MerBaseApplication.instance().shopConfig().switchShop(new DPObject("MPShop").edit().putInt("ShopId", 1001)
                .putString("ShopName", "花嫁婚纱摄影").putString("BranchName", "人民广场店").generate(), false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Hands a decoded code to the scanner, as the camera stand-in would. */
    private static void scan(QRScanActivity scanner, String code) throws Exception {
        // The result carries only the text and QR_CODE format; raw bytes and result points are
        // null.
        Result result = new Result(code, null, null, BarcodeFormat.QR_CODE);
        scanner.handleDecodeResult(result, new ResultHandler(scanner, ResultParser.parseResult(result)));
        // Settling lets the scanner's lookup request come back before the test reads the next
        // screen or alert.
        AppHost.settle();
    }

    private static String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's title view is looked up by resource name in the dialog's own package, and
        // its text is returned.
        return ((TextView) alert.getWindow().findViewById(alert.getContext().getResources()
                .getIdentifier("title_text_view", "id", alert.getContext().getPackageName()))).getText().toString();
    }

    private String status(String serial) {
        // Only the first coupon with the serial is read; a serial the server lacks makes get(0)
        // throw.
        return host.server.state().where("tuanCoupons", "serialNumber", serial).get(0).get("status").getAsString();
    }

    @Test
    public void aCustomerQrCodeListsDealsAndTheChosenCouponsAreVerified() throws Exception {
        QRScanActivity scanner = AppHost.open("dpmer://qrscan");
        assertTrue(AppHost.texts(scanner).contains("花嫁婚纱摄影(人民广场店)"));
        scan(scanner, "66001@qr.example");

        QRDealListActivity deals = AppHost.open(AppHost.next());
        List<String> texts = AppHost.texts(deals);
        assertTrue(texts.contains("￥399 花嫁婚纱摄影 单人写真套餐"));
        assertTrue(texts.contains("2张"));
        ListView list = (ListView) deals.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Rows that are not DPObjects are passed over; only the deal with DealId 3001 is
            // tapped.
            if (row instanceof DPObject && ((DPObject) row).getObject("SimpleDealInfo").getInt("DealId") == 3001) {
                // getChildAt counts only laid-out rows, so the adapter position is shifted by the
                // first visible position, e.g. position 3 with first visible 1 is child 2.
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
            }
        }
        AppHost.settle();

        Activity receipt = AppHost.open(AppHost.next());
        assertTrue(AppHost.texts(receipt).contains("单人写真套餐"));
        // Raising the count to two makes the consume step verify both serials checked below.
        AppHost.tap(AppHost.view(receipt, "add"));
        AppHost.tap(AppHost.view(receipt, "consume"));
        // Consuming asks for confirmation; the positive button sends the verify request.
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        Intent next = AppHost.next();
        assertEquals("dpmer://quickverifyresult", next.getDataString());
        assertEquals("verified", status("1234567890"));
        assertEquals("verified", status("1234567891"));
        Activity result = AppHost.open(next);
        assertTrue(AppHost.texts(result).contains("共 2 张团购券消费成功"));
    }

    @Test
    public void aCouponVerifiesOnceAndAUsedOrUnknownCodeIsRefused() throws Exception {
        QRScanActivity scanner = AppHost.open("dpmer://qrscan");
        scan(scanner, "4234567890");
        Activity receipt = AppHost.open(AppHost.next());
        AppHost.tap(AppHost.view(receipt, "consume"));
        assertEquals("dpmer://quickverifyresult", AppHost.next().getDataString());
        assertEquals("verified", status("4234567890"));

        // The same serial, now verified, is refused with an alert instead of opening a receipt.
        scan(scanner, "4234567890");
        assertEquals("该券已使用，不能重复验证", alertText());
        scan(scanner, "9999999999");
        assertEquals("券号不存在，请核对后重试", alertText());
        scan(scanner, "66009@qr.example");
        assertEquals("无可验团购券", alertText());

        // A coupon used at another counter while its deal is shown here is refused on the error screen.
        scan(scanner, "2234567890");
        receipt = AppHost.open(AppHost.next());
        // The coupon is marked used in the server's state while its receipt is open, so the
        // consume request is refused and an error screen opens.
        host.server.state().where("tuanCoupons", "serialNumber", "2234567890").get(0).addProperty("status", "verified");
        AppHost.tap(AppHost.view(receipt, "consume"));
        Activity error = AppHost.open(AppHost.next());
        assertTrue(AppHost.texts(error).contains("该券已使用，不能重复验证"));
    }
}
