/*
 * Tests the sub-account list as an administrator reaches it. Each test starts the host and signs
 * in, and open() walks from home through the account screen's 管理门店账号 row to the list. The tests
 * read the shown texts, tap a list row, answer the shop picker with a result, or change the
 * server's account type before the list loads to check the refusal.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dianping.archive.DPObject;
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
 * Sub-accounts: an administrator's list from the local server, filtered by the picked shop, opens an
 * account's details; other accounts are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class ManageShopAccountActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // Every test starts from a signed-in home, since open() walks from there.
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The sub-accounts that the account screen's 管理门店账号, shown to an administrator, opens. */
    static ManageShopAccountActivity open() throws Exception {
        // Reuses ModifyAccountInfoActivityTest.portal(), so both files reach the account screen
        // the same way; left package-private so SubAccountInfoActivityTest can call it too.
        AppHost.tap(ModifyAccountInfoActivityTest.portal(), "管理门店账号");
        return AppHost.open(AppHost.next());
    }

    @Test
    public void listsTheSubAccountsAndOpensOne() throws Exception {
        ManageShopAccountActivity activity = open();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("huajiastaff01"));
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));

        ListView list = ((com.dianping.widget.PullToRefreshListView) AppHost.view(activity, "list")).getRefreshableView();
        // The list holds items that are not DPObject, such as the pull header's row, so the loop
        // taps the first DPObject item; getChildAt takes a position counted from the first visible
        // row, so item 1 with first visible 0 is child 1.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DPObject) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                break;
            }
        }
        Intent next = AppHost.next();
        assertEquals("dpmer://subaccountinfo", next.getDataString());
        // The tapped row's account travels as the managedshopaccountdo extra, and its AccountName
        // is the first listed sub-account.
        assertEquals("huajiastaff01", ((DPObject) next.getParcelableExtra("managedshopaccountdo")).getString("AccountName"));
    }

    @Test
    public void showsThePickedShopsAccountsOnly() throws Exception {
        ManageShopAccountActivity activity = open();
        AppHost.tap(AppHost.view(activity, "shop_options_view"));
        // The shop options view starts the shop picker; the test does not drive that screen but
        // answers it with receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("dpmer://selectshopforaccount", pick.getDataString());

        // The result carries shop_name and shop_id 1002; afterwards huajiastaff02 shows and
        // huajiastaff01 does not, so the picked shop filters the list.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("shop_name", "花嫁婚纱摄影(徐家汇店)").putExtra("shop_id", 1002));
        AppHost.settle();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("huajiastaff02"));
        assertFalse(texts.contains("huajiastaff01"));
    }

    @Test
    public void refusesAnAccountThatIsNoLongerAnAdministrator() throws Exception {
        MyAccountPortalActivity portal = ModifyAccountInfoActivityTest.portal();
        // The server's userType turns to 1 after the portal has shown, so the row is still there
        // to tap, but the list's request is refused and the retry text shows instead of accounts.
        host.server.state().account().addProperty("userType", 1);
        AppHost.tap(portal, "管理门店账号");
        ManageShopAccountActivity activity = AppHost.open(AppHost.next());
        List<String> texts = AppHost.texts(activity);
        assertFalse(texts.contains("huajiastaff01"));
        assertTrue(texts.toString(), texts.contains("仅管理员账号可管理门店账号，点击重试"));
    }
}
