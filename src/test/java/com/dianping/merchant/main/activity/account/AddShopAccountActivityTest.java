/*
 * Adds a sub-account from start to finish: the manage-accounts screen opens the add screen, which
 * starts three pickers in turn (the country list, the shop list and the function list). The
 * country list applies its pick when it finishes. The shop and function pickers are each opened as
 * their own activity from the started intent, and their result intent is then handed back to the
 * add screen for that intent. Submitting stores the account at the local server, whose state is
 * then checked for its shop, its function ids and its country code. The tall screen leaves room
 * for the list rows that are tapped by child index.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A new sub-account: its phone's country is picked from the country list, its shop from the
 * account's shops, its functions from the modules, and the local server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class AddShopAccountActivityTest {

    /**
     * The app host for the test; its server state holds the subAccounts list that is checked after
     * submitting.
     */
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
    public void addsASubAccountWithItsShopAndFunctions() throws Exception {
        // The add button of the manage screen starts the add screen; AppHost.next gives that
        // intent and AppHost.open launches it.
        AppHost.tap(AppHost.view(ManageShopAccountActivityTest.open(), "btn_add"));
        AddShopAccountActivity add = AppHost.open(AppHost.next());
        ((EditText) AppHost.view(add, "account")).setText("huajiastaff03");
        ((EditText) AppHost.view(add, "pwd")).setText("staff789");
        PhoneNumberLayout phone = (PhoneNumberLayout) AppHost.view(add, "phone_number");
        phone.setPhoneNumber("13912340013");

        // The phone's country: the row's code opens the country list, and the picked one becomes it.
        AppHost.tap(add, "+86(中国)");
        // The country row shows +86(中国) before any pick; tapping it starts the country list.
        ChooseCountryCodeActivity countries = AppHost.open(AppHost.next());
        AppHost.tap(countries, "韩国");
        AppHost.settle();
        // Picking Korea finishes the country list, and the phone layout's code becomes +82 without
        // any result being handed back here.
        assertTrue(countries.isFinishing());
        assertEquals("+82", phone.getCountryCode());
        assertTrue(AppHost.texts(add).contains("+82(韩国)"));

        // The shop: the second of the account's shops.
        AppHost.tap(AppHost.view(add, "chooseshop"));
        // The started intent is kept so its result can be handed back later; a copy of it opens
        // the shop list.
        Intent pickShop = shadowOf(add).getNextStartedActivity();
        BindShopListActivity shops = AppHost.open(new Intent(pickShop));
        assertTrue(AppHost.texts(shops).contains("花嫁婚纱摄影(徐家汇店)"));
        ListView list = ((PullToRefreshListView) AppHost.view(shops, "list")).getRefreshableView();
        // Finds the DPObject whose ShopId is 1002 among the adapter's items; the child index
        // subtracts the first visible position, because a ListView's children are only its
        // laid-out rows.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DPObject && ((DPObject) item).getInt("ShopId") == 1002) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
            }
        }
        // The shop list's result intent goes back to the add screen for the kept request, which
        // then shows the picked shop's name.
        shadowOf(add).receiveResult(pickShop, Activity.RESULT_OK, shadowOf(shops).getResultIntent());
        assertTrue(AppHost.texts(add).contains("花嫁婚纱摄影(徐家汇店)"));

        // The functions: the first one of the first module.
        AppHost.tap(AppHost.view(add, "choosepower"));
        Intent pickFunctions = shadowOf(add).getNextStartedActivity();
        PrivilegeListActivity functions = AppHost.open(new Intent(pickFunctions));
        List<String> texts = AppHost.texts(functions);
        assertTrue(texts.toString(), texts.contains("预约管理") && texts.contains("查看预约"));
        ViewGroup table = (ViewGroup) AppHost.view(functions, "privilege_table");
        // Tapping the first row's indicator picks that function; the server is later expected to
        // store function id 101.
        AppHost.tap(((BasicSingleItem) table.getChildAt(0)).getIndicator());
        // Back on the function list sets its result intent, which is then handed to the add
        // screen.
        functions.onBackPressed();
        shadowOf(add).receiveResult(pickFunctions, Activity.RESULT_OK, shadowOf(functions).getResultIntent());

        AppHost.tap(AppHost.view(add, "btn_add"));
        // Exactly one sub-account with this name is expected, with shop 1002, functions 101 and
        // code +82, and the add screen finishes after it is saved.
        List<JsonObject> created = host.server.state().where("subAccounts", "accountName", "huajiastaff03");
        assertEquals(1, created.size());
        assertEquals("1002", created.get(0).get("shopId").getAsString());
        assertEquals("101", created.get(0).get("functionIds").getAsString());
        assertEquals("+82", created.get(0).get("interCode").getAsString());
        assertTrue(add.isFinishing());
    }
}
