package com.dianping.merchant.t.bill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dianping.archive.DPObject;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.home.RevenueActivity;
import com.dianping.merchant.t.bill.newbill.NewBillActivity;
import com.dianping.merchant.t.bill.shanhui.activity.CurrentBillDetail;
import com.dianping.widget.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

/**
 * The way a person takes to the coupon and bill screens: a tile of the workbench, then for the
 * bills a customer, a product's revenue and a pay plan.
 */
public final class BillPath {

    private BillPath() {
    }

    /** Opens the workbench, taps the tile with the name and opens the screen that it starts. */
    public static <T extends Activity> T tile(String name) throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, name);
        return AppHost.open(AppHost.next());
    }

    /** The 账单 tile's bill of the customer picked at that row of the customer picker. */
    public static NewBillActivity bill(int customer) throws Exception {
        NewBillActivity bill = tile("账单");
        PopupWindow pop = null;
        for (int tries = 0; pop == null && tries < 20; tries++) {
            AppHost.settle();
            pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        ViewGroup table = (ViewGroup) pop.getContentView().findViewById(bill.getResources()
                .getIdentifier("table_view", "id", bill.getPackageName()));
        AppHost.tap(table.getChildAt(customer));
        // The tabs come once a customer is picked, and the revenue rows after them.
        for (int tries = 0; tries < 20 && bill.getSupportFragmentManager().findFragmentByTag("revenue") == null; tries++) {
            AppHost.settle();
        }
        shownRow(list(bill, "revenue"), null, null);
        return bill;
    }

    /** The settlement account of the customer's product, opened from the bill's revenue row. */
    public static RevenueActivity revenue(int customer, String product) throws Exception {
        NewBillActivity bill = bill(customer);
        tapRow(list(bill, "revenue"), "ProductName", product);
        return AppHost.open(AppHost.next());
    }

    /** The settlement of the pay plan of that range, opened from the product's account. */
    public static CurrentBillDetail plan(int customer, String product, String range) throws Exception {
        RevenueActivity revenue = revenue(customer, product);
        tapRow(list(revenue, null), "SettleTimeRangeStr", range);
        return AppHost.open(AppHost.next());
    }

    /** The list of the screen's fragment of that tag (the first fragment when null). */
    public static ListView list(FragmentActivity activity, String tag) {
        return ((PullToRefreshListView) (tag == null ? activity.getSupportFragmentManager().getFragments().get(0)
                : activity.getSupportFragmentManager().findFragmentByTag(tag)).getView()).getRefreshableView();
    }

    /** Taps the list's row whose object holds the value in the field, as a finger picks it. */
    public static void tapRow(ListView list, String field, String value) throws InterruptedException {
        AppHost.tap(shownRow(list, field, value));
    }

    /** The view of the list's row whose object holds the value in the field, once the list shows it. */
    private static View shownRow(ListView list, String field, String value) throws InterruptedException {
        int i = row(list, field, value);
        AppHost.waitFor(() -> list.getChildAt(i - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /**
     * The position of the list's row whose object holds the value in the field (of its first row
     * of data when the field is null), once the row has come in.
     */
    public static int row(ListView list, String field, String value) throws InterruptedException {
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < list.getCount(); i++) {
                Object row = list.getItemAtPosition(i);
                if (row instanceof DPObject && (field == null || value.equals(((DPObject) row).getString(field)))) {
                    return i;
                }
            }
            AppHost.settle();
        }
        throw new AssertionError("no row with " + field + " " + value);
    }
}
