/*
 * Tests the quick-reply settings screen against the local server. Each test opens the screen,
 * drives add, edit and delete through the AddQuickFragment dialogs and the long-press menu, then
 * checks both the replies the server stored (read by replies()) and the screen's texts. Because
 * tearDown clears AppHost's current host, every setUp launches a fresh seeded server, so each test
 * starts from the same two replies.
 */
package com.dianping.communication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.parrot.kit.widget.fragment.AddQuickFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick-reply settings: the account's quick replies from the server; adding, editing and deleting
 * one changes them there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class QuickSettingActTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh seeded server is launched here, since the previous test's stop left no current
        // host.
        host = AppHost.start();
        // The stored account lets the screen's requests to the local server be answered as signed
        // in.
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void addEditAndDeleteChangeTheQuickReplies() throws Exception {
        // An explicit component skips route resolution; open returns once the screen's first
        // request has come back and the server is quiet.
        QuickSettingAct activity = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), QuickSettingAct.class));
        assertTrue(AppHost.texts(activity).containsAll(List.of("您好，欢迎咨询！", "请留下您的电话，稍后顾问联系您")));

        AppHost.tap(AppHost.view(activity, "quickAdd"));
        // The add dialog is found by the tag the screen shows it under, so its edit box and button
        // can be reached.
        AddQuickFragment add = (AddQuickFragment) activity.getSupportFragmentManager().findFragmentByTag("addQuick");
        ((EditText) add.getView().findViewById(com.dianping.parrot.kit.R.id.edContent)).setText("周末可到店看样片");
        // The tap settles, so the server has stored the new reply, appended third, before
        // replies() reads it.
        AppHost.tap(add.getView().findViewById(com.dianping.parrot.kit.R.id.ok));
        assertEquals(List.of("您好，欢迎咨询！", "请留下您的电话，稍后顾问联系您", "周末可到店看样片"), replies());
        assertEquals(3, activity.listView.getCount());

        // Long-press the first reply and pick 编辑, then 删除 on the second.
        ListView list = activity.listView;
        // Long-press is fired through the listener directly: position 0 and id 0 select the first
        // reply and open activity.dialog with its 编辑/删除 items.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppHost.tap(activity.dialog.getListView(), "编辑");
        AddQuickFragment edit = (AddQuickFragment) activity.getSupportFragmentManager().findFragmentByTag("editQuick");
        ((EditText) edit.getView().findViewById(com.dianping.parrot.kit.R.id.edContent)).setText("您好，欢迎咨询花嫁！");
        AppHost.tap(edit.getView().findViewById(com.dianping.parrot.kit.R.id.ok));
        // The second row is still the seeded phone reply, so deleting it leaves the edited
        // greeting and the added reply, in that order.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AppHost.tap(activity.dialog.getListView(), "删除");

        assertEquals(List.of("您好，欢迎咨询花嫁！", "周末可到店看样片"), replies());
        assertTrue(AppHost.texts(activity).containsAll(replies()));
        assertFalse(AppHost.texts(activity).contains("请留下您的电话，稍后顾问联系您"));
    }

    @Test
    public void deletingTheLastReplyEmptiesTheList() throws Exception {
        QuickSettingAct activity = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), QuickSettingAct.class));
        ListView list = activity.listView;
        // Each pass deletes row 0; after the first delete the other seeded reply moves up to row
        // 0, so two passes empty the list.
        for (int i = 0; i < 2; i++) {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            AppHost.tap(activity.dialog.getListView(), "删除");
        }

        assertTrue(replies().isEmpty());
        // A count of 0 shows the adapter was refreshed from the emptied server list, not just the
        // server changed.
        assertEquals(0, list.getCount());
        assertFalse(AppHost.texts(activity).contains("请留下您的电话，稍后顾问联系您"));
    }

    /**
     * The server's quickReplies are read in stored order, so comparisons against ordered lists
     * check position as well as content.
     */
    private List<String> replies() {
        List<String> names = new ArrayList<>();
        for (JsonObject reply : host.server.state().list("quickReplies")) {
            names.add(reply.get("quickReplyName").getAsString());
        }
        return names;
    }
}
