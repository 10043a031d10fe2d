/*
 * Reports page-view and page-disappear events to Statistics channels, either automatically through
 * autoPV and autoPD or explicitly through forcePV and forcePD. Per-page values live in the
 * PageInfo val-lab under the page info key. setPageInfo and forcePV store them, autoPV reads them,
 * and autoPD and forcePD (without user info) consume and clear them. A "channel" entry in those
 * values selects a named channel; otherwise the default channel is used. autoPV stamps a start
 * time that autoPD turns into a duration, so the two are expected in pairs for the same context.
 */
package com.dianping.diting.page;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.diting.DTUserInfo;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.report.ReportStrategyController;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PageStatisticsImpl extends PageStatistics {

    // 记录页面开始时间，用于计算停留时长
    private HashMap<String, Long> mPageDurationMap;

    public PageStatisticsImpl() {
        super();
        mPageDurationMap = new HashMap<>();
    }

    @Override
    public void autoPV(@NonNull Context context) {
        String pageKey = AppUtil.generatePageInfoKey(context);
        // Nothing happens when auto PV is off for the page, e.g. after setAutoModeEnable(false),
        // and no start time is recorded.
        if (Statistics.isAutoPVEnabled(pageKey)) {
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
            HashMap<String, Object> val = new HashMap<>();
            String cid = "";
            if (pageInfo != null) {
                val.putAll(pageInfo.getValLab());

                // 对自定义Map的值进行规范化
                if(val.containsKey("custom")){
                    Object customObj = val.get("custom");
                    if(customObj instanceof Map){
                        try {
                            JSONObject customConvertedJObj = new JSONObject();
                            Map<String,Object> customMap = (Map<String,Object>)customObj;
                            for (String key : customMap.keySet()) {
                                Object val2 = customMap.get(key);
                                if (val2 != null) {
                                    customConvertedJObj.put(key,val2.toString());
                                }
                            }
                            if(customConvertedJObj.length() > 0){
                                val.put("custom",customConvertedJObj);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }else if(!(customObj instanceof JSONObject)){
                        val.remove("custom");
                        pageInfo.getValLab().remove("custom");
                    }
                }


                // The channel is removed only from the copy, so the stored val-lab keeps it for
                // autoPD. It also becomes the PageInfo category, which is empty when no channel is
                // set.
                Object channelObj = val.remove("channel");
                if(channelObj != null) {
                    cid = channelObj.toString();
                }
                pageInfo.setCategory(cid);
            }

            // APP 获取 Scheme
            if (context instanceof Activity) {
                String schemeString = "";
                if(((Activity) context).getIntent().getData()!=null){
                    schemeString =  ((Activity) context).getIntent().getData().getHost();
                }

                JSONObject customJsonObj;
                Object customObj = val.get("custom");
                if(!(customObj instanceof JSONObject)){
                    customJsonObj = new JSONObject();
                }
                else{
                    customJsonObj = (JSONObject)customObj;
                }
                try {
                    customJsonObj.put("scheme",schemeString);
                    val.put("custom",customJsonObj);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            // 非默认channel
            if(TextUtils.isEmpty(cid)){
                Statistics.getChannel().writeAutoPageView(pageKey, val);
            }else{
                Statistics.getChannel(cid).writeAutoPageView(pageKey, val);
            }

            // The start time is taken after the record is written. A second autoPV before autoPD
            // overwrites it.
            mPageDurationMap.put(pageKey, System.currentTimeMillis());
        }
    }

    @Override
    public void autoPD(@NonNull Context context) {
        String pageKey = AppUtil.generatePageInfoKey(context);
        if (Statistics.isAutoPDEnabled(pageKey)) {
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
            HashMap<String, Object> val = new HashMap<>();
            String cid = "";
            if (pageInfo != null) {
                // 取出页面信息后清空
                val.putAll(pageInfo.getValLab());
                // Clearing here means values set for this page are not reused by the next autoPV.
                pageInfo.clearValLab();
                Object channelObj = val.remove("channel");
                if(channelObj != null) {
                    cid = channelObj.toString();
                }
            }
            // The duration is in milliseconds, sent as a string: a start at 1000 and an end at
            // 4500 gives "3500".
            if (mPageDurationMap.containsKey(pageKey)) {
                String duration = String.valueOf(System.currentTimeMillis() - mPageDurationMap.get(pageKey));
                val.put("duration", duration);
                mPageDurationMap.remove(pageKey);
            }
            if(TextUtils.isEmpty(cid)){
                Statistics.getChannel().writeAutoPageDisappear(pageKey, val);
            }else{
                Statistics.getChannel(cid).writeAutoPageDisappear(pageKey, val);
            }
            // 在退出时进行数据保存
            ReportStrategyController.saveCounterToCache(context.getApplicationContext());
        }
    }

    @Override
    public void setCid(@NonNull Context content, String tag) {
        String pageKey = AppUtil.generatePageInfoKey(content);
        // A null or empty tag leaves the page name unchanged.
        if (!TextUtils.isEmpty(tag)) {
            Statistics.resetPageName(pageKey, tag);
        }
    }

    @Override
    public void setPageInfo(@NonNull Context context, DTUserInfo userInfo) {
        String pageKey = AppUtil.generatePageInfoKey(context);
        // The channel is stored under "channel" so that autoPV and autoPD can pick it up later.
        // Null user info leaves the existing values untouched.
        if (userInfo != null) {
            HashMap<String, Object> val = new HashMap<>();
            userInfo.writeToMap(val);
            String channelName = userInfo.getChannel();
            if(!TextUtils.isEmpty(channelName)){
                val.put("channel",channelName);
            }
            Statistics.setValLab(pageKey, val);
        }
    }

    @Override
    public void setAutoModeEnable(@NonNull Context context, boolean enable) {
        String pageKey = AppUtil.generatePageInfoKey(context);
        // Page identification, auto PV and auto PD are switched together.
        if (enable) {
            Statistics.enablePageIdentify(pageKey);
            Statistics.enableAutoPV(pageKey);
            Statistics.enableAutoPD(pageKey);
        } else {
            Statistics.disablePageIdentify(pageKey);
            Statistics.disableAutoPV(pageKey);
            Statistics.disableAutoPD(pageKey);
        }
    }

    @Override
    public void forcePV(@NonNull Object refContext, @NonNull String cid, DTUserInfo userInfo) {
        String pageKey = AppUtil.generatePageInfoKey(refContext);
        // The page is registered and named with cid before the record is written.
        Statistics.addPageInfo(pageKey, cid);
        Statistics.resetPageName(pageKey, cid);
        HashMap<String, Object> val = new HashMap<>();
        String channelName = null;
        if (userInfo != null) {
            userInfo.writeToMap(val);
            channelName = userInfo.getChannel();
        }
        if(TextUtils.isEmpty(channelName)){
            Statistics.getChannel().writePageView(pageKey, cid, val);
        }else{
            Statistics.getChannel(channelName).writePageView(pageKey, cid, val);
            // "channel" is added only after writing, so it is not sent with this page view but is
            // stored for a following autoPD or forcePD.
            val.put("channel", channelName);
        }
        // 进行pd infos信息清理
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
        // The result is used without a null check, so a page info must exist for the key here. The
        // old values are cleared and replaced by this call's values.
        pageInfo.clearValLab();
        // 更新infosMap
        Statistics.setValLab(pageKey, val);
    }

    @Override
    public void forcePD(@NonNull Object refContext, String cid, DTUserInfo userInfo) {
        String pageKey = AppUtil.generatePageInfoKey(refContext);
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
        HashMap<String, Object> val = new HashMap<>();
        String channelName = null;
        // Given user info takes priority and leaves the stored val-lab untouched. Otherwise the
        // stored values are consumed and cleared, and their channel is used. No duration is added
        // and mPageDurationMap is not touched.
        if (userInfo != null) {
            userInfo.writeToMap(val);
            channelName = userInfo.getChannel();
        }else if(pageInfo!=null){
            val.putAll(pageInfo.getValLab());
            pageInfo.clearValLab();
            Object channelObj = val.remove("channel");
            if(channelObj != null) {
                channelName = channelObj.toString();
            }
        }
        if(TextUtils.isEmpty(channelName)){
            Statistics.getChannel().writePageDisappear(pageKey, cid, val);
        }else{
            Statistics.getChannel(channelName).writePageDisappear(pageKey, cid, val);
        }
    }
}
