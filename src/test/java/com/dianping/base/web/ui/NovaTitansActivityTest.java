package com.dianping.base.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class NovaTitansActivityTest {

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

    /** What the WebView would fetch: the page at the local server. */
    private String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void aPageOpensFromItsRouteWithItsTitleAndTheAccountCookies() throws Exception {
        // Home loads the account's profile (shop, account id), which the page's cookies carry.
        AppHost.open("dpwedmer://home");
        String page = host.server.url() + "/wed/mobile/merchant/bookingSelectShop?selectedShopId=1001&mUrlStr=dpwedmer://payorderlist";
        NovaTitansActivity activity = AppHost.open("dpwedmer://web?url=" + URLEncoder.encode(page, "UTF-8"));
        WebView webView = (WebView) AppHost.view(activity, "layout_webview");

        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertEquals(page + "&product=dpapp", loaded);
        String html = fetch(loaded);
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        assertTrue(AppHost.texts(activity).contains("选择门店"));
        String cookies = CookieManager.getInstance().getCookie(".staging-one.example");
        assertTrue(cookies, cookies.contains("shopid=1001"));
        assertTrue(cookies, cookies.contains("shopaccountid=80001"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
