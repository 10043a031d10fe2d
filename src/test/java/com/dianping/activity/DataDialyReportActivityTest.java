/*
 * Tests the daily report list, which is reached through MessageFragmentTest's helper. The tests
 * check report order, the figures shown, and that reopening the screen after the server gains a
 * newer report adds it without repeating the reports already shown.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.MessageFragmentTest;
import com.google.gson.JsonParser;

import localserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that every report of the list is laid out.
@Config(application = MerApplication.class, qualifiers = "w360dp-h2400dp")
public class DataDialyReportActivityTest {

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

    /**
     * Goes through the message entry with the shared helper, so each open follows the same route a
     * user takes.
     */
    private static DataDialyReportActivity open() throws Exception {
        return MessageFragmentTest.open("数据日报", "DataDialyReportActivity");
    }

    @Test
    public void showsTheDailyReportsWithTheirFigures() throws Exception {
        List<String> texts = AppHost.texts(open());
        // The later day's report must come first. Titles pass through State.dated here and in the
        // added report below, so the looked-up and stored forms match.
        assertTrue(texts.toString(), texts.indexOf(State.dated("12月15日数据日报")) < texts.indexOf(State.dated("12月14日数据日报")));
        assertTrue(texts.toString(), texts.contains("浏览量"));
        assertTrue(texts.toString(), texts.contains("410"));
        assertTrue(texts.toString(), texts.contains("+16%"));
    }

    @Test
    public void reopeningAddsOnlyTheReportsIssuedSinceTheLastPull() throws Exception {
        open();
        // A new report is added to the server state between the two opens, and its JSON also
        // passes through State.dated.
        host.server.state().add("dataReports", JsonParser.parseString(State.dated("{\"reportId\": 9003, \"title\": \"12月16日数据日报\","
                + " \"time\": \"2026-12-17 08:00:00\", \"url\": \"\", \"items\": []}")).getAsJsonObject());
        List<String> texts = AppHost.texts(open());
        assertTrue(texts.toString(), texts.indexOf(State.dated("12月16日数据日报")) < texts.indexOf(State.dated("12月15日数据日报")));
        // Each older title appearing exactly once shows that the second open did not add the
        // already pulled reports again.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, State.dated("12月15日数据日报")));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, State.dated("12月14日数据日报")));
    }
}
