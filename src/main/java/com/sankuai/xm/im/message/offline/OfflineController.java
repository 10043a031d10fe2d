/*
 * Pulls a user's offline messages from the server over HTTP for four categories, pages through
 * each result and hands parsed messages, notices and recalls to the message processor. pull() arms
 * a shared countdown and starts one request per category. Each OfflineJsonCallback decodes Base64
 * protobuf batches, dispatches each page to an IO thread and re-posts its own request while the
 * server returns a positive "next" offset. When a category ends (success, retries exhausted, or
 * module unsupported), offlineProcessFinished decrements the countdown, and the last one reports
 * that sync is complete. A per-user, per-category loss check queries message history for the
 * pulled sessions until it succeeds.
 */
package com.sankuai.xm.im.message.offline;

import android.os.SystemClock;
import android.util.Base64;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.login.util.LogRecordUtils;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.network.httpurlconnection.retry.DefaultRetryStrategy;
import com.sankuai.xm.proto.im.PIMCancelGroupMsg;
import com.sankuai.xm.proto.im.PIMCancelMsg;
import com.sankuai.xm.proto.im.PIMGroupNotice;
import com.sankuai.xm.proto.im.PIMNotice;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.ProtoIMIds;
import com.sankuai.xm.proto.kefu.PKFNotice;
import com.sankuai.xm.proto.kefu.PKFSendMsgReq;
import com.sankuai.xm.proto.kefu.ProtoKfIds;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sankuai.xm.proto.pub.PPubCancelMsg;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.ProtoPubIds;
import com.sankuai.xm.protobase.ProtoSvid;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineController {
    private final static String TAG = "OfflineController::";
    /**
     * Preference key prefixes for the per-category loss-check flag; needCheckMessageLoss and
     * setMessageLossChecked append "_" and the uid, so the flag is kept separately for each user.
     */
    public final static String OFFLINE_CHECK_STATUS_KEY = "IMLIB_IM-OFFLINE-CHECK-LOSS";
    public final static String GRP_OFFLINE_CHECK_STATUS_KEY = "IMLIB_IM-GRP-OFFLINE-CHECK-LOSS";
    public final static String PUB_OFFLINE_CHECK_STATUS_KEY = "IMLIB_IM-PUB-OFFLINE-CHECK-LOSS";
    public final static String KF_OFFLINE_CHECK_STATUS_KEY = "IMLIB_IM-KF-OFFLINE-CHECK-LOSS";
    // 一次最大支持拉取的离线消息数
    public final static int PULL_MSG_NUM = 200;
    private static final int PULL_MSG_TIME_OUT = 10 * 1000; //单次请求超时拉取时间
    private static final int OFFLINE_COUNT = 4;  //离线同步完成计数的初始值
    private MessageProcessor mProcessor;
    /**
     * Countdown shared by all category callbacks. -1 means no login round is active, pull() sets
     * it to OFFLINE_COUNT, and each finished category decrements it; only reaching 0 reports sync
     * completion. It is atomic because finishes come both from HTTP callbacks and from IO-thread
     * tasks.
     */
    private AtomicInteger mOfflineFinishedCount = new AtomicInteger(-1);  //离线消息同步完毕标识
    public static final int PULL_OFFLINE_REASON_LOGIN = 0;
    public static final int PULL_OFFLINE_REASON_LOST = 1;

    public OfflineController(MessageProcessor processor) {
        mProcessor = processor;
    }

    /**
     * The counter must be set before any request, because an unsupported category calls
     * offlineProcessFinished synchronously inside pullOfflineMessages and would otherwise see -1
     * and be ignored. Four requests match OFFLINE_COUNT = 4; adding or removing a category here
     * needs that count changed, or completion is reported too early or never.
     */
    public void pull() {
        mOfflineFinishedCount.getAndSet(OFFLINE_COUNT);
        pullOfflineMessages(PULL_OFFLINE_REASON_LOGIN, 1);
        pullOfflineMessages(PULL_OFFLINE_REASON_LOGIN, 2);
        pullOfflineMessages(PULL_OFFLINE_REASON_LOGIN, 3);
        pullOfflineMessages(PULL_OFFLINE_REASON_LOGIN, 5);
    }

    /**
     * Builds and posts the first page request for one category, starting at offset "os" 0 with
     * page size PULL_MSG_NUM.
     */
    public void pullOfflineMessages(int reason, int category) {
        //向服务器拉取离线消息，分4类，单聊、群聊、公众号、客服
        if (!checkCondition(category) && reason != PULL_OFFLINE_REASON_LOST) {
            offlineProcessFinished(category);
            return ;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("u", IMClient.getInstance().getUid());
        params.put("ai", IMClient.getInstance().getAppId());
        params.put("dt", (byte)1);
        params.put("od", 0);
        params.put("os", 0);
        params.put("lm", PULL_MSG_NUM);
        String url = null;
        // Personal and group pulls append the reason to the URL query; pub and kf URLs carry none.
        // "svid" selects the service: IM for personal and group, PUB and KEFU for the other two.
        if (category == IMConstant.Message.CATEGORY_PERSONAL){
            params.put("svid", ProtoSvid.SVID_IM);
            url = HttpConst.getUrl(HttpConst.TYPE_URL_GET_OFFLINE_MSG) + "?reason=" + reason;
        } else if (category == IMConstant.Message.CATEGORY_GROUP){
            params.put("svid", ProtoSvid.SVID_IM);
            url = HttpConst.getUrl(HttpConst.TYPE_URL_GET_OFFLINE_GRP_MSG)+ "?reason=" + reason;
        } else if (category == IMConstant.Message.CATEGORY_PUB){
            params.put("svid", ProtoSvid.SVID_PUB);
            url = HttpConst.getUrl(HttpConst.TYPE_URL_GET_OFFLINE_PUB_MSG);
        } else if (category == IMConstant.Message.CATEGORY_KF_CUSTOM){
            params.put("svid", ProtoSvid.SVID_KEFU);
            url = HttpConst.getUrl(HttpConst.TYPE_URL_GET_OFFLINE_KF_MSG);
        }
        ElephantAuthRequest offlineRequest = new ElephantAuthRequest(url, params, null);
        // The callback keeps the request so it can re-post it for the next page. One callback
        // instance therefore lives across all pages of a category and accumulates their messages.
        OfflineJsonCallback callback = new OfflineJsonCallback(offlineRequest, category, reason);
        offlineRequest.setCallBack(callback);
        offlineRequest.setRetryStrategy(new DefaultRetryStrategy());
        HttpScheduler.getInstance().post(offlineRequest, 0);
    }

    /**
     * Maps the raw category numbers used by pull() (1, 2, 3, 5) to module switches; any other
     * number counts as supported.
     */
    private boolean checkCondition(int category){
        boolean result = true;
        switch(category) {
            case 1:
                result = ModuleConfig.support(ModuleConfig.Module.PEER_CHAT);
                break;
            case 2:
                result = ModuleConfig.support(ModuleConfig.Module.GROUP_CHAT);
                break;
            case 3:
                result = ModuleConfig.support(ModuleConfig.Module.PUB_CHAT);
                break;
            case 5:
                result = ModuleConfig.support(ModuleConfig.Module.KF_CUSTOM);
                break;
        }
        return result;
    }

    /**
     * Per-category HTTP callback that parses each page, forwards it, and drives both paging and
     * the final finish call.
     */
    private class OfflineJsonCallback extends HttpJsonCallback {
        private ElephantAuthRequest mRequest;
        private int mCategory;
        /**
         * Messages from every page so far. They are handed over as the complete list once the last
         * page arrives or a request finally fails.
         */
        private List<IMMessage> mMessages;
        private long mStartTime;
        private int mReason;

        public OfflineJsonCallback(ElephantAuthRequest request, int category, int reason) {
            mRequest = request;
            mCategory = category;
            mReason = reason;
            mMessages = new ArrayList<>();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Logs the page offset and limit read back from the request params "os" and "lm",
            // defaulting to 0 and PULL_MSG_NUM. It then records the start time used for the
            // success event's duration.
            offlineStartEvent(mRequest.getParam("os") == null ? 0 : (Integer)mRequest.getParam("os"),
                    mRequest.getParam("lm") == null ? PULL_MSG_NUM : (Integer)mRequest.getParam("lm"), mReason, mCategory);
            mStartTime = SystemClock.uptimeMillis();
        }

        @Override
        public void onSuccess(JSONObject result) throws Exception {
            JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
            JSONObjectWrapper dataObj = wrapper.getJsonObjectWrapper("data");
            // Each element of "res" is a Base64 string holding a PMsgHistoryRes, whose getMsgs()
            // yields raw message protos. An empty or absent array means the server has nothing
            // more.
            JSONArray jsonRes = dataObj.getJsonArray("res");
            if(jsonRes != null && jsonRes.length() != 0){
                OfflineMessageResponse response = new OfflineMessageResponse(mCategory);
                List<IMMessage> offlineMessages = response.mMessages;
                List<IMMessage> offlineCancelMessages = response.mCancelMessages;
                List<IMNotice> offlineNotices = response.mNotices;
                for(int i = 0; i < jsonRes.length(); i++){
                    //解析msg
                    String msg = jsonRes.getString(i);
                    // A string that decodes to an empty buffer is skipped rather than
                    // unmarshalled.
                    byte[]buf = Base64.decode(msg, Base64.DEFAULT);
                    if(buf != null && buf.length != 0) {
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);
                        byte[][] messages = proto.getMsgs();
                        if (messages != null) {
                            parseOfflineMessages(messages, offlineMessages, offlineCancelMessages, offlineNotices);
                        }
                    }
                }
                // "next" is the offset of the following page; a value of 0 or below marks this
                // page as the last.
                int next = dataObj.getInt("next");
                offlineSuccessEvent(next, offlineMessages.size(), mStartTime, mCategory);
                // Messages are accumulated before the last-page check. On the last page
                // mAllMessages points at this same list, so the finish step sees messages from all
                // pages; for example, pages of 200, 200 and 37 give a list of 437.
                mMessages.addAll(offlineMessages);
                if (next <= 0) {
                    response.mAllMessages = mMessages;
                }

                // Each page is dispatched to the IO thread as it arrives. The finish call happens
                // inside that task only when mAllMessages was set.
                onPullOfflineMessage(response);

                if(next > 0){
                    IMLog.d("PullOffLineMsgTask.run, next > 0, next=" + next);
                    // The same request object is re-posted with its offset moved to next and a
                    // fresh retry strategy, so the retry count starts over for each page.
                    mRequest.updateParam("os", next);
                    mRequest.setRetryStrategy(new DefaultRetryStrategy());
                    HttpScheduler.getInstance().post(mRequest, 1000);
                }

            }else{
                // An empty page ends the category as a success with whatever earlier pages
                // collected. Unlike a normal last page, this finish runs here in the callback
                // rather than on the IO thread.
                IMLog.w("OfflineJsonCallback, Res = 0");
                onPullOfflineMessageFinished(true, mCategory, mMessages);
                offlineSuccessEvent(0, 0, mStartTime, mCategory);
            }
        }

        @Override
        public void onFailure(int code, String message) throws Exception {
            // Every failed attempt is logged, but the category is finished, as unsuccessful, only
            // once the current retry count reaches the limit; earlier failures finish nothing.
            offlineFailedEvent(code, mCategory);

            if(mRequest.getRetryStrategy().getCurrentRetryCount() >= mRequest.getRetryStrategy().getRetries()){
                onPullOfflineMessageFinished(false, mCategory, mMessages);
            }
        }

        /**
         * 解析消息, 并把解析出来的协议转换成Message
         * @param msgProtos
         */
        private void parseOfflineMessages(byte[][] msgProtos, List<IMMessage> msgList, List<IMMessage> cancelMsgList, List<IMNotice> noticeList){
            // Empty entries are logged and skipped; the rest are routed by URI into sends, recalls
            // and notices.
            for(byte[] msgBuf : msgProtos){
                if(msgBuf == null || msgBuf.length == 0){
                    IMLog.e(TAG + "parseOfflineMessages => some thing wrong in server");
                    continue;
                }

                // The header is read only to find the URI: a 4-byte length, the 4-byte URI and a
                // 2-byte field are consumed. The matching proto type then unmarshalls the whole
                // buffer from its start. Unrecognised URIs fall through the switch and are
                // dropped.
                ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
                protoBuf.getInt(); // len
                int uri = protoBuf.getInt();
                protoBuf.getShort();
                switch (uri){
                    case ProtoIMIds.URI_IM_SEND_MSG:
                        PIMSendMsg pimSendMsg = new PIMSendMsg();
                        pimSendMsg.unmarshall(msgBuf);
                        IMMessage msg = MessageUtils.protoToIMMessage(pimSendMsg);
                        if (msg != null) {
                            msgList.add(msg);
                        }
                        break;
                    case ProtoIMIds.URI_IM_SEND_GROUP_MSG:
                        PIMSendGroupMsg grpMsg = new PIMSendGroupMsg();
                        grpMsg.unmarshall(msgBuf);
                        IMMessage grpIMMessage = MessageUtils.protoToIMMessage(grpMsg);
                        if (grpIMMessage != null) {
                            msgList.add(grpIMMessage);
                        }
                        break;
                    case ProtoKfIds.URI_KF_SEND_MSG_REQ:
                        PKFSendMsgReq pkfSendMsgKFReq = new PKFSendMsgReq();
                        pkfSendMsgKFReq.unmarshall(msgBuf);
                        IMMessage kfCMsg = MessageUtils.protoToIMMessage(pkfSendMsgKFReq);
                        msgList.add(kfCMsg);
                        break;
                    case ProtoPubIds.URI_PUB_SEND_MSG_KF_REQ:
                        PPubSendMsgKFReq kfReq = new PPubSendMsgKFReq();
                        kfReq.unmarshall(msgBuf);
                        IMMessage kfMsg = MessageUtils.protoToIMMessage(kfReq);
                        if (kfMsg != null) {
                            msgList.add(kfMsg);
                        }
                        break;
                    case ProtoPubIds.URI_PUB_SEND_MSG_REQ:
                        PPubSendMsgReq req = new PPubSendMsgReq();
                        req.unmarshall(msgBuf);
                        IMMessage pubMsg = MessageUtils.protoToIMMessage(req);
                        if (pubMsg != null) {
                            msgList.add(pubMsg);
                        }
                        break;
                    case ProtoIMIds.URI_IM_CANCEL_MSG:
                        PIMCancelMsg cancelMsg = new PIMCancelMsg();
                        cancelMsg.unmarshall(msgBuf);
                        IMMessage cancelIMMessage = MessageUtils.protoToIMMessage(cancelMsg);
                        cancelMsgList.add(cancelIMMessage);
                        break;
                    case ProtoIMIds.URI_IM_CANCEL_GROUP_MSG:
                        PIMCancelGroupMsg cancelGroupMsg = new PIMCancelGroupMsg();
                        cancelGroupMsg.unmarshall(msgBuf);
                        IMMessage cancelGrpIMMessage = MessageUtils.protoToIMMessage(cancelGroupMsg);
                        cancelMsgList.add(cancelGrpIMMessage);
                        break;
                    case ProtoPubIds.URI_PUB_CANCEL_MSG:
                        PPubCancelMsg cancelPubMsg = new PPubCancelMsg();
                        cancelPubMsg.unmarshall(msgBuf);
                        IMMessage cancelPubIMMessage = MessageUtils.protoToIMMessage(cancelPubMsg);
                        cancelMsgList.add(cancelPubIMMessage);
                        break;
                    case ProtoIMIds.URI_IM_NOTICE:
                        PIMNotice imNotice = new PIMNotice();
                        imNotice.unmarshall(msgBuf);
                        IMNotice notice = MessageUtils.protoToIMNotice(imNotice);
                        noticeList.add(notice);
                        break;
                    case ProtoIMIds.URI_IM_GROUP_NOTICE:
                        PIMGroupNotice grpNotice = new PIMGroupNotice();
                        grpNotice.unmarshall(msgBuf);
                        IMNotice gNotice = MessageUtils.protoToIMNotice(grpNotice);
                        noticeList.add(gNotice);
                        break;
                    case ProtoKfIds.URI_KF_NOTICE:
                        PKFNotice kPkfNotice = new PKFNotice();
                        kPkfNotice.unmarshall(msgBuf);
                        IMNotice pkfNotice = MessageUtils.protoToIMNotice(kPkfNotice);
                        noticeList.add(pkfNotice);
                        break;
                }
            }
        }

        /**
         * Event names depend on category: group and personal have their own, and every other
         * category (pub and kf alike) shares the pb-prefixed name. The success and failure events
         * below use the same split.
         */
        private void offlineStartEvent(int offset, int limit, int reason, int category) {
            Map<String, Object> params = new HashMap<>();
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("reason", reason);

            if (category == IMConstant.Message.CATEGORY_GROUP) {
                LogRecordUtils.logEvent("gpofst", params);
            } else if (category == IMConstant.Message.CATEGORY_PERSONAL) {
                LogRecordUtils.logEvent("imofst", params);
            } else {
                LogRecordUtils.logEvent("pbofst", params);
            }
        }

        /**
         * Elapsed time is the uptime difference from mStartTime, which onPreExecute sets.
         */
        private void offlineSuccessEvent(int next, int count, long startTs, int category) {
            Map<String, Object> params = new HashMap<>();
            params.put("count", count);
            params.put("next", next);
            params.put("net", NetMonitor.detectNetwork(IMClient.getInstance().getContext()));
            params.put("time", SystemClock.uptimeMillis() - startTs);

            if (category == IMConstant.Message.CATEGORY_GROUP) {
                LogRecordUtils.logEvent("gpofss", params);
            } else if (category == IMConstant.Message.CATEGORY_PERSONAL) {
                LogRecordUtils.logEvent("imofss", params);
            } else {
                LogRecordUtils.logEvent("pbofss", params);
            }
        }

        private void offlineFailedEvent(int res, int category) {
            Map<String, Object> params = new HashMap<>();
            params.put("reason", res);
            params.put("net", NetMonitor.detectNetwork(IMClient.getInstance().getContext()));

            if (category == IMConstant.Message.CATEGORY_GROUP) {
                LogRecordUtils.logEvent("gpofer", params);
            } else if (category == IMConstant.Message.CATEGORY_PERSONAL) {
                LogRecordUtils.logEvent("imofer", params);
            } else {
                LogRecordUtils.logEvent("pbofer", params);
            }
        }

    }

    /**
     * Processes one page on the IO thread in a fixed order: messages, then notices, then recalls,
     * then the finish step on the last page only.
     */
    private void onPullOfflineMessage(final OfflineMessageResponse response) {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                IMLog.d("____________onPullOfflineMessage start , " + response.mCategory
                        + ",response.mAllMessages=" + (response.mAllMessages == null ? 0 : response.mAllMessages.size()));
                // 消息的转换处理
                if (response.mMessages != null && response.mMessages.size() > 0) {
                    // Messages pass through checkAndSupplyChannel with channel -1 before the
                    // processor sees them. The processor returns the subset to announce, and only
                    // a non-empty subset is notified.
                    MessageUtils.checkAndSupplyChannel(response.mMessages, (short) -1);
                    List<IMMessage> notifyMessage = mProcessor.onReceiveMessages(response.mMessages, 1);
                    IMLog.d("____________onPullOfflineMessage start , " + response.mCategory
                            + ",notifyMessage=" + (notifyMessage == null ? 0 : notifyMessage.size()));
                    if (notifyMessage != null && !notifyMessage.isEmpty()) {
                        mProcessor.notifyReceiveMessage(notifyMessage, true);
                    }
                }
                // 通知消息的转换处理
                if (response.mNotices != null && response.mNotices.size() > 0) {
                    IMClient.getInstance().getNoticeProcessor().onReceiveNotices(response.mNotices);
                }
                // 撤回消息的转换处理
                if (response.mCancelMessages != null && response.mCancelMessages.size() > 0) {
                    MessageUtils.checkAndSupplyChannel(response.mCancelMessages, (short) -1);
                    mProcessor.onReceiveCancelMessages(response.mCancelMessages);
                }
                // 同步完毕处理
                if (response.mAllMessages != null) {
                    onPullOfflineMessageFinished(true, response.mCategory, response.mAllMessages);
                }
            }
        });
    }

    /**
     * Ends a category: runs the loss check if it has not yet succeeded for this user and category,
     * then counts the category down in every case.
     */
    private void onPullOfflineMessageFinished(boolean success, int category, List<IMMessage> msgList) {
        boolean checkLoss = needCheckMessageLoss(category);
        if (checkLoss) {
            // Messages held by the data-migration processor for this category are added to the
            // check list, then cleared there. This appends to the caller's list, which is the
            // callback's accumulated mMessages.
            List<IMMessage> originMessages = IMClient.getInstance().getDataMigrateProcessor().getOriginMessagesByCategory(category);
            if (originMessages != null && !originMessages.isEmpty()) {
                msgList.addAll(originMessages);
                IMClient.getInstance().getDataMigrateProcessor().clearOriginMessagesByCategory(IMClient.getInstance().getUid(), category);
            }
            // Pub sessions are re-queried by session with arguments 0 and 100, while group and
            // personal sessions are queried with their collected message ids; kf sessions get no
            // query.
            Map<SessionId, List<Long>> map = classifyBySession(msgList);
            if (map.size() > 0){
                for (SessionId sessionId : map.keySet()) {
                    if (category == IMConstant.Message.CATEGORY_PUB){
                        //公众号消息，统一向服务器拉取
                        mProcessor.getHistoryController().queryMessageHistoryByID(sessionId, 0, 100, null);
                    }else if (category == IMConstant.Message.CATEGORY_GROUP || category == IMConstant.Message.CATEGORY_PERSONAL){
                        //如果是单聊或者群聊消息，根据msgid去拉取消息，看看有没有消息丢失
                        List<Long> msgIds = map.get(sessionId);
                        mProcessor.getHistoryController().queryMessageHistoryLoss(sessionId, msgIds, null);
                    }
                }
            }
            // The flag is written only on success, so a category that failed after retries is
            // checked again at its next finish.
            if (success) {
                setMessageLossChecked(category);
            }
        }
        offlineProcessFinished(category);
    }

    /**
     * Groups message ids by the session obtained from chat id, peer uid, category, peer app id and
     * channel, keeping list order within each session. For messages A(s1), B(s2), C(s1) the map is
     * s1 → [A, C], s2 → [B].
     */
    private Map<SessionId, List<Long>> classifyBySession(List<IMMessage> list) {
        Map<SessionId, List<Long>> map = new HashMap<>();
        for (IMMessage msg : list) {
            SessionId sessionId = SessionId.obtain(msg.getChatId(), msg.getPeerUid(), msg.getCategory(), msg.getPeerAppId(), msg.getChannel());
            List<Long> idList;
            if (map.containsKey(sessionId)) {
                idList = map.get(sessionId);
            } else {
                idList = new ArrayList<>();
                map.put(sessionId, idList);
            }
            idList.add(msg.getMsgId());
        }
        return map;
    }

    /**
     * The stored value is 0 until setMessageLossChecked writes 1, so a user and category with no
     * stored value is checked.
     */
    private boolean needCheckMessageLoss(int category) {
        boolean needCheck = true;
        String key = "";
        if (category == IMConstant.Message.CATEGORY_PERSONAL){
            key = OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }else if (category  == IMConstant.Message.CATEGORY_GROUP){
            key = GRP_OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }else if (category  == IMConstant.Message.CATEGORY_PUB){
            key = PUB_OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }else if (category  == IMConstant.Message.CATEGORY_KF_CUSTOM){
            key = KF_OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }
        int checkStatus = IMSharedPreference.getInstance().getInt(key, 0);
        return (checkStatus == 0) ? needCheck : false;
    }

    private void setMessageLossChecked(int category) {
        String key = "";
        if (category == IMConstant.Message.CATEGORY_PERSONAL){
            key = OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }else if (category  == IMConstant.Message.CATEGORY_GROUP){
            key = GRP_OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }else if (category  == IMConstant.Message.CATEGORY_PUB){
            key = PUB_OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }else if (category  == IMConstant.Message.CATEGORY_KF_CUSTOM){
            key = KF_OFFLINE_CHECK_STATUS_KEY + "_" + IMClient.getInstance().getUid();
        }
        // Stores 1 under the same per-user key that needCheckMessageLoss reads.
        IMSharedPreference.apply(IMSharedPreference.getInstance().putInt(key, 1));
    }

    /**
     * getAndAdd(0) only reads the value. When no round is active (-1), nothing is counted, so
     * lost-reason pulls outside a round do not trigger completion. Example: after pull() the value
     * goes 4 → 3 → 2 → 1 → 0 as categories finish; at 0 completion is notified and the counter is
     * reset to -1.
     */
    private void offlineProcessFinished(int category) {
        if (mOfflineFinishedCount.getAndAdd(0) != -1) {
            if(mOfflineFinishedCount.decrementAndGet() == 0) {
                if (mProcessor != null) {
                    mProcessor.notifySyncMessageComplete();
                }
                mOfflineFinishedCount.getAndSet(-1);
            }
            IMLog.i("____________offlineProcessFinished: " + mOfflineFinishedCount + ", category:" + category);
        }
    }
}
