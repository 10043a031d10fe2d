/*
 * Builds history queries for sessions and sends every one through post, which attaches the
 * parameters, schedules the request and answers the HistoryMessageCallback. Each public query
 * picks a url type and usually fills a HistoryRequest.Param. Some also pass a LocalQuery that
 * reads stored messages if the request fails. On success, the parsed messages go to
 * MessageProcessor.onReceiveMessages as history. Results from both the server and the local path
 * are sorted by client timestamp before the callback sees them.
 */
package com.sankuai.xm.im.message.history;

import android.util.Base64;

import com.sankuai.xm.base.BaseConst;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches history messages from the server: each answer's data.res holds Base64 PMsgHistoryRes
 * packets whose msgs are message packets. The messages are stored like received ones and handed
 * to the callback oldest first; hasMore tells whether the server may hold more (a full page).
 * When the server cannot be reached, the stored messages answer instead.
 */
public class HistoryController {

    /**
     * The answer to a history query.
     */
    public interface HistoryMessageCallback {
        /**
         * sessionId is null for queries sent without a param, such as queryOneMessage; the list
         * arrives sorted by cts.
         */
        void onSuccess(SessionId sessionId, List<IMMessage> list, boolean hasMore);

        /**
         * Reached when the parameters cannot be set, or when a request fails and has no local
         * fallback.
         */
        void onFailure(int code, String reason);
    }

    /**
     * Receives every parsed history batch so it is stored like received messages; its return list
     * is the loss-check result.
     */
    private final MessageProcessor mProcessor;

    public HistoryController(MessageProcessor processor) {
        mProcessor = processor;
    }

    /**
     * The url type of a query by time or by id, per category.
     */
    private static int urlType(SessionId sessionId, boolean byId) {
        // Categories 3, 4 and 5 each have their own pair of url types, and every other category,
        // including 0, uses the default pair. For example, category 3 with byId true gives
        // TYPE_URL_GET_HISTORY_PUB_MSG_BY_MSG_ID.
        switch (sessionId.getCategory()) {
            case 3:
                return byId ? HttpConst.TYPE_URL_GET_HISTORY_PUB_MSG_BY_MSG_ID : HttpConst.TYPE_URL_GET_HISTORY_PUB_MSG_BY_TIME;
            case 4:
                return byId ? HttpConst.TYPE_URL_GET_KF_B_MSG_BY_ID : HttpConst.TYPE_URL_GET_KF_B_MSG_BY_RANGE;
            case 5:
                return byId ? HttpConst.TYPE_URL_GET_KF_C_V1_MSG_BY_ID_CHANNEL : HttpConst.TYPE_URL_GET_KF_HISTORY_MSG_BY_TIME;
            default:
                return byId ? HttpConst.TYPE_URL_GET_HISTORY_MSG_BY_ID : HttpConst.TYPE_URL_GET_HISTORY_MSG_BY_TIME;
        }
    }

    private static HistoryRequest.Param param(SessionId sessionId, long msgId, int limit) {
        // Time-based callers pass msgId 0 and add their bounds afterwards through setExtend.
        HistoryRequest.Param param = new HistoryRequest.Param();
        param.sessionId = sessionId;
        param.msgID = msgId;
        param.limit = limit;
        return param;
    }

    /**
     * Messages of the session older than startStamp (the newest for 0).
     */
    public void queryMessageHistoryByTime(SessionId sessionId, long startStamp, int limit,
                                          HistoryMessageCallback callback) {
        HistoryRequest.Param param = param(sessionId, 0, limit);
        // The stamp travels under the extend key "ts". The local fallback passes 0 as start and
        // startStamp as end to the stored-message query.
        param.setExtend("ts", startStamp);
        post(new HistoryRequest(HttpConst.getUrl(urlType(sessionId, false)), null), param, callback,
                localBefore(sessionId, 0, startStamp, limit));
    }

