/*
 * Robolectric tests of the cases screen. Before each test a host is started and signed in, and it
 * is stopped after. Each test taps the workbench's cases-and-packages entry, opens the
 * CasesActivity intent that it fires, and checks the screen's texts and views. The first test
 * covers the listed cases, moving a case to the top, and the package tab. The second checks the
 * link and title that sharing a case passes to the share screen.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.share.model.ShareHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Cases and packages: the shops' cases, moving one to the top, the packages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1000dp")
public class CasesActivityTest {

    /**
     * Started and signed in before every test and stopped after it, so each test begins from the
     * same sign-in step.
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
    public void listsAndMovesTheCasesOfAllShops() throws Exception {
        // The workbench's module opens the last chosen shop, none at first: all shops, which
        // answer with the account's first shop.
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "案例套餐");
        Activity activity = AppHost.open(AppHost.next("CasesActivity"));
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.toString(), texts.containsAll(List.of("外滩夜景婚纱照", "森系草坪婚礼跟拍", "复古旗袍写真")));
        assertFalse(texts.toString(), texts.contains("徐家汇教堂婚纱照"));

        // Move the last case to the top and confirm.
        AppHost.tap(item(activity, 2, "top"));
        // The confirm dialog is the latest one shown. Its button is found by resource name, which
        // is resolved in the app's package.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.tap(dialog.findViewById(activity.getResources().getIdentifier("confirm", "id", activity.getPackageName())));
        texts = AppHost.texts(activity);
        // After confirming, the moved case must come before the one that was first. For example,
        // [A, B, C] with C moved gives C ahead of A.
        assertTrue(texts.toString(), texts.indexOf("复古旗袍写真") < texts.indexOf("外滩夜景婚纱照"));

        // The package tab lists the shop's packages with their prices.
        AppHost.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1));
        texts = AppHost.texts(activity);
        // Prices are matched as plain text, as the views show them.
        assertTrue(texts.toString(), texts.containsAll(List.of("经典婚纱照套餐", "5999", "海景旅拍套餐", "12999")));
    }

    @Test
    public void aCaseSharedFromTheWorkbenchsCasesHandsItsLinkAndTitleToTheShareScreen() throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "案例套餐");
        Activity cases = AppHost.open(AppHost.next("CasesActivity"));
        // The first row's name is read from the screen, so the test does not depend on which case
        // sorts first.
        String name = ((TextView) item(cases, 0, "name")).getText().toString();
        // The expected link is looked up in the server state by that name, so the assertion
        // follows the data rather than a fixed URL.
        String url = host.server.state().where("cases", "name", name).get(0).get("picMobileUrl").getAsString();

        AppHost.tap(item(cases, 0, "share"));
        Intent share = AppHost.next("ShareToActivity");
        assertEquals("dpmer://shareto", share.getDataString());
        // The share screen receives a ShareHolder under the shareObj extra; its title and webUrl
        // must equal the case's name and stored link.
        ShareHolder shared = share.getParcelableExtra("shareObj");
        assertEquals(name, shared.title);
        assertEquals(url, shared.webUrl);
    }

    private static View item(Activity activity, int position, String id) {
        // getChildAt indexes the rows currently laid out, not adapter positions, so a position
        // only works for a row that is on screen; the h1000dp qualifier gives room for the rows
        // the tests use.
        RecyclerView list = (RecyclerView) AppHost.view(activity, "moment_list");
        return list.getChildAt(position).findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}
