/*
 * Handles read receipts: it sends a receipt upstream when the local user reads someone else's
 * message, reacts to incoming receipt notices, and fetches receipt details or counts over HTTP
 * into the receipt table. When a notice comes from another uid, the count is fetched again and
 * passed to a snapshot of the registered listeners. When the notice carries the local uid, the
 * stored message is marked receipted and the message and session processors are notified. A static
 * uuid-to-stamp map tracks count requests, so an older queued count request for a uuid is
 * cancelled once a newer one for the same uuid exists.
 */
package com.sankuai.xm.im.message.receipt;

import android.text.TextUtils;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.db.bean.DBReceipt;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.message.bean.Receipt;
import com.sankuai.xm.im.proto.IMProtoHandler;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.proto.im.PIMReceiptGroupMsg;
import com.sankuai.xm.proto.im.PIMReceiptMsg;
import com.sankuai.xm.protobase.ProtoSvid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptController {
    private static final String TAG = "ReceiptController::";

    /**
     * Guarded by this; callbacks never iterate it directly, only a copy taken under the lock.
     */
    private HashSet<IMClient.ReadReceiptListener> mReadReceiptListeners = new HashSet<IMClient.ReadReceiptListener>();
    /**
     * Static, so it is shared by every controller. It maps a message uuid to the stamp of the most
     * recently created count request; FetchReceiptCountResult writes it in its constructor and
     * reads it in onPreExecute.
     */
    private static ConcurrentMap<String, Long> sTaskMap = new ConcurrentHashMap<String, Long>();

    public void registerReadReceiptListener(IMClient.ReadReceiptListener listener) {
        synchronized (this) {
            mReadReceiptListeners.add(listener);
        }
    }

    public void unRegisterReadReceiptListener(IMClient.ReadReceiptListener listener) {
        synchronized (this) {
            mReadReceiptListeners.remove(listener);
        }
    }

    /**
     * The message lookup is asynchronous. A receipt goes out only for a message that came from
     * another uid, asks for a receipt and already has a non-zero server msgId; each rejection just
     * logs and returns.
     */
    public void sendReceiptRead(final String uuid, int category) {
        DBProxy.getInstance().getMessageDBProxy().get(category, uuid, new Callback<DBMessage>() {
            @Override
            public void onSuccess(DBMessage message) {
                if (message.getFromUid() == IMClient.getInstance().getUid()) {
                    IMLog.e(TAG + "sendReceiptRead => msg is from yourself.");
                    return;
                }
                if (!message.isReceipt()) {
                    IMLog.e(TAG + "sendReceiptRead => msg is not receipt.");
                    return;
                }
                if (message.getMsgId() == 0) {
                    IMLog.e(TAG + "sendReceiptRead => msgId is zero.");
                    return;
                }
                sendReceiptRead(message); //发送已读回执
            }

            @Override
            public void onFailure(int code, String reason) {
                IMLog.e(TAG + "sendReceiptRead => msg not found.");
            }
        });
    }

    /**
     * fromUid decides the path: another user's receipt changes the counts, so they are fetched
     * again, while the local uid means the local copy of the message is updated instead.
     */
    public void onReceiveReceiptReadMessage(final long msgId, final String uuid, long fromUid, int category) {
        if (fromUid != IMClient.getInstance().getUid()) {
            queryReceiptCount(msgId, uuid, new Callback<Receipt>() {
                @Override
                public void onSuccess(Receipt receipt) {
                    // 回调接口
                    HashSet<IMClient.ReadReceiptListener> listeners = new HashSet<IMClient.ReadReceiptListener>();
                    // Copying under the lock lets listeners register or unregister while callbacks
                    // run, without holding the lock during listener calls.
                    synchronized (ReceiptController.this) {
                        listeners.addAll(mReadReceiptListeners);
                    }
                    for (IMClient.ReadReceiptListener listener : listeners) {
                        listener.onReceiptCountChanged(receipt);
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    IMLog.e(TAG + "onReceiveReceipt => query receipt failed.");
                }
            });
        } else {
            // Synchronous lookup, unlike the callback form used in sendReceiptRead; a missing
            // message is silently ignored.
            DBMessage message = DBProxy.getInstance().getMessageDBProxy().get(category, uuid, true);
            if (message != null) {
                message.setMsgStatus(IMConstant.Message.STATE_RECEIPTED);
                DBMessage newMessage = DBProxy.getInstance().getMessageDBProxy().addOrUpdate(message);
                // Notifications go out only when the store returned a row. The message observers
                // get the locally modified copy, while the session is updated from the row
                // addOrUpdate returned.
                if (newMessage != null) {
                    IMClient.getInstance().getMessageProcessor().notifyReceiveMessage(
                            MessageUtils.dbMessageToIMMessage(message));
                    IMClient.getInstance().getSessionProcessor().updateSession(newMessage);
                }
            }
        }
    }

    /**
     * A null or empty uuid returns null without touching the database.
     */
    public Receipt getReceipt(String uuid) {
        return TextUtils.isEmpty(uuid) ? null :
                DBProxy.getInstance().getReceiptDBProxy().get(uuid);
    }

    /**
     * Fetches the full reader and non-reader uid lists for msgId and stores them under uuid. The
     * callback receives the same DBReceipt that was written.
     */
    public void queryReceipt(long msgId, final String uuid, final Callback<Receipt> callback) {
        final long mid = msgId;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("mid", mid);
        ElephantAuthRequest request =
                new ElephantAuthRequest(HttpConst.getUrl(HttpConst.TYPE_URL_RECEIPT_INFO), requestParams,
                        new HttpJsonCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) throws Exception {
                                JSONObjectWrapper totalObject = new JSONObjectWrapper(jsonObject);
                                JSONObjectWrapper dataObject = totalObject.getJsonObjectWrapper("data");
                                JSONArray unReceipts = dataObject.getJsonArray("unreceipt_uid");
                                JSONArray receipts = dataObject.getJsonArray("receipt_uid");
                                DBReceipt dbReceipt = new DBReceipt();
                                dbReceipt.setMsgId(mid);
                                dbReceipt.setMsgUuid(uuid);
                                dbReceipt.setReceiptUids(receipts.toString());
                                dbReceipt.setUnReceiptUids(unReceipts.toString());
                                dbReceipt.setUnReceiptCount(unReceipts.length());
                                dbReceipt.setReceiptCount(receipts.length());
                                long ts = IMClient.getInstance().getLastCts();
                                dbReceipt.setStamp(ts);
                                dbReceipt.setMsgId(mid);

                                // Example: 3 unread uids and 2 read uids store both lists and
                                // counts 3 and 2. When both lists are empty, only the stamp field
                                // is named for the write.
                                if (unReceipts.length() + receipts.length() > 0) {
                                    DBProxy.getInstance().getReceiptDBProxy().addOrUpdate(dbReceipt, null);
                                    callback.onSuccess(dbReceipt);
                                } else {
                                    String[] args = {
                                            "stamp"
                                    };
                                    DBProxy.getInstance().getReceiptDBProxy().addOrUpdate(dbReceipt, args, null);
                                    callback.onSuccess(dbReceipt);
                                }
                            }

                            @Override
                            public void onFailure(int reason, String errorStr) throws Exception {
                                // Every HTTP failure reaches the caller as code 10100 with an
                                // empty reason; the server's reason and errorStr are dropped.
                                callback.onFailure(10100, "");
                            }
                        });
        HttpScheduler.getInstance().post(request, 0);
    }

    public void queryReceiptCount(long msgId, String uuid, Callback<Receipt> callback) {
        long mid = msgId;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("mid", mid);
        // The request is built without a callback, because FetchReceiptCountResult needs this
        // request object so it can cancel it; the callback is attached on the next lines.
        ElephantAuthRequest request =
                new ElephantAuthRequest(HttpConst.getUrl(HttpConst.TYPE_URL_RECEIPT_COUNT), requestParams, null);
        // Wall-clock time, used only to tell requests for the same uuid apart in sTaskMap, not as
        // a receipt timestamp.
        long stamp = System.currentTimeMillis();

        FetchReceiptCountResult result = new FetchReceiptCountResult(request, stamp, uuid, mid);
        result.setCallback(callback);
        request.setCallBack(result);
        // Example: request A for uuid u is created with stamp 1000 and request B with stamp 1050
        // before A starts. sTaskMap then holds 1050, so A's onPreExecute sees 1000 != 1050 and
        // cancels A, and only B runs.
        HttpScheduler.getInstance().post(request, 200);
    }

    /**
     * Builds the protocol packet for the message's category: 1 uses PIMReceiptMsg and 2 uses
     * PIMReceiptGroupMsg, which also carries the chat id as toGuid. Any other category leaves data
     * null, so nothing is sent.
     */
    private void sendReceiptRead(DBMessage msg) {
        byte[] data = null;
        switch (msg.getCategory()) {
            case 1: {
                PIMReceiptMsg readMsg = new PIMReceiptMsg();
                readMsg.setCts(IMClient.getInstance().getLastCts());
                readMsg.setDeviceType((byte) 1);
                readMsg.setFromUid(AccountManager.getInstance().getUid());
                readMsg.setMsgId(msg.getMsgId());
                readMsg.setAppId(AccountManager.getInstance().getAppId());
                // The receipt is addressed to the original sender of the message.
                readMsg.setToUid(msg.getFromUid());
                readMsg.setMsgUuid(msg.getMsgUuid());
                data = readMsg.marshall();
                break;
            }
            case 2: {
                PIMReceiptGroupMsg readGMsg = new PIMReceiptGroupMsg();
                readGMsg.setCts(IMClient.getInstance().getLastCts());
                readGMsg.setDeviceType((byte) 1);
                readGMsg.setFromUid(AccountManager.getInstance().getUid());
                readGMsg.setMsgId(msg.getMsgId());
                readGMsg.setAppId(AccountManager.getInstance().getAppId());
                readGMsg.setToUid(msg.getFromUid());
                readGMsg.setToGuid(msg.getChatId());
                readGMsg.setMsgUuid(msg.getMsgUuid());
                data = readGMsg.marshall();
                break;
            }
            default:
                break;
        }
        if (data != null) {
            IMProtoHandler.sendTransUp(ProtoSvid.SVID_IM,
                    data);
        }
    }

    /**
     * HTTP callback for one count request. It cancels itself when superseded or when it has no
     * msgId, and otherwise writes the counts and then forwards the result.
     */
    private class FetchReceiptCountResult extends HttpJsonCallback {
        private Callback<Receipt> callback;
        private ElephantAuthRequest request;
        private long stamp;
        private String msgUuid;
        private long msgId;

        FetchReceiptCountResult(ElephantAuthRequest request, long stamp, String msgUuid, long msgId) {
            this.request = request;
            this.stamp = stamp;
            this.msgUuid = msgUuid;
            this.msgId = msgId;
            // Registering here, not when the request runs, means the most recently constructed
            // request for a uuid is the one allowed to proceed.
            ReceiptController.sTaskMap.put(msgUuid, stamp);
        }

        public void setCallback(Callback<Receipt> callback) {
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A stale stamp means a newer request for this uuid was created after this one, so
            // this request is dropped.
            if (stamp != sTaskMap.get(this.msgUuid)) {
                HttpScheduler.getInstance().cancel(request); //取消当前任务
            } else {
                // A msgId of 0 cannot be queried, so the request is cancelled even when it is the
                // newest one.
                if (msgId == 0) { //message not found
                    IMLog.e(TAG + "FetchReceiptCountTask => msg not found.");
                    HttpScheduler.getInstance().cancel(request); //取消当前任务
                }
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject) throws Exception {
            JSONObjectWrapper totalObject = new JSONObjectWrapper(jsonObject);
            JSONObjectWrapper dataObject = totalObject.getJsonObjectWrapper("data");
            int totalCount = dataObject.getInt("total_count");
            int receiptCount = dataObject.getInt("receipt_count");
            DBReceipt dbReceipt = new DBReceipt();
            dbReceipt.setMsgId(msgId);
            dbReceipt.setMsgUuid(msgUuid);
            // Example: total_count 5 and receipt_count 2 give an unReceiptCount of 3.
            dbReceipt.setUnReceiptCount(totalCount - receiptCount);
            dbReceipt.setReceiptCount(receiptCount);
            dbReceipt.setStamp(IMClient.getInstance().getLastCts());
            // With a non-zero total, only the two count fields are named for the write. With a
            // zero total, only the stamp field is named. In both cases the full object goes to the
            // callback.
            if (totalCount != 0) {
                String[] args = {
                        "receiptCount",
                        "unReceiptCount"
                };
                DBProxy.getInstance().getReceiptDBProxy().addOrUpdate(dbReceipt, args, null);
            } else {
                String[] args = {
                        "stamp"
                };
                DBProxy.getInstance().getReceiptDBProxy().addOrUpdate(dbReceipt, args, null);
            }

            // The callback is null unless setCallback was called after construction.
            if (callback != null) {
                callback.onSuccess(dbReceipt);
            }
        }

        @Override
        public void onFailure(int reason, String errorStr) throws Exception {
            if (callback != null) {
                callback.onFailure(reason, errorStr);
            }
        }
    }
}