    public void queryMessageHistoryByTimeRange(SessionId sessionId, long startStamp, long endStamp, int count,
                                               HistoryMessageCallback callback) {
        HistoryRequest.Param param = param(sessionId, 0, count);
        // Both bounds go into one long array under "st-et", and the local fallback receives the
        // same two bounds.
        param.setExtend("st-et", new long[]{startStamp, endStamp});
        post(new HistoryTimeRangeRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_HISTORY_MSG_BY_TIME_RANGE), null),
                param, callback, localBefore(sessionId, startStamp, endStamp, count));
    }

    /**
     * Messages of the session older than msgId (the newest for 0).
     */
    public void queryMessageHistoryByID(SessionId sessionId, long msgId, int limit, HistoryMessageCallback callback) {
        // A local fallback exists only for msgId 0, the newest page. For an older anchor, a failed
        // request reaches onFailure, because the local query here takes no id bound.
        post(new HistoryRequest(HttpConst.getUrl(urlType(sessionId, true)), null), param(sessionId, msgId, limit),
                callback, msgId == 0 ? localBefore(sessionId, 0, 0, limit) : null);
    }

    public void queryKFBMessageHistoryByID(SessionId sessionId, long msgId, int count, HistoryMessageCallback callback) {
        // Uses the same fallback rule as queryMessageHistoryByID, but sends a
        // HistoryTimeRangeRequest to TYPE_URL_GET_KF_B_MSG_BY_ID.
        post(new HistoryTimeRangeRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_KF_B_MSG_BY_ID), null),
                param(sessionId, msgId, count), callback, msgId == 0 ? localBefore(sessionId, 0, 0, count) : null);
    }

    public void queryKFBMessageHistoryByTimeRange(SessionId sessionId, long startStamp, long endStamp, long bid,
                                                  int count, HistoryMessageCallback callback) {
        HistoryRequest.Param param = param(sessionId, 0, count);
        // Uses the same "st-et" range and local fallback as queryMessageHistoryByTimeRange, aimed
        // at TYPE_URL_GET_KF_B_MSG_BY_RANGE.
        param.setExtend("st-et", new long[]{startStamp, endStamp});
        post(new HistoryTimeRangeRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_KF_B_MSG_BY_RANGE), null), param,
                callback, localBefore(sessionId, startStamp, endStamp, count));
    }

    /**
     * Messages of one media kind (video, image, file) older than msgId.
     */
    public void queryMediaMessageById(long msgId, SessionId sessionId, BaseConst.RhinoMsgCategory category, int limit,
                                      HistoryMessageCallback callback) {
        HistoryRequest.Param param = param(sessionId, msgId, limit);
        // The server filters by the category's message type. On a failed newest-page request, the
        // local query filters stored messages by the same type with no time bounds.
        param.setExtend("type", category.getMsgType());
        post(new HistoryRequest(HttpConst.getUrl(HttpConst.TYPE_URL_QUERY_MEDIA_MSG), null), param, callback,
                msgId == 0 ? localOfType(sessionId, category.getMsgType(), limit) : null);
    }

    /**
     * The one message of the id, looked up on the server.
     */
    public void queryOneMessage(long msgId, HistoryMessageCallback callback) {
        // The body is built by hand instead of through param, so post gets a null param: the
        // callback receives a null sessionId and limit 1, and hasMore is true whenever one message
        // comes back.
        JSONObject body = new JSONObject();
        try {
            body.put("u", IMClient.getInstance().getUid());
            body.put("ai", IMClient.getInstance().getAppId());
            body.put("id", msgId);
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever keys were
            // added before it.
            IMLog.e(e);
        }
        HistoryRequest request = new HistoryRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_HISTORY_MSG_BY_SINGLE_MID), null);
        request.setParams(body);
        post(request, null, callback, null);
    }

    /**
     * size messages on each side of the message msgId in the session.
     */
    public void queryMessageContextById(long msgId, int size, SessionId sessionId, HistoryMessageCallback callback) {
        HistoryRequest.Param param = param(sessionId, msgId, size);
        // size is sent twice, as limit and under "ctx"; with no local fallback, a failed request
        // reaches onFailure.
        param.setExtend("ctx", size);
        post(new HistoryRequest(HttpConst.getUrl(HttpConst.TYPE_URL_PULL_CONTEXT_MSGS_BY_MSG_ID), null), param,
                callback, null);
    }

    /**
     * Fetches the session's messages up to the newest of the given ids, as many as there are ids,
     * so that messages lost on the way are stored; only those not stored before reach the
     * callback.
     */
    public void queryMessageHistoryLoss(final SessionId sessionId, List<Long> msgIds, HistoryMessageCallback callback) {
        // The largest id becomes the anchor; for example, ids 7, 12 and 9 give anchor 12 and limit
        // 3. A null list gives anchor 0 and limit 0, and limit 0 also makes hasMore false.
        long newest = 0;
        if (msgIds != null) {
            for (long msgId : msgIds) {
                newest = Math.max(newest, msgId);
            }
        }
        HistoryRequest.Param param = param(sessionId, newest, msgIds == null ? 0 : msgIds.size());
        // checkLoss makes the success path return only what onReceiveMessages returns, instead of
        // every parsed message.
        param.checkLoss = true;
        post(new HistoryNormalMsgRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_HISTORY_MSG_BY_MIDS), null), param,
                callback, null);
    }

    /**
     * The newest message of the session before endStamp that is not an event or notice.
     */
    public void queryLastNormalMessage(SessionId sessionId, long endStamp, HistoryMessageCallback callback) {
        HistoryRequest.Param param = param(sessionId, 0, 1);
        param.setExtend("et", endStamp);
        // Only CATEGORY_PUB uses the pub url. The fallback asks for at most one stored message,
        // with 0 as start and endStamp as end.
        int type = sessionId.getCategory() == IMConstant.Message.CATEGORY_PUB ? HttpConst.TYPE_URL_GET_LAST_PUB_NORMAL_MESSAGE
                : HttpConst.TYPE_URL_GET_LAST_IM_NORMAL_MESSAGE;
        post(new HistoryRequest(HttpConst.getUrl(type), null), param, callback, localBefore(sessionId, 0, endStamp, 1));
    }

    //------------------------------------------------------------------ local answers

    private interface LocalQuery {
        /**
         * Runs only in the failure path, so stored messages are read only when the request fails.
         */
        List<DBMessage> query();
    }

    private static LocalQuery localBefore(final SessionId sessionId, final long start, final long end, final int limit) {
        return new LocalQuery() {
            @Override
            public List<DBMessage> query() {
                // Passes start, end and limit straight through, with 0 as the message type
                // argument.
                return DBProxy.getInstance().getMessageDBProxy().getMessages(sessionId, start, end, limit, 0);
            }
        };
    }

    private static LocalQuery localOfType(final SessionId sessionId, final int msgType, final int limit) {
        return new LocalQuery() {
            @Override
            public List<DBMessage> query() {
                // Passes 0 for both stamps and the media type as the last argument.
                return DBProxy.getInstance().getMessageDBProxy().getMessages(sessionId, 0, 0, limit, msgType);
            }
        };
    }

    //------------------------------------------------------------------ request

    /**
     * Sends the request (with param when given) and answers the callback; a failed request is
     * answered from local when there is a local query, else with the failure.
     */
    private void post(final HistoryRequest request, final HistoryRequest.Param param,
                      final HistoryMessageCallback callback, final LocalQuery local) {
        // Without a param, as in queryOneMessage, there is no session and the page size is taken
        // as 1.
        final SessionId sessionId = param == null ? null : param.sessionId;
        final int limit = param == null ? 1 : param.limit;
        try {
            if (param != null) {
                // A JSONException here becomes failure code 10011, and nothing is sent.
                request.setParams(param);
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(10011, e.toString());
            }
            return;
        }
        request.setCallBack(new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws Exception {
                List<IMMessage> messages = parse(jsonObject);
                // Every parsed message is handed over as history so it gets stored; the returned
                // list is kept for the loss check.
                List<IMMessage> stored = mProcessor.onReceiveMessages(messages, IMConstant.RECEIVE_TYPE_HISTORY);
                // For loss checks the caller sees only the returned list; otherwise it sees all
                // parsed messages.
                List<IMMessage> result = param != null && param.checkLoss ? stored : messages;
                sortAscending(result);
                if (callback != null) {
                    // hasMore compares the parsed count, before any loss filtering, with the
                    // limit. For example, limit 20 with 20 parsed gives true, 19 gives false, and
                    // limit 0 always gives false.
                    callback.onSuccess(sessionId, result, limit > 0 && messages.size() >= limit);
                }
            }

            @Override
            public void onFailure(int code, String message) throws Exception {
                // Logged before the null-callback check, so failures are recorded even when nobody
                // listens.
                IMLog.e("HistoryController.onFailure, code=" + code + ", " + message);
                if (callback == null) {
                    return;
                }
                if (local == null) {
                    callback.onFailure(code, message);
                    return;
                }
                // Stored rows are converted and sorted like server results, and hasMore compares
                // the local count with the same limit. An empty local result still answers
                // onSuccess, not onFailure.
                List<IMMessage> result = new ArrayList<>();
                for (DBMessage dbMessage : local.query()) {
                    result.add(MessageUtils.dbMessageToIMMessage(dbMessage));
                }
                sortAscending(result);
                callback.onSuccess(sessionId, result, limit > 0 && result.size() >= limit);
            }
        });
        HttpScheduler.getInstance().post(request, 0);
    }

    private static void sortAscending(List<IMMessage> messages) {
        // Sorts in place by client timestamp; Collections.sort is stable, so messages with equal
        // cts keep their parsed order.
        Collections.sort(messages, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage lhs, IMMessage rhs) {
                return Long.compare(lhs.getCts(), rhs.getCts());
            }
        });
    }

    /**
     * The messages of data.res, each message once (by uuid).
     */
    static List<IMMessage> parse(JSONObject jsonObject) throws JSONException {
        List<IMMessage> messages = new ArrayList<>();
        // A missing data object or res array gives an empty list rather than an error.
        JSONObjectWrapper dataObj = new JSONObjectWrapper(jsonObject).getJsonObjectWrapper("data");
        JSONArray res = dataObj == null ? null : dataObj.getJsonArray("res");
        if (res == null) {
            return messages;
        }
        Set<String> uuids = new HashSet<>();
        for (int i = 0; i < res.length(); i++) {
            // Each res entry is one Base64 string, and an empty decode is skipped. Base64.decode
            // throws IllegalArgumentException on malformed input, and this method does not catch
            // it.
            byte[] buf = Base64.decode(res.getString(i), Base64.DEFAULT);
            if (buf == null || buf.length == 0) {
                continue;
            }
            // One PMsgHistoryRes can carry several message packets; a response with no msgs is
            // skipped.
            PMsgHistoryRes history = new PMsgHistoryRes();
            history.unmarshall(buf);
            byte[][] msgs = history.getMsgs();
            if (msgs == null) {
                continue;
            }
            for (byte[] msgBuf : msgs) {
                IMMessage message = MessageUtils.packetToIMMessage(msgBuf);
                // The uuid set keeps only the first message seen for each uuid across all packets,
                // and all messages with a null uuid count as one. A null conversion result is
                // skipped.
                if (message != null && uuids.add(message.getMsgUuid())) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }
}
