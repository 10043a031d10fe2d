/*
 * Specializes the app config service as a process-wide instance that fetches config with a mapi
 * GET carrying the account's edper value and the Android SDK level, with caching disabled. After
 * each finished request it passes the response's Date header to DateUtil. It dumps the current
 * state before applying any new config. Listener registration removes an existing name and
 * listener pair before adding it.
 */
package com.dianping.configservice.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.dianping.apache.http.NameValuePair;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.nvnetwork.util.DateUtil;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.Log;
import com.dianping.utils.DSLog;

import java.util.List;

import org.json.JSONObject;

public class MyConfigService extends DefaultConfigService {
    public static final String TAG = MyConfigService.class.getSimpleName();
    public static final String ACTION_UPDATE_CONFIG = "com.dianping.dpmerchant.action.UPDATE_CONFIG";
    protected Context context;

    /**
     * Created lazily by getInstance. Later calls ignore their arguments and return this first
     * instance.
     */
    private static MyConfigService single = null;

    public static synchronized MyConfigService getInstance(Context context, MApiService service) {
        if(single == null){
            // Storing the application context keeps the instance from holding on to an activity.
            single = new MyConfigService(context.getApplicationContext(), service);
        }
        return single;
    }

    /**
     *  Call this class as a singleton. Do not instanciate it in other places.
     */
    public MyConfigService(Context context, MApiService service) {
        super(context, service);
        this.context = context;
    }


    @Override
    protected MApiRequest createRequest() {
        Uri.Builder uriBuilder = Uri.parse("https://mapi.example/mapi/").buildUpon();
        uriBuilder.appendPath("appconfig.mp");
        uriBuilder.appendQueryParameter("edper", DefaultAccountService.getInstance(context.getApplicationContext()).edper());
        uriBuilder.appendQueryParameter("sdk", Integer.toString(Build.VERSION.SDK_INT));
        return BasicMApiRequest.mapiGet(uriBuilder.toString(), CacheType.DISABLED);
    }

    @Override
    public void addListener(String name, ConfigChangeListener listener) {
        // Removing the pair first makes a repeated registration replace the earlier one instead of
        // sitting beside it.
        super.removeListener(name, listener);
        super.addListener(name, listener);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // The parent handles the response first. The header scan runs only afterwards, and any
        // failure in it is logged and swallowed.
        super.onRequestFinish(request, response);
        try {
            List<NameValuePair> pair = response.headers();
            Log.i(TAG, "pair" + pair);
            // Pass the server's Date header on to DateUtil
            for(NameValuePair p : pair) {
                // Header names are matched case-insensitively, and only the first Date header is
                // used.
                if("Date".equalsIgnoreCase(p.getName())) {
                    String date = p.getValue();
                    DateUtil.setHttpResponseDate(date);
                    break;
                }
            }
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void setConfig(JSONObject config) {
        dump();
        super.setConfig(config);
    }
}
