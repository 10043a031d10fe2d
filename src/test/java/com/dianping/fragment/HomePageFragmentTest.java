package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The workbench tab: the shop head, the order counters and the module grid from the local server;
 * a counter and a module open their screens. An account whose settle-in is not through sees only
 * the settle-in banner, and a dialog once it is through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageFragmentTest {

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
    public void showsTheWorkbenchAndOpensCountersAndModules() throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.waitFor(() -> AppHost.texts(main).containsAll(List.of("花嫁婚纱摄影", "新预约", "账单")));
        List<String> texts = AppHost.texts(main);

        assertTrue(texts.toString(), texts.contains("花嫁婚纱摄影"));
        assertTrue(texts.contains("新预约"));
        // The new bookings of all the shops, as the list that the counter opens shows them.
        assertEquals("3", ((TextView) AppHost.view(main, "order_number_new")).getText().toString());
        assertTrue(texts.contains("预约订单"));
        assertTrue(texts.contains("账单"));

        AppHost.tap(AppHost.view(main, "book_dashboardLayout"));
        assertEquals("dpwedmer://orderlist?frommodule=1", AppHost.next().getDataString());

        AppHost.tap(main, "案例套餐");
        assertEquals("dpwedmer://shopcasepackage?shopid=0", AppHost.next().getDataString());
    }

    @Test
    public void anAccountNotSettledInSeesOnlyTheSettleInBanner() throws Exception {
        JsonObject claim = host.server.state().list("claims").get(0);
        claim.addProperty("stage", 2);

        Activity main = AppHost.open("dpwedmer://home");
        AppHost.waitFor(() -> AppHost.texts(main).contains("资料审核中"));
        List<String> texts = AppHost.texts(main);

        assertTrue(texts.toString(), texts.contains("资料审核中"));
        assertFalse(texts.contains("新预约"));
        AppHost.tap(main, "资料审核中");
        Intent next = AppHost.next();
        assertEquals("http://m.wedmer.example/settlein/progress?source=wed_app", next.getData().getQueryParameter("url"));
    }

    @Test
    public void aSettleInStageChangeAtTheServerRefreshesTheOpenWorkbench() throws Exception {
        // The second merchant, whose claim waits for the contract.
        host.signIn("aishangwed", "ais123456");
        JsonObject claim = host.server.state().where("claims", "shopAccountId", "80002").get(0);
        claim.addProperty("stage", 3);
        claim.addProperty("advertShown", false);
        Activity main = AppHost.open("dpwedmer://home");
        // The stage comes after the banner config, in a second answer.
        AppHost.waitFor(() -> AppHost.texts(main).contains("签约开通"));
        assertTrue(AppHost.texts(main).contains("签约开通"));

        // Its claim goes through; the server's push to its device makes the open workbench ask
        // again, and it congratulates the shop in a dialog over the workbench.
        host.server.claimStage("80002", 4);
        AppHost.waitFor(() -> AppHost.texts(main).contains("新预约") && ShadowDialog.getLatestDialog() != null);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("新预约"));
        assertFalse(texts.contains("签约开通"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        AppHost.screenshot(window, "settle-in-dialog");
        assertTrue(AppHost.texts(window).containsAll(List.of("恭喜！资质审核成功啦", "快用商户通打造您的专属店铺吧")));
        assertTrue(window.getHeight() < main.getWindow().getDecorView().getHeight() / 2);
        AppHost.tap(window, "开始使用");
        assertFalse(dialog.isShowing());
    }
}
