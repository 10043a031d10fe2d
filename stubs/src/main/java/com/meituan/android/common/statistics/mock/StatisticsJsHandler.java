// Stand-in for the statistics SDK's web bridge ("lxlog"): writes the page's events through the same channels.
package com.meituan.android.common.statistics.mock;

import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.JsonUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Arguments: {"nm": "PV"|"PD"|"MV"|"MC"|"ME"|"BO"|"BP", "category", "val_bid", "val_cid", "val_lab": {}}.
 */
public class StatisticsJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject args = jsBean() == null ? null : jsBean().argsJson;
        if (args == null) {
            jsCallbackErrorMsg("no arguments");
            return;
        }
        String nm = args.optString("nm");
        String category = args.optString("category");
        String bid = args.optString("val_bid", null);
        String cid = args.optString("val_cid", null);
        Map<String, Object> valLab = JsonUtil.jsonObjectToMap(args.optJSONObject("val_lab"));
        Channel channel = TextUtils.isEmpty(category) ? Statistics.getChannel() : Statistics.getChannel(category);
        String pageKey = jsHost() == null ? null : AppUtil.generatePageInfoKey(jsHost().getContext());
        if ("PV".equals(nm)) {
            channel.writePageView(pageKey, cid, valLab);
        } else if ("PD".equals(nm)) {
            channel.writePageDisappear(pageKey, cid, valLab);
        } else if ("MV".equals(nm)) {
            channel.writeModelView(pageKey, bid, valLab, cid);
        } else if ("MC".equals(nm)) {
            channel.writeModelClick(pageKey, bid, valLab, cid);
        } else if ("ME".equals(nm)) {
            channel.writeModelEdit(pageKey, bid, valLab, cid);
        } else if ("BO".equals(nm)) {
            channel.writeBizOrder(pageKey, bid, valLab, cid);
        } else if ("BP".equals(nm)) {
            channel.writeBizPay(pageKey, bid, valLab, cid);
        } else {
            jsCallbackErrorMsg("unknown event " + nm);
            return;
        }
        jsCallback();
    }
}
