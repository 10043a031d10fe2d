/*
 * Checks the booking search results for one keyword: matching bookings and their shop names are
 * shown, and non-matching ones are not. The gated shop's booking stays hidden because no
 * text-message check was passed.
 */
package com.dianping.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class OrderSearchListActivityTest {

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
    public void resultsAreTheBookingsMatchingTheKeyword() throws Exception {
        // The results screen is opened from the intent the search helper returns, so this test
        // also depends on that helper's path through home and the order list.
        OrderSearchListActivity activity = AppHost.open(OrderSearchActivityTest.search("先生"));

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("李先生（13800000002）"));
        // The shop name of a matching booking is shown with it.
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertFalse(texts.contains("王女士（13800000001）"));
        // The booking of the shop behind a text-message check stays out until the check.
        assertFalse(texts.contains("赵先生（13800000004）"));
    }
}
