/*
 * Tests the booking search screen opened from the order list's search button. The search helper
 * types a keyword, fires the editor's search action and returns the intent it started;
 * OrderSearchListActivityTest reuses it. The test checks that this intent targets the
 * ordersearchlist route with the keyword as a query parameter. It also checks that the keyword
 * shows in the history when search is opened again.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class OrderSearchActivityTest {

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

    /** The search screen that the order list's search button opens. */
    private static OrderSearchActivity open(OrderListActivity list) throws Exception {
        AppHost.tap(list, "搜索");
        return AppHost.open(AppHost.next());
    }

    /** Searches the bookings from the order list of the workbench; returns the results screen's intent. */
    static Intent search(String keyword) throws Exception {
        EditText keywords = (EditText) AppHost.view(open(OrderListActivityTest.fromHome("预约订单")), "keywords_text");
        keywords.setText(keyword);
        // Searching is triggered through the editor action, as from the keyboard's search key, not
        // through a button.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppHost.next();
    }

    @Test
    public void searchOpensTheResultsAndIsKeptInHistory() throws Exception {
        Intent next = search("王女士");
        assertEquals("ordersearchlist", next.getData().getHost());
        assertEquals("王女士", next.getData().getQueryParameter("keyword"));
        // A fresh search screen, reached along a new path from home, must list the earlier
        // keyword, so the history outlives the screen that saved it.
        assertTrue(AppHost.texts(open(OrderListActivityTest.fromHome("预约订单"))).contains("王女士"));
    }
}
