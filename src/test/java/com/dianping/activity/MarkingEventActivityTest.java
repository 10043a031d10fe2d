/*
 * Tests the MarkingEventActivity screen, which is opened directly by its class. The first test
 * checks that the shop's events load page by page, with an event from the second page present and
 * one other event absent. The second test picks a status in the filter bar's dialog and checks
 * that only events with that status remain.
 */
package com.dianping.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.wedmer.widget.FilterBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that every row of a page is laid out.
@Config(application = MerApplication.class, qualifiers = "w360dp-h1600dp")
public class MarkingEventActivityTest {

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

    private static MarkingEventActivity open() throws Exception {
        // No route names the screen, so it is opened by its class.
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MarkingEventActivity.class));
    }

    @Test
    public void listsTheEventsOfTheShopPageByPage() throws Exception {
        // The h1600dp qualifier lets every row of the loaded pages be laid out, so all their texts
        // are collected.
        List<String> texts = AppHost.texts(open());
        assertTrue(texts.toString(), texts.contains("双旦婚纱照特惠节"));
        assertTrue(texts.toString(), texts.contains("报名审核中"));
        // the fourth event of the shop comes on the second page
        assertTrue(texts.toString(), texts.contains("七夕浪漫旅拍季"));
        assertFalse(texts.toString(), texts.contains("徐家汇店开业礼"));
    }

    @Test
    public void choosingAStatusListsOnlyItsEvents() throws Exception {
        MarkingEventActivity a = open();
        // The filter bar's second item opens a dialog listing the statuses.
        AppHost.tap(((FilterBar) AppHost.view(a, "filterBar")).getItem(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The status list is found inside the dialog by the resource name list, which is resolved
        // in the app's package.
        ListView statuses = dialog.findViewById(a.getResources().getIdentifier("list", "id", a.getPackageName()));
        // Choosing the second status keeps two of the checked events and drops the other two, so
        // both inclusion and exclusion are covered.
        AppHost.tap(statuses.getChildAt(1));
        List<String> texts = AppHost.texts(a);
        assertTrue(texts.toString(), texts.contains("双旦婚纱照特惠节"));
        assertTrue(texts.toString(), texts.contains("春季婚纱礼服满减"));
        assertFalse(texts.toString(), texts.contains("年终婚博会线上专场"));
        assertFalse(texts.toString(), texts.contains("七夕浪漫旅拍季"));
    }
}
