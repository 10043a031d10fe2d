/*
 * Fetches app configuration from a fixed endpoint and records the server clock from each response.
 * The request URL carries the account's edper value and the device SDK level, and caching is
 * disabled. After the superclass handles a finished request, the response headers are scanned for
 * Date and its value is passed to DateUtil. setConfig calls dump() before the superclass stores
 * the new config.
 */
package com.dianping.serviceimpl.config;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.dianping.base.app.MerApplication;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.impl.DefaultConfigService;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.DateUtil;
import com.dianping.util.Log;
import com.dianping.utils.DSLog;
import com.dianping.utils.MApiRequestUtils;

import java.util.Iterator;
import java.util.List;

import com.dianping.apache.http.NameValuePair;
import org.json.JSONObject;

public class MyConfigService extends DefaultConfigService{
	
	public static final String TAG = MyConfigService.class.getSimpleName();
	public static final String ACTION_UPDATE_CONFIG = "com.dianping.dpmerchant.action.UPDATE_CONFIG";

	public MyConfigService(Context context, MApiService mapiService) {
		super(context, mapiService);
	}
	
	@Override
	protected MApiRequest createRequest() {
		Uri.Builder builder = Uri.parse("https://m.api.example/dpwedmer/").buildUpon();		
		builder.appendPath("wedmerappconfig.bin");
		builder.appendQueryParameter("edper", MerApplication.instance().accountService().edper());
        builder.appendQueryParameter("sdk", Integer.toString(Build.VERSION.SDK_INT));
        // CacheType.DISABLED keeps a stale cached config from being returned in place of a new
        // fetch.
        return MApiRequestUtils.mapiGet(this, builder.toString(), this, CacheType.DISABLED);
	}
	
	// Remove first so the same listener is never registered twice for a key
	@Override
    public void addListener(String key, ConfigChangeListener listener) {
		super.removeListener(key, listener);
        super.addListener(key, listener);
    }
	
	@Override
	public void onRequestFinish(MApiRequest request,
			MApiResponse response) {
		// The superclass runs first, so a failure while reading headers below cannot stop its
		// handling of the config response.
		super.onRequestFinish(request, response);
		try {
	        List<NameValuePair> list = response.headers();
	        Log.i(TAG, "pair" + list);
			// Take the server time from the first "Date" response header
			for (NameValuePair pair : list) {
					if("Date".equalsIgnoreCase(pair.getName())) {
			            DateUtil.setHttpResponseDate(pair.getValue());
			            break;
			        }
	        }
		}
		catch(Exception e) {
			DSLog.e(TAG, e.getMessage());
		}
	}
	
	@Override
	public void setConfig(JSONObject config) {
		dump();
		super.setConfig(config);
	}
}
