/*
 * Forwards click and view statistics events from script to the statistics SDK. Each method posts
 * to the UI thread and builds the value map with PMUtils.getMgeInfoLab. It derives a page info key
 * from the host context and writes the event to the channel named by "category", tagged with "bid"
 * and "cid". The two methods are identical except for writeModelClick versus writeModelView.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.utils.PMUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.Map;

import org.json.JSONObject;

@PCSBModule(name = "moduleStatistics", stringify = true)
public class PMStatisticsModule {
    @PCSBMethod
    public void click(final PCSHost host, final JSONObject jsonObject, PCSCallback callback) {
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null argument object records nothing. Missing "category", "bid" or "cid" keys
                // become empty strings through optString and are still sent.
                if (jsonObject != null) {
                    Map<String, Object> valLab = PMUtils.getMgeInfoLab(jsonObject);
                    String page_info_key = AppUtil.generatePageInfoKey(host.getContext());
                    Statistics.getChannel(jsonObject.optString("category")).writeModelClick(page_info_key, jsonObject.optString("bid"), valLab, jsonObject.optString("cid"));
                }
            }
        });
    }

    @PCSBMethod
    public void view(final PCSHost host, final JSONObject jsonObject, PCSCallback callback) {
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // This uses the same steps as click, but records a view event instead.
                if (jsonObject != null) {
                    Map<String, Object> valLab = PMUtils.getMgeInfoLab(jsonObject);
                    String page_info_key = AppUtil.generatePageInfoKey(host.getContext());
                    Statistics.getChannel(jsonObject.optString("category")).writeModelView(page_info_key, jsonObject.optString("bid"), valLab, jsonObject.optString("cid"));
                }
            }
        });
    }
}
