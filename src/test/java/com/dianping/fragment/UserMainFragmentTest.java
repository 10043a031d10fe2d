package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dianping.activity.MerchantMainActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The mine tab: the account and its items from the local server; an item opens its url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserMainFragmentTest {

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

    /** Home with its 我的 tab tapped. */
    public static Activity mine() throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "我的");
        // The tab's items come from the server after the tap.
        AppHost.waitFor(() -> AppHost.texts(main).contains("账号管理"));
        return main;
    }

    @Test
    public void showsTheItemsAndOpensOne() throws Exception {
        Activity main = mine();
        List<String> texts = AppHost.texts(main);

        assertTrue(texts.toString(), texts.contains("管理员账号:  花嫁婚纱摄影"));
        assertTrue(texts.contains("账号管理"));
        assertTrue(texts.contains("联系客服"));

        AppHost.tap(main, "账号管理");
        assertEquals("dpmer://myaccount", AppHost.next().getDataString());
        // The arrow by the account's name leads there too.
        AppHost.screenshot(main, "mine");
        AppHost.tap(AppHost.view(main, "my_info_arrow"));
        assertEquals("dpmer://myaccount", AppHost.next().getDataString());
    }

    /** Holds the server's answers at the path until the returned latch opens (at most 20 s). */
    private CountDownLatch hold(String path) {
        CountDownLatch open = new CountDownLatch(1);
        LocalServer.Endpoint[] served = new LocalServer.Endpoint[1];
        served[0] = host.server.register(path, call -> {
            open.await(20, TimeUnit.SECONDS);
            return served[0].handle(call);
        });
        return open;
    }

    /**
     * Taps 我的 and at once 工作台 without waiting for the server, which is still busy, lets the
     * held answer come, and checks that 我的 again shows the account's items.
     */
    private static void leaveMineAndComeBack(Activity main, CountDownLatch held) throws Exception {
        for (String tab : new String[] {"我的", "工作台"}) {
            View root = main.getWindow().getDecorView();
            AppHost.waitFor(() -> AppHost.shown(root, tab) != null && AppHost.tappable(AppHost.shown(root, tab)).isLaidOut());
            AppHost.tappable(AppHost.shown(root, tab)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        held.countDown();
        AppHost.settle();

        AppHost.tap(main, "我的");
        AppHost.waitFor(() -> AppHost.texts(main).contains("账号管理"));
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("管理员账号:  花嫁婚纱摄影"));
    }

    @Test
    public void leavingTheTabBeforeItsItemsComeDoesNotStopTheApp() throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        // A slow server: the tab's first answer comes only once another tab is picked.
        leaveMineAndComeBack(main, hold("/mapi/dpwedmer/wedmymodule.bin"));
    }

    @Test
    public void aProfileThatComesAfterLeavingTheTabDoesNotStopTheApp() throws Exception {
        // A slow server: home's profile answer comes only once 工作台 has been picked after 我的.
        CountDownLatch held = hold("/mapi/loginbyedper.mp");
        // Home starts without waiting for that answer.
        Activity main = Robolectric.buildActivity(MerchantMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://home"))).setup().get();
        leaveMineAndComeBack(main, held);
    }

    @Test
    public void anItemShowsItsRedDotUntilItIsOpened() throws Exception {
        // The first visit fetches the account's red dots; the tab shows them when it is built again.
        mine();
        Activity main = mine();
        AppHost.settle();
        // The tab may build its items again as answers come in: the row is looked up each time.
        Supplier<View> shops = () -> AppHost.tappable(AppHost.shown(main.getWindow().getDecorView(), "门店列表"));
        int badge = main.getResources().getIdentifier("my_tableview", "id", main.getPackageName());
        assertEquals(View.VISIBLE, ((View) shops.get().getTag(badge)).getVisibility());

        AppHost.tap(main, "门店列表");
        View dot = (View) shops.get().getTag(badge);
        assertTrue(dot == null || dot.getVisibility() == View.GONE);
        String page = AppHost.page(AppHost.next().getData().getQueryParameter("url"));
        assertTrue(page, page.contains("花嫁婚纱摄影(人民广场店)"));

        // The settings item opens its page, which leads on to the account management.
        AppHost.tap(main, "设置");
        page = AppHost.page(AppHost.next().getData().getQueryParameter("url"));
        assertTrue(page, page.contains("href=\"dpmer://myaccount\""));
    }

    @Test
    public void changesTheAvatarToAPickedPicture() throws Exception {
        Activity main = mine();
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(host.server.state().list("splashScreens").get(0).get("png").getAsString()));

        AppHost.tap(AppHost.view(main, "head_icon"));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.settle();
        AppHost.settle();

        assertEquals("修改头像成功", ShadowToast.getTextOfLatestToast());
        assertEquals(host.server.state().list("uploads").get(0).get("url").getAsString(),
                host.server.state().list("shopProfiles").get(0).get("face").getAsString());
    }
}
