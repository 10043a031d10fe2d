/*
 * Configuration service for the wedding merchant app, built on DefaultConfigService. It builds its
 * own config request URL carrying the current login token and the Android SDK level. It removes a
 * listener before adding it for a key. After each config response it hands the server's Date
 * header to DateUtil, and it calls dump() before new config is applied.
 */
package com.dianping.wedmer.service;

import android.content.Context;
import android.os.Build;

import com.dianping.apache.http.NameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.impl.DefaultConfigService;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.nvnetwork.util.DateUtil;
import com.dianping.util.Log;
import com.dianping.utils.DSLog;
import com.dianping.utils.MApiRequestUtils;

import java.util.List;

import org.json.JSONObject;

public class WedConfigService extends DefaultConfigService {

    public static final String ACTION_UPDATE_CONFIG = "com.dianping.dpmerchant.action.UPDATE_CONFIG";
    public static final String TAG = WedConfigService.class.getSimpleName();

    public WedConfigService(Context context, MApiService mapiService){
        super(context,mapiService);

    }

    /**
     * Caching is disabled, so every config refresh goes to the network. The edper value comes from
     * the account service in use at request time.
     */
    @Override
    protected MApiRequest createRequest() {
        String url = "https://mapi.dianping.com/mapi/dpwedmer/wedmerappconfig.bin";

        url += "?edper=" + DPApplication.instance().accountService().edper();
        url += "&sdk=" + Integer.toString(Build.VERSION.SDK_INT);
        return MApiRequestUtils.mapiGet(url, this, CacheType.DISABLED);
    }

    /**
     * Removing first means registering the same listener for the same key again replaces the
     * earlier registration rather than adding a second one.
     */
    @Override
    public void addListener(String key, ConfigChangeListener listener) {
        super.removeListener(key, listener);
        super.addListener(key, listener);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        // The base class processes the config first. Then the response headers are scanned, and
        // any exception there is logged so it cannot break config handling.
        super.onRequestFinish(req, resp);
        try {
            List<NameValuePair> pairs = resp.headers();
            Log.i(TAG, "pair" + pairs);
            // take the server time from the first Date header
            for (NameValuePair p : pairs) {
                if ("Date".equalsIgnoreCase(p.getName())) {

                    DateUtil.setHttpResponseDate(p.getValue());
                    break;
                }
            }
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }
    }

    /**
     * dump() runs while the previous config is still in place, before the base class applies the
     * new one.
     */
    @Override
    public void setConfig(JSONObject config) {
        dump();
        super.setConfig(config);
    }
}
