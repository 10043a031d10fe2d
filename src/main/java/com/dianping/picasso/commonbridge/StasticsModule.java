/*
 * Forwards "statistics" calls from JS to the Statistics SDK. trackMGE writes a custom event,
 * trackMV and trackMC write module view and click records, and trackPV resets the page and writes
 * a page view. Each method copies a JSON object of labels into a Map. Each one writes to the
 * default channel when "channel" is empty and to the named channel otherwise, keyed by
 * AppUtil.generatePageInfoKey on the host's context.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.PCSHost;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@Keep
@PCSBModule(name = "statistics", stringify = true)
public class StasticsModule {

    @PCSBMethod(name = "trackMGE")
    @Keep
    public void trackMGE(PCSHost pcsHost, JSONObject args) {
        String elementId = args.optString("elementId");
        String eventType = args.optString("eventType");
        EventInfo eventInfo = new EventInfo();
        eventInfo.element_id = elementId;
        String channel = args.optString("channel");
        // An absent index defaults to Integer.MAX_VALUE and is sent as the string "2147483647".
        int index = args.optInt("index", Integer.MAX_VALUE);
        String cid = args.optString("cid");
        // The userInfo entries become val_lab and keep their JSON value types through opt rather
        // than being turned into strings; a missing userInfo gives an empty map.
        JSONObject jsonObject = args.optJSONObject("userInfo");
        Map<String, Object> hashMap = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                hashMap.put(key, jsonObject.opt(key));
            }
        }

        eventInfo.nm = EventName.MGE;
        eventInfo.isAuto = 4;
        // val_bid is set only when there is an element id. It joins the page name, the element id
        // and the event type with underscores, with "click" renamed "tap", so page "home", element
        // "btn" and type "click" give "home_btn_tap".
        if (!TextUtils.isEmpty(eventInfo.element_id)) {
            eventInfo.val_bid = (Statistics.getPageName() + "_" + eventInfo.element_id + "_" + ("click".equals(eventType) ? "tap" : eventType));
        }
        // event_type keeps the raw value, so "click" stays "click" here even though val_bid uses
        // "tap".
        eventInfo.event_type = eventType;
        eventInfo.index = String.valueOf(index);
        eventInfo.val_cid = cid;
        eventInfo.val_lab = hashMap;
        Context context = pcsHost.getContext();
        if (TextUtils.isEmpty(channel)) {
            Statistics.getChannel().writeEvent(AppUtil.generatePageInfoKey(context), eventInfo);
        } else {
            Statistics.getChannel(channel).writeEvent(AppUtil.generatePageInfoKey(context), eventInfo);
        }
    }

    @PCSBMethod(name = "trackMV")
    @Keep
    public void trackMV(PCSHost pcsHost, JSONObject args) {
        String bid = args.optString("bid");
        String channel = args.optString("channel");
        String cid = args.optString("cid");
        // Here the labels are read from "val_lab", not from "userInfo" as in trackMGE; a missing
        // bid or cid is sent as an empty string.
        JSONObject jsonObject = args.optJSONObject("val_lab");
        Map<String, Object> valLab = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                valLab.put(key, jsonObject.opt(key));
            }
        }

        Context context = pcsHost.getContext();
        if (TextUtils.isEmpty(channel)) {
            Statistics.getChannel().writeModelView(AppUtil.generatePageInfoKey(context), bid, valLab, cid);
        } else {
            Statistics.getChannel(channel).writeModelView(AppUtil.generatePageInfoKey(context), bid, valLab, cid);
        }
    }

    /**
     * Takes the same inputs as trackMV and differs only in writing a click through
     * writeModelClick.
     */
    @PCSBMethod(name = "trackMC")
    @Keep
    public void trackMC(PCSHost pcsHost, JSONObject args) {
        String bid = args.optString("bid");
        String channel = args.optString("channel");
        String cid = args.optString("cid");
        JSONObject jsonObject = args.optJSONObject("val_lab");
        Map<String, Object> valLab = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                valLab.put(key, jsonObject.opt(key));
            }
        }

        Context context = pcsHost.getContext();
        if (TextUtils.isEmpty(channel)) {
            Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(context), bid, valLab, cid);
        } else {
            Statistics.getChannel(channel).writeModelClick(AppUtil.generatePageInfoKey(context), bid, valLab, cid);
        }
    }

    @PCSBMethod(name = "trackPV")
    @Keep
    public void trackPV(PCSHost pcsHost, JSONObject args) {
        String channel = args.optString("channel");
        String cid = args.optString("cid");
        JSONObject jsonObject = args.optJSONObject("val_lab");
        Map<String, Object> valLab = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                valLab.put(key, jsonObject.opt(key));
            }
        }

        // Unlike the other methods, trackPV first updates page state: it resets the page name with
        // cid and stores the labels under this page key, and only then writes the page view with
        // the same cid and labels.
        Statistics.resetPageName(AppUtil.generatePageInfoKey(pcsHost.getContext()), cid);
        Statistics.setValLab(AppUtil.generatePageInfoKey(pcsHost.getContext()), valLab);
        Context context = pcsHost.getContext();
        if (TextUtils.isEmpty(channel)) {
            Statistics.getChannel().writePageView(AppUtil.generatePageInfoKey(context), cid, valLab);
        } else {
            Statistics.getChannel(channel).writePageView(AppUtil.generatePageInfoKey(context), cid, valLab);
        }
    }

}
