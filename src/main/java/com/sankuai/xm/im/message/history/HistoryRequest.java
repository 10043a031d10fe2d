/*
 * Builds the JSON body for paging through a session's message history. setParams(Param) keeps the
 * Param, writes limit, own uid, app id and order, then adds a session block chosen by category:
 * public account, two customer-service kinds, or group/peer. It copies the first extension entry
 * and hands the object to the inherited setParams(JSONObject). The getters later let response
 * handling read back the Param, the chosen query type and its value, so they rely on setParams
 * having run first.
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.protobase.ProtoSvid;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRequest extends ElephantAuthRequest {
    /**
     * Set by setParams and read by the getters; it is null until then, so getHistoryExtendValue
     * would throw if called earlier.
     */
    protected Param mParams;
    /**
     * Key of the extension entry copied into the body, or null when none was copied.
     */
    protected String mQueryType;

    public void setParams(Param historyParam) throws JSONException {
        mParams = historyParam;

        JSONObject reqJsonObject = new JSONObject();
        reqJsonObject.put("lm", historyParam.limit);
        reqJsonObject.put("u", IMClient.getInstance().getUid());
        reqJsonObject.put("ai", IMClient.getInstance().getAppId());
        reqJsonObject.put("od", 0);

        if (historyParam.sessionId.getCategory() == IMConstant.Message.CATEGORY_PUB) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("u", historyParam.sessionId.getChatId());
            // A sub chat id of 0 sends the account as a one-element "ps" array with its channel;
            // otherwise the account and sub account go flat as "pa" and "pu".
            if (historyParam.sessionId.getSubChatId() == 0) {
                jSONObject.put("chid", historyParam.sessionId.getChannel());
                JSONArray jSONArray = new JSONArray();
                jSONArray.put(jSONObject);
                reqJsonObject.put("ps", jSONArray);
            } else {
                reqJsonObject.put("pa", historyParam.sessionId.getChatId());
                reqJsonObject.put("pu", historyParam.sessionId.getSubChatId());
                reqJsonObject.put("chid", historyParam.sessionId.getChannel());
            }
            reqJsonObject.put("svid", ProtoSvid.SVID_PUB);
        } else if (historyParam.sessionId.getCategory() == IMConstant.Message.CATEGORY_KF_BUSINESS) {
            reqJsonObject.put("kf", historyParam.sessionId.getChatId());
            // This overwrites the own uid written above with the sub chat id, and the own uid
            // moves to "pu".
            reqJsonObject.put("u", historyParam.sessionId.getSubChatId());
            reqJsonObject.put("chid", historyParam.sessionId.getChannel());
            reqJsonObject.put("pu", IMClient.getInstance().getUid());
            reqJsonObject.put("svid", ProtoSvid.SVID_KEFU);
        } else if (historyParam.sessionId.getCategory() == IMConstant.Message.CATEGORY_KF_CUSTOM) {
            reqJsonObject.put("kf", historyParam.sessionId.getChatId());
            reqJsonObject.put("chid", historyParam.sessionId.getChannel());
            reqJsonObject.put("svid", ProtoSvid.SVID_KEFU);
            reqJsonObject.remove("od"); // 此类会话不带排序参数

        } else {
            JSONArray jSONArray = new JSONArray();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("b", historyParam.sessionId.getChatId());
            if (historyParam.sessionId.getCategory() == IMConstant.Message.CATEGORY_GROUP) {
                jSONObject.put("g", 1);
                jSONObject.put("ai", IMClient.getInstance().getAppId());
                // Negative join timestamps are sent as 0, e.g. jts -5 gives 0 while 1200 stays
                // 1200.
                jSONObject.put("jts", historyParam.jts > 0 ? historyParam.jts : 0);
                jSONObject.put("chid", historyParam.sessionId.getChannel());
            } else {
                jSONObject.put("g", 0);
                jSONObject.put("ai", historyParam.sessionId.getPeerAppId());
                jSONObject.put("chid", historyParam.sessionId.getChannel());
            }
            jSONArray.put(jSONObject);
            reqJsonObject.put("bs", jSONArray);
            reqJsonObject.put("svid", ProtoSvid.SVID_IM);
        }

        // 只取第一个扩展字段作为queryType
        if (historyParam.extend != null) {
            // Only one entry is taken; with several keys the choice follows HashMap iteration
            // order, which is not fixed, though setExtend always leaves a single entry.
            for (String key : historyParam.extend.keySet()) {
                reqJsonObject.put(key, historyParam.extend.get(key));
                mQueryType = key;
                break;
            }
        }

        setParams(reqJsonObject);
    }

    public static class Param {
        public SessionId sessionId; // 会话
        public long msgID; // 消息ID
        public int limit; // 拉取消息条数
        public String url;
        public long jts;
        public boolean checkLoss;
        public HashMap<String, Object> extend; // 历史消息拉取时扩展字段

        /**
         * Replaces any earlier map, so setExtend("a", 1) then setExtend("b", 2) leaves only b.
         */
        public void setExtend(String key, Object value) {
            this.extend = new HashMap<>();
            this.extend.put(key, value);
        }
    }

    public HistoryRequest(String url, HttpJsonCallback aCallback) {
        super(url, aCallback);
    }

    // 历史消息拉取参数获取
    public Param getHistoryParams() {
        return mParams;
    }

    // 返回历史拉取的queryType，不存在则返回null
    public String getHistoryQueryType() {
        return mQueryType;
    }

    // 返回历史拉取queryType对应的value，不存在则返回null
    public Object getHistoryExtendValue() {
        return mParams.extend == null ? null : mParams.extend.get(mQueryType);
    }
}
