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

    @Test
    public void searchOpensTheResultsAndIsKeptInHistory() throws Exception {
        OrderSearchActivity search = AppHost.open("dpwedmer://ordersearch");
        EditText keywords = (EditText) AppHost.view(search, "keywords_text");
        keywords.setText("王女士");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent next = AppHost.next();
        assertEquals("ordersearchlist", next.getData().getHost());
        assertEquals("王女士", next.getData().getQueryParameter("keyword"));
        assertTrue(AppHost.texts(AppHost.open("dpwedmer://ordersearch")).contains("王女士"));
    }
}
