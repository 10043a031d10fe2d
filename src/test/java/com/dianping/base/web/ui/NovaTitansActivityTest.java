package com.dianping.base.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dianping.activity.OrderListActivityTest;
import com.dianping.activity.PayOrderListActivityTest;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.util.PermissionHandleActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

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

    /** The shop picker page that the order list's shop button opens from the workbench. */
    private static NovaTitansActivity picker() throws Exception {
        // fromHome opens the 预约订单 order list from the workbench, and its down_showshops button
        // starts the picker.
        AppHost.tap(AppHost.view(OrderListActivityTest.fromHome("预约订单"), "down_showshops"));
        return AppHost.open(AppHost.next());
    }

    /** Opens a page and hands the container a page's bridge call as the WebView does; returns the page's answer. */
    private String bridge(String method, String args) throws Exception {
        NovaTitansActivity activity = picker();
        WebView webView = (WebView) AppHost.view(activity, "layout_webview");
        // Callback id 7 is arbitrary, but it must match the id the answer is checked for below.
        String call = "js://_?method=" + method + "&args=" + URLEncoder.encode(args, "UTF-8") + "&callbackId=7";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call));
        // Lets the handler's answer reach the WebView before the last evaluated script is read.
        AppHost.settle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer is a guarded call into the page's DPApp.callback with the same id, carrying
        // the JSON result.
        assertTrue(js, js.startsWith("window.DPApp && window.DPApp.callback && window.DPApp.callback('7',"));
        return js;
    }

    @Test
    public void aPageLearnsWhichAppHostsIt() throws Exception {
        // getAppInfo takes no arguments, so an empty JSON object is sent.
        JSONObject answer = answer(bridge("dpmerchant.getAppInfo", "{}"));
        assertEquals("dpwedmer", answer.getString("appScheme"));
        assertEquals("com.dianping.dpposwed", answer.getString("bundleId"));
        assertEquals("success", answer.getString("status"));
    }

    @Test
    public void aPageCallsTheBusinessApiThroughTheApp() throws Exception {
        // Here the shop id rides in the URL's query string.
        String js = bridge("mapi", "{\"url\":\"https://apie.wedmer.example/mapi/dpwedmer/getshopdata.bin?shopid=1001\",\"method\":\"get\"}");
        // The answer is the archive as JSON, each member under the hash of its name.
        JSONObject newBookings = new JSONObject(answer(js).getString("mapiResult")).getJSONArray(key("ShopDataModuleList")).getJSONObject(0);
        // The module's name and count are looked up under the hashed field names that key
        // produces.
        assertEquals("新预约", newBookings.getString(key("DataModuleName")));
        // The expected count comes from the server state: new orders, intersected with shop 1001's
        // orders.
        List<JsonObject> expected = host.server.state().where("orders", "status", "new");
        expected.retainAll(host.server.state().where("orders", "shopId", "1001"));
        assertEquals(expected.size(), newBookings.getInt(key("Data")));
    }

    @Test
    public void aPageAsksTheBusinessApiWithItsDataOnAGet() throws Exception {
        // Here the shop id goes in data on a get request. The count must match shop 1002, so the
        // data reached the server as the request's parameters.
        String js = bridge("mapi", "{\"url\":\"https://apie.wedmer.example/mapi/dpwedmer/getshopdata.bin\",\"method\":\"get\",\"data\":{\"shopid\":\"1002\"}}");
        JSONObject newBookings = new JSONObject(answer(js).getString("mapiResult")).getJSONArray(key("ShopDataModuleList")).getJSONObject(0);
        List<JsonObject> expected = host.server.state().where("orders", "status", "new");
        expected.retainAll(host.server.state().where("orders", "shopId", "1002"));
        assertEquals(expected.size(), newBookings.getInt(key("Data")));
    }

    @Test
    public void aRefusalOfTheBusinessApiReachesThePage() throws Exception {
        // A post for shop 9999, which the server state does not hold, is refused.
        JSONObject answer = answer(bridge("mapi", "{\"url\":\"https://apie.wedmer.example/mapi/dpwedmer/publishfeed.bin\",\"method\":\"post\","
                + "\"data\":{\"shopid\":\"9999\",\"content\":\"新品上市\"}}"));
        // The refusal reaches the page as status fail, with the server's message 门店不存在 in errMsg.
        assertEquals("fail", answer.getString("status"));
        assertEquals("门店不存在", answer.getString("errMsg"));
    }

    @Test
    public void aRefusedCalendarReachesThePage() throws Exception {
        NovaTitansActivity activity = picker();
        WebView webView = (WebView) AppHost.view(activity, "layout_webview");
        // setCalendersEvent needs calendar access, so the call is answered only after the
        // permission step below.
        String call = "js://_?method=setCalendersEvent&args=" + URLEncoder.encode("{\"title\":\"试纱\"}", "UTF-8") + "&callbackId=7";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call));
        // The container starts the permission screen, and the test opens it and answers its
        // request directly.
        PermissionHandleActivity ask = AppHost.open(AppHost.next());
        // Both calendar permissions are refused, under request code 1.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppHost.settle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // getLastEvaluatedJavascript gives null until a script has run, hence the null check
        // before startsWith.
        assertTrue(js, js != null && js.startsWith("window.DPApp && window.DPApp.callback && window.DPApp.callback('7',"));
        assertEquals("fail", answer(js).getString("status"));
    }

    /**
     * Folds String.hashCode into 16 bits by XORing the high half into the low half and masking.
     * For example, h = 0x00010002 gives h >>> 16 = 1, and (0x00010002 ^ 1) & 0xFFFF = 3, so the
     * key is "3".
     */
    private static String key(String name) {
        int h = name.hashCode();
        return String.valueOf((h ^ (h >>> 16)) & 0xFFFF);
    }

    private static JSONObject answer(String js) throws Exception {
        // Takes the text from the first { to the last } inclusive, which is the JSON object inside
        // the callback call, nested braces and all.
        return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
    }

    @Test
    public void aPageOpensWithItsTitleAndTheAccountCookies() throws Exception {
        // Home loads the account's profile (shop, account id), which the page's cookies carry.
        NovaTitansActivity activity = picker();
        // The cookies checked below are set for the account once home has loaded its profile,
        // before the picker opens.
        WebView webView = (WebView) AppHost.view(activity, "layout_webview");

        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The container loads the shop picker path with selectedShopId=0 among its parameters and
        // product=dpapp as the last one.
        assertTrue(loaded, loaded.contains("/wed/mobile/merchant/bookingSelectShop?selectedShopId=0&") && loaded.endsWith("&product=dpapp"));
        // The page as the local server serves its path.
        String html = AppHost.page(loaded);
        // The title is cut between the tags, and the +7 skips the seven characters of <title>.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        // The title is handed to the chrome client as the WebView would report it after loading,
        // and the activity then shows it.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        assertTrue(AppHost.texts(activity).contains("选择门店"));
        // Cookies are read for the .staging-one.example domain, where the account's shop id and
        // account id must appear.
        String cookies = CookieManager.getInstance().getCookie(".staging-one.example");
        assertTrue(cookies, cookies.contains("shopid=1001"));
        assertTrue(cookies, cookies.contains("shopaccountid=80001"));
        // A link to another page opens in the page itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h.example/next.html"));

        activity.onBackPressed();
        // A back press closes the container here.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShopPickerOfThePaidOrdersSwitchesTheListToTheChosenShop() throws Exception {
        // The paid-order list for shop 1001 has its own shop button, which opens the same picker.
        Activity orders = PayOrderListActivityTest.open("1001");
        AppHost.tap(AppHost.view(orders, "down_showshops"));
        NovaTitansActivity picker = AppHost.open(AppHost.next());
        WebView webView = (WebView) AppHost.view(picker, "layout_webview");

        // The page the WebView loads, as the local server serves its path.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        String html = AppHost.page(loaded);
        // The served page marks the list's current shop with （当前）.
        assertTrue(html, html.contains("花嫁婚纱摄影(人民广场店)（当前）"));
        String link = html.substring(html.indexOf("href=\"dpwedmer://payorderlist?shopid=1002") + 6);
        link = link.substring(0, link.indexOf('"'));

        // The container intercepts the app-scheme link and starts it as an intent instead of
        // loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent chosen = AppHost.next();
        assertEquals("dpwedmer://payorderlist?shopid=1002", chosen.getDataString());
        // Opening that intent shows the paid-order list of shop 1002, 徐家汇店.
        assertTrue(AppHost.texts(AppHost.open(chosen)).contains("花嫁婚纱摄影(徐家汇店)"));
    }
}
