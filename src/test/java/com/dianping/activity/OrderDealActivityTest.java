/*
 * Tests the order handling screen reached from the deal button of the missed-call bookings list;
 * its assertions read back order 5002. Saving with a status and a note must write both to the
 * order and mark the order's call as no longer missed. Saving without a status must leave the
 * order new and the call missed.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class OrderDealActivityTest {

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

    /** Opens the handling screen from the first row of the missed-call bookings. */
    private OrderDealActivity openDeal() throws Exception {
        // Uses the list helper shared with OrderListActivityTest, so which booking is handled
        // depends on that list's first row.
        OrderListActivity list = OrderListActivityTest.fromHome("未接来电");
        AppHost.tap(AppHost.view(list, "deal"));
        Intent next = AppHost.next();
        return AppHost.open(next);
    }

    /**
     * Reads the order back from the server's state by orderId, so the assertions see what the save
     * stored there, not what the screen shows.
     */
    private JsonObject order(String orderId) {
        return host.server.state().where("orders", "orderId", orderId).get(0);
    }

    @Test
    public void savingSetsTheStatusAndNoteAndAnswersTheMissedCall() throws Exception {
        OrderDealActivity deal = openDeal();
        // Tapping the status option named order_status_6001 is what makes the stored status
        // following.
        AppHost.tap(AppHost.view(deal, "order_status_6001"));
        ((EditText) AppHost.view(deal, "note_text")).setText("已回电，约周末到店");
        AppHost.tap(AppHost.view(deal, "save"));

        assertEquals("following", order("5002").get("status").getAsString());
        assertEquals("已回电，约周末到店", order("5002").get("remark").getAsString());
        // The call record for the same order is checked too: a save with a status also clears its
        // missed flag.
        assertEquals("false", host.server.state().where("calls", "orderId", "5002").get(0).get("missed").getAsString());
    }

    @Test
    public void savingWithoutAStatusIsRefused() throws Exception {
        OrderDealActivity deal = openDeal();
        AppHost.tap(AppHost.view(deal, "save"));

        // A refused save changes nothing on the server: the status stays new and the call stays
        // missed.
        assertEquals("new", order("5002").get("status").getAsString());
        assertEquals("true", host.server.state().where("calls", "orderId", "5002").get(0).get("missed").getAsString());
    }
}
