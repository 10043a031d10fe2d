/*
 * Writes session, device and location values as cookies into the WebView cookie store for a fixed
 * list of domains. updateDefaultCookie builds the map from the account service, Environment,
 * DeviceUtils and location(). setCookie then writes every key for every domain and syncs through
 * CookieSyncManager. A lazily created single instance serves all callers.
 */
package com.dianping.utils;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.app.NovaApplication;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.model.Location;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.DeviceUtils;

import java.util.HashMap;

public class WebViewCookieUtils {
    private final String TAG = WebViewCookieUtils.class.getName();

    private static WebViewCookieUtils _instance;
    /**
     * Each cookie is written once per entry, so a domain added here receives every cookie.
     */
    private static final String[] DOMAIN_COOKIE = new String[]{".staging-one.example", ".portal-two.example",
            ".preview-three.example", ".portal-four.example", ".internal-five.example", ".internal-six.example"};

    private WebViewCookieUtils() {
    }

    public static WebViewCookieUtils instance() {
        if (_instance == null) {
            _instance = new WebViewCookieUtils();
        }

        return _instance;
    }

    public void setCookie(HashMap<String, String> cookies) {
        CookieSyncManager cookieSyncManager;
        try {
            // The sync manager must be created before syncing; if creation fails or returns null,
            // no cookie is written.
            cookieSyncManager = CookieSyncManager.createInstance(NovaApplication.instance());
            if (cookieSyncManager == null) {
                return;
            }
        } catch (Exception e) {
            NovaCodeLog.e(WebViewCookieUtils.class, "set Cookie error:" + e.getMessage());
            return;
        }

        try {
            for (String domain : DOMAIN_COOKIE) {
                // Each pair is written as "key=value", for example "shopid=42". A null map throws
                // inside this try and is only logged.
                for (String cookieKey : cookies.keySet()) {
                    CookieManager.getInstance().setCookie(domain, String.format("%s=%s", cookieKey, cookies.get(cookieKey)));
                }
            }
            cookieSyncManager.sync();
        } catch (Exception e) {
            NovaCodeLog.e(WebViewCookieUtils.class, "cookie", "set Cookie error:" + e.getMessage());
        }
    }

    public void updateDefaultCookie() {
        HashMap<String, String> cookieMap = new HashMap<String, String>();
        DefaultAccountService defaultAccountService = DPApplication.instance().accountService();
        // Without an account service only the version, agent, device and location cookies are set.
        if (defaultAccountService != null) {
            // token and edper carry the same value, and so do id and shopid below.
            cookieMap.put("token", defaultAccountService.edper());
            cookieMap.put("edper", defaultAccountService.edper());
            cookieMap.put("customerid", defaultAccountService.customerId() + "");
            cookieMap.put("usertype", defaultAccountService.userType() + "");
            cookieMap.put("id", defaultAccountService.shopId()+"");
            cookieMap.put("shopaccountid", defaultAccountService.shopAccountId() + "");
            cookieMap.put("shopid", defaultAccountService.shopId() + "");
        }

        cookieMap.put("version", Environment.versionName());
        cookieMap.put("agent", "dpmerchant_android");
        cookieMap.put("deviceid", DeviceUtils.imei());
        cookieMap.put("dpid", DeviceUtils.dpid());
        // Each call decodes the location again, and a failure returns null. The three values may
        // therefore come from separate reads.
        if (location() != null) {
            cookieMap.put("longitude", location().longitude() + "");
            cookieMap.put("latitude", location().latitude() + "");
            cookieMap.put("accuracy", location().accuracy() + "");
        }
        setCookie(cookieMap);
    }

    public Location location() {
        Location location = null;
        try {
            // Any exception along this chain, including a null link, is logged and gives null.
            location = NovaApplication
                    .instance()
                    .locationService()
                    .location()
                    .decodeToObject(Location.DECODER);
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }

        return location;
    }
}
