/*
 * Builds the JSON body for fetching history between a start and end time, carried in the extension
 * entry "st-et" as a long array. Customer-service business sessions put the range, limit and
 * message id flat in the body. Every other category wraps them in a single "bs" entry. In both
 * paths the finished object goes to the inherited setParams(JSONObject).
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.protobase.ProtoSvid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTimeRangeRequest extends HistoryRequest {

    public HistoryTimeRangeRequest(String url, HttpJsonCallback callBack) {
        super(url, callBack);
    }

    @Override
    public void setParams(Param historyParam) throws JSONException {
        mParams = historyParam;
        JSONObject reqJsonObject = new JSONObject();
        reqJsonObject.put("u", AccountManager.getInstance().getUid());
        reqJsonObject.put("ai", AccountManager.getInstance().getAppId());

        if (historyParam.sessionId.getCategory() == IMConstant.Message.CATEGORY_KF_BUSINESS) {
            reqJsonObject.put("svid", ProtoSvid.SVID_KEFU);
            // Unlike the base request, "pu" here carries the sub chat id, not the own uid.
            reqJsonObject.put("pu", historyParam.sessionId.getSubChatId());
            reqJsonObject.put("kf", historyParam.sessionId.getChatId());
            reqJsonObject.put("id", historyParam.msgID);
            reqJsonObject.put("chid", historyParam.sessionId.getChannel());
            reqJsonObject.put("lm", historyParam.limit);

            if (historyParam.extend == null || !historyParam.extend.containsKey("st-et")) {
                // 非st-et的不处理
            } else {
                String[] fieldName = new String[]{"st", "et"};
                // Any value under "st-et" that is not a long[] throws ClassCastException here.
                long[] value = (long[]) historyParam.extend.get("st-et");
                // An array that is null or too short, e.g. {100}, sends the body without "st" and
                // "et" and leaves mQueryType unchanged.
                if (value == null || value.length < 2) {
                    setParams(reqJsonObject);
                    return;
                }

                for (int i = 0; i < 2; ++i) {
                    reqJsonObject.put(fieldName[i], value[i]);
                }
            }
        } else {
            reqJsonObject.put("svid", ProtoSvid.SVID_IM);

            // Without a usable range this path sends only uid, app id and service id, with no
            // limit or session block.
            if (historyParam.extend == null || !historyParam.extend.containsKey("st-et")) {
                // 非st-et的不处理
            } else {

                String[] fieldName = new String[]{"st", "et"};
                long[] value = (long[]) historyParam.extend.get("st-et");
                if (value == null || value.length < 2) {
                    setParams(reqJsonObject);
                    return;
                }
                // Only this path records "st-et" as the query type; the business path above never
                // sets it.
                mQueryType = "st-et";
                JSONArray jSONArray = new JSONArray();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("b", historyParam.sessionId.getChatId());
                // The limit sits inside the session entry here, not at the top level.
                jSONObject.put("lm", historyParam.limit);

                for (int i = 0; i < 2; ++i) {
                    jSONObject.put(fieldName[i], value[i]);
                }

                if (historyParam.sessionId.getCategory() == IMConstant.Message.CATEGORY_GROUP) {
                    jSONObject.put("g", 1);
                    jSONObject.put("ai", AccountManager.getInstance().getAppId());
                    // Negative join timestamps become 0, as in the base request.
                    jSONObject.put("jts", historyParam.jts > 0 ? historyParam.jts : 0);
                    jSONObject.put("chid", historyParam.sessionId.getChannel());
                } else {
                    jSONObject.put("g", 0);
                    jSONObject.put("ai", historyParam.sessionId.getPeerAppId());
                    jSONObject.put("chid", historyParam.sessionId.getChannel());
                }
                jSONArray.put(jSONObject);
                reqJsonObject.put("bs", jSONArray);
            }
        }

        setParams(reqJsonObject);
    }
}
