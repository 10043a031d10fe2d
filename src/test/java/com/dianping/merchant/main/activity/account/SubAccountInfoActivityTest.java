/*
 * Tests the sub-account details screen by reaching it the way a user does: through
 * ManageShopAccountActivityTest.open(), a tap on the first account row, then an edit of the
 * password that is checked in the server's subAccounts record for huajiastaff01.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.widget.BasicSingleEditItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A sub-account's details: its shop and modules from the local server; a new password is kept there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class SubAccountInfoActivityTest {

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
    public void showsTheSubAccountAndChangesItsPassword() throws Exception {
        // The list hands the tapped row's account to this screen (row 0 is the pull header's).
        ManageShopAccountActivity list = ManageShopAccountActivityTest.open();
        android.widget.ListView rows = ((com.dianping.widget.PullToRefreshListView) AppHost.view(list, "list")).getRefreshableView();
        // Waits until the list holds more than the header row and position 1 has an item, because
        // the accounts arrive after the screen opens.
        AppHost.waitFor(() -> rows.getCount() > 1 && rows.getItemAtPosition(1) != null);
        // getChildAt(1) is the second child view; it is item 1 as long as the list is scrolled to
        // the top, as it is when just opened.
        AppHost.tap(rows.getChildAt(1));
        SubAccountInfoActivity activity = AppHost.open(AppHost.next());
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("花嫁婚纱摄影(人民广场店)"));
        // The modules show as one text, joined by a comma.
        assertTrue(texts.contains("预约管理,案例套餐"));

        // Edit mode comes first; the password field then takes staff000.
        AppHost.tap(AppHost.view(activity, "edit"));
        ((BasicSingleEditItem) AppHost.view(activity, "pwd")).getEditText().setText("staff000");
        AppHost.tap(AppHost.view(activity, "submit"));
        // The record is looked up by account name, so the test checks the sub-account it tapped,
        // whichever entry that is in subAccounts.
        assertEquals("staff000", host.server.state().where("subAccounts", "accountName", "huajiastaff01").get(0).get("password").getAsString());
        assertTrue(activity.isFinishing());
    }
}
