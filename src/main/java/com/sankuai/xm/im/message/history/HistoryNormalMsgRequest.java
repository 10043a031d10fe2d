/*
 * Builds the JSON body of a history request that anchors on one message id. It stores the given
 * Param and fills in the account uid, app id and message id. It then adds a peer description whose
 * shape and service id depend on the session category, and passes the finished object to the
 * inherited setParams(JSONObject) overload.
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.protobase.ProtoSvid;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryNormalMsgRequest extends HistoryRequest {

    public HistoryNormalMsgRequest(String url, HttpJsonCallback callBack) {
        super(url, callBack);
    }

    @Override
    public void setParams(Param historyParam) throws JSONException {
        mParams = historyParam;
        JSONObject reqJsonObject = new JSONObject();
        reqJsonObject.put("u", AccountManager.getInstance().getUid());
        reqJsonObject.put("ai", AccountManager.getInstance().getAppId());
        reqJsonObject.put("id", historyParam.msgID);

        JSONObject peerObj = new JSONObject();
        // Channel is fixed at 0 here rather than read from the session; this object becomes "bs"
        // for categories 1 and 2 or "ps" for category 3.
        peerObj.put("chid", 0);


        // Categories 1 and 2 differ only in the "g" flag (0 vs 1); a category other than 1, 2 or 3
        // gets no peer object at all.
        switch (historyParam.sessionId.getCategory()) {
            case 1:
                reqJsonObject.put("svid", ProtoSvid.SVID_IM);
                peerObj.put("b", historyParam.sessionId.getChatId());
                peerObj.put("ai", historyParam.sessionId.getPeerAppId());
                peerObj.put("g", 0);
                peerObj.put("jts", historyParam.jts);
                reqJsonObject.put("bs", peerObj);
                break;
            case 2:
                reqJsonObject.put("svid", ProtoSvid.SVID_IM);
                peerObj.put("b", historyParam.sessionId.getChatId());
                peerObj.put("ai", historyParam.sessionId.getPeerAppId());
                peerObj.put("g", 1);
                peerObj.put("jts", historyParam.jts);
                reqJsonObject.put("bs", peerObj);
                break;
            case 3:
                reqJsonObject.put("svid", ProtoSvid.SVID_PUB);
                peerObj.put("u", historyParam.sessionId.getChatId());
                reqJsonObject.put("ps", peerObj);
            default:
                break;
        }
        setParams(reqJsonObject);
    }
}
