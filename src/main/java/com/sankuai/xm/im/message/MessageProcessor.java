/*
 * Routes chat messages between the app, the local database and the server. A send goes through the
 * handler for its type and is stored. It is recorded in the pending maps keyed by uuid, sent
 * through IMProtoHandler and timed by the retry controller. The server's answer, or a failure
 * reported the same way, removes the timer and pending entries, stores the final status and tells
 * the session processor and the callback. Received messages are deduplicated, stored, stamped into
 * session_stamp and fanned out to listeners by channel. Local queries run inside DBProxy.execute
 * and answer through callbacks.
 */
package com.sankuai.xm.im.message;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.MessageDBProxy;
import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.SearchMessageRequest;
import com.sankuai.xm.im.message.bean.SearchMessageResult;
import com.sankuai.xm.im.message.bean.SyncRead;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.message.handler.AbstractMediaMsgHandler;
import com.sankuai.xm.im.message.handler.AbstractMsgHandler;
import com.sankuai.xm.im.message.handler.CalendarMsgHandler;
import com.sankuai.xm.im.message.handler.CustomMsgHandler;
import com.sankuai.xm.im.message.handler.EmotionMsgHandler;
import com.sankuai.xm.im.message.handler.EventMsgHandler;
import com.sankuai.xm.im.message.handler.GPSMsgHandler;
import com.sankuai.xm.im.message.handler.GeneralMsgHandler;
import com.sankuai.xm.im.message.handler.LinkMsgHandler;
import com.sankuai.xm.im.message.handler.MultiLinkMsgHandler;
import com.sankuai.xm.im.message.handler.NoticeMsgHandler;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.message.offline.OfflineController;
import com.sankuai.xm.im.message.receipt.ReceiptController;
import com.sankuai.xm.im.message.seqid.MsgSeqIdController;
import com.sankuai.xm.im.message.syncread.DBSyncServerReadTask;
import com.sankuai.xm.im.message.syncread.SyncReadController;
import com.sankuai.xm.im.message.voice.VoiceMailController;
import com.sankuai.xm.im.proto.IMProtoHandler;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.protobase.ProtoPacket;
import com.sankuai.xm.protobase.ProtoSvid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Routes messages: an outgoing message is prepared by the handler of its type, stored, sent as
 * the packet of its category and watched by the retry controller until the server answers;
 * incoming messages are stored, their sessions updated and the listeners of their channel told.
 * The controllers are made on first use, because some of them need a running IMClient.
 */
public class MessageProcessor {

    /**
     * The kinds of pending requests the retry controller keys its timers by ("NORMAL:uuid").
     */
    public enum Type {
        /**
         * The enum names form the prefix of each timer key, so a send and a cancel of one uuid
         * keep separate timers. Each result handler removes only the timer of its own kind.
         */
        NORMAL, CANCEL, TRANSMIT, DETECT
    }

    // 发送超时: 10秒未收到服务端应答则重试
    private static final long SEND_TIME_OUT = 10000L;

    /**
     * Message type to its handler, filled once in the constructor and only read afterwards; types
     * not listed fall back to the two default handlers.
     */
    private final Map<Integer, AbstractMsgHandler> mHandlers = new HashMap<>();
    private final AbstractMsgHandler mDefaultHandler;
    private final AbstractMediaMsgHandler mDefaultMediaHandler;

    /**
     * Copy-on-write sets let the notify loops iterate over a snapshot while other threads add or
     * remove listeners.
     */
    private final Set<IMClient.SyncMessageListener> mSyncMessageListeners = new CopyOnWriteArraySet<>();
    /**
     * Channel to its listeners. Registration locks the map so two threads cannot each create a set
     * for one channel; removal and notification read it without the lock.
     */
    private final Map<Short, Set<IMClient.ReceiveMessageListener>> mReceiveMessageListeners = new ConcurrentHashMap<>();
    private final Set<IMClient.ReceiveTTMessageListener> mReceiveTTMessageListeners = new CopyOnWriteArraySet<>();

    // 等待服务端应答的消息及其回调, 按uuid
    private final Map<String, IMMessage> mSendingMessages = new ConcurrentHashMap<>();
    /**
     * Only sends and cancels given a callback get an entry, and a later one with the same uuid
     * replaces it. Each result handler removes the entry, so a callback hears at most one result.
     */
    private final Map<String, IMClient.SendMessageCallback> mSendCallbacks = new ConcurrentHashMap<>();

    /**
     * Each is made on first use by the synchronized getters below. reset touches only the retry
     * and seq-id controllers, and only when they exist.
     */
    private RetryController mRetryController;
    private OfflineController mOfflineController;
    private ReceiptController mReceiptController;
    private MsgSeqIdController mMsgSeqIdController;
    private VoiceMailController mVoiceMailController;
    private HistoryController mHistoryController;
    private SyncReadController mSyncReadController;

    /**
     * Set by cancelSearchRequest and cleared by each new search; a search task checks this flag
     * and the generation only after its query returns.
     */
    private volatile boolean mSearchCanceled = false;
    /**
     * Raised by each cancel. A task keeps the value it started with, so after search, cancel,
     * search the first task sees a changed generation and drops its result, even though the second
     * search cleared the flag.
     */
    private volatile int mSearchGeneration = 0;

    public MessageProcessor() {
        // Serves types without a handler of their own, using the abstract class's default
        // behaviour.
        mDefaultHandler = new AbstractMsgHandler(this) {
        };
        mDefaultMediaHandler = new AbstractMediaMsgHandler(this) {
            /**
             * The file goes to the media folder of the type, named after its url; it is fetched
             * when shown.
             */
            @Override
            public void handleDownload(IMMessage msg) {
                MediaMessage mediaMessage = (MediaMessage) msg;
                // A path already set is kept. With no url there is nothing to name the file after,
                // so the path stays empty. Either way the file status becomes the download state.
                if (TextUtils.isEmpty(mediaMessage.getPath()) && !TextUtils.isEmpty(mediaMessage.getUrl())) {
                    mediaMessage.setPath(FileUtils.makePath(IMClient.getInstance().getMediaFolder(msg.getMsgType()),
                            FileUtils.getCacheFileName(mediaMessage.getUrl())));
                }
                msg.setFileStatus(IMConstant.Message.FILE_STATE_DOWNLOAD);
            }
        };
        // Keys are message type codes; a second put for the same type would replace the first
        // handler.
        mHandlers.put(5, new CalendarMsgHandler(this));
        mHandlers.put(6, new LinkMsgHandler(this));
        mHandlers.put(7, new MultiLinkMsgHandler(this));
        mHandlers.put(9, new GPSMsgHandler(this));
        mHandlers.put(11, new EmotionMsgHandler(this));
        mHandlers.put(12, new EventMsgHandler(this));
        mHandlers.put(13, new CustomMsgHandler(this));
        mHandlers.put(14, new NoticeMsgHandler(this));
        mHandlers.put(17, new GeneralMsgHandler(this));
    }

    /**
     * The handler of the message type; media messages without their own handler share one.
     */
    AbstractMsgHandler getHandler(IMMessage msg) {
        AbstractMsgHandler handler = mHandlers.get(msg.getMsgType());
        if (handler != null) {
            return handler;
        }
        // A media message of a type not in the map gets the shared media handler, so upload and
        // download still work. Any other unlisted message gets the default handler.
        return msg instanceof MediaMessage ? mDefaultMediaHandler : mDefaultHandler;
    }

    //------------------------------------------------------------------ controllers

    public synchronized RetryController getRetryController() {
        // Synchronized on this instance, so two threads on first use cannot make two controllers;
        // every getter below follows the same pattern.
        if (mRetryController == null) {
            mRetryController = new RetryController(this);
        }
        return mRetryController;
    }

    public synchronized OfflineController getOfflineController() {
        if (mOfflineController == null) {
            mOfflineController = new OfflineController(this);
        }
        return mOfflineController;
    }

    public synchronized ReceiptController getReceiptController() {
        if (mReceiptController == null) {
            mReceiptController = new ReceiptController();
        }
        return mReceiptController;
    }

    public synchronized MsgSeqIdController getMsgSeqIdController() {
        if (mMsgSeqIdController == null) {
            mMsgSeqIdController = new MsgSeqIdController(this);
        }
        return mMsgSeqIdController;
    }

    public synchronized VoiceMailController getVoiceMailController() {
        if (mVoiceMailController == null) {
            mVoiceMailController = new VoiceMailController();
        }
        return mVoiceMailController;
    }

    public synchronized HistoryController getHistoryController() {
        if (mHistoryController == null) {
            mHistoryController = new HistoryController(this);
        }
        return mHistoryController;
    }

    public synchronized SyncReadController getSyncReadController() {
        if (mSyncReadController == null) {
            mSyncReadController = new SyncReadController();
        }
        return mSyncReadController;
    }

    /**
     * Looked up through DBProxy.getInstance on each call rather than kept in a field.
     */
    private MessageDBProxy getMessageDBProxy() {
        return DBProxy.getInstance().getMessageDBProxy();
    }

    //------------------------------------------------------------------ listeners

    public void registerSyncMessageListener(IMClient.SyncMessageListener listener) {
        if (listener != null) {
            // Null is ignored. A set holds one entry per listener, so registering twice still
            // gives one call per notice.
            mSyncMessageListeners.add(listener);
        }
    }

    public void unregisterSyncMessageListener(IMClient.SyncMessageListener listener) {
        mSyncMessageListeners.remove(listener);
    }

    public void registerReceiveMessageListener(short channel, IMClient.ReceiveMessageListener listener) {
        if (listener == null) {
            return;
        }
        // Get-then-put under the lock. Without it, two first registrations for a channel could
        // each put a set, and the listener in the replaced set would be lost.
        synchronized (mReceiveMessageListeners) {
            Set<IMClient.ReceiveMessageListener> set = mReceiveMessageListeners.get(channel);
            if (set == null) {
                // Copy-on-write, so notifyReceiveMessage can iterate while this channel's
                // listeners change.
                set = new CopyOnWriteArraySet<>();
                mReceiveMessageListeners.put(channel, set);
            }
            set.add(listener);
        }
    }

    public void unregisterReceiveMessageListener(short channel, IMClient.ReceiveMessageListener listener) {
        // The set stays in the map, empty, after its last listener is removed.
        Set<IMClient.ReceiveMessageListener> set = mReceiveMessageListeners.get(channel);
        if (set != null) {
            set.remove(listener);
        }
    }

    public void registerReceiveTTMessageListener(IMClient.ReceiveTTMessageListener listener) {
        if (listener != null) {
            mReceiveTTMessageListeners.add(listener);
        }
    }

    public void unregisterReceiveTTMessageListener(IMClient.ReceiveTTMessageListener listener) {
        mReceiveTTMessageListeners.remove(listener);
    }

    public void notifyReceiveMessage(IMMessage message) {
        if (message != null) {
            // A single message is always reported as online, never offline.
            notifyReceiveMessage(Collections.singletonList(message), false);
        }
    }

    /**
     * Each listener hears the messages of the channel it registered for; those registered for
     * IMClient.MULTI_CHANNEL hear all.
     */
    public void notifyReceiveMessage(List<IMMessage> messages, boolean isOffline) {
        // Null or empty input notifies nobody, not even MULTI_CHANNEL listeners.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Groups by channel, keeping arrival order within each group.
        Map<Short, List<IMMessage>> byChannel = new HashMap<>();
        for (IMMessage message : messages) {
            List<IMMessage> list = byChannel.get(message.getChannel());
            if (list == null) {
                list = new ArrayList<>();
                byChannel.put(message.getChannel(), list);
            }
            list.add(message);
        }
        for (Map.Entry<Short, List<IMMessage>> entry : byChannel.entrySet()) {
            Set<IMClient.ReceiveMessageListener> set = mReceiveMessageListeners.get(entry.getKey());
            // Messages on channels 1, 1 and 2 give channel-1 listeners two messages and channel-2
            // listeners one. A listener on MULTI_CHANNEL is skipped here and gets all three once
            // below; channels with no listeners are passed over.
            if (set != null && entry.getKey() != IMClient.MULTI_CHANNEL) {
                for (IMClient.ReceiveMessageListener listener : set) {
                    listener.onReceived(entry.getValue(), isOffline);
                }
            }
        }
        // These listeners get the whole batch in its original order, after every per-channel
        // listener has run.
        Set<IMClient.ReceiveMessageListener> all = mReceiveMessageListeners.get(IMClient.MULTI_CHANNEL);
        if (all != null) {
            for (IMClient.ReceiveMessageListener listener : all) {
                listener.onReceived(messages, isOffline);
            }
        }
    }

    public void notifyReceiveTTMessage(TTMessage message) {
        if (message == null) {
            return;
        }
        // Listeners run one after another on the calling thread.
        for (IMClient.ReceiveTTMessageListener listener : mReceiveTTMessageListeners) {
            listener.onReceivedTTMessage(message);
        }
    }

    public void notifySyncMessageStart() {
        for (IMClient.SyncMessageListener listener : mSyncMessageListeners) {
            listener.onSyncMessageStart();
        }
    }

    public void notifySyncMessageComplete() {
        for (IMClient.SyncMessageListener listener : mSyncMessageListeners) {
            listener.onSyncMessageComplete();
        }
    }

    //------------------------------------------------------------------ sending

    /**
     * Prepares, stores and sends the message; 0 when it is on its way, else the error code (10011
     * for no message, 10007 when nobody is logged in). The callback hears onAttached once the
     * message is stored, then its result.
     */
    public int sendMessage(IMMessage msg, boolean overageContinue, IMClient.SendMessageCallback callback) {
        // A nonzero code means there was no message or the handler rejected it; nothing was stored
        // or sent in that case.
        int ret = prepareAndSave(msg, callback);
        if (ret != 0) {
            return ret;
        }
        sendMessage(msg, false);
        return 0;
    }

    /**
     * A media message is uploaded first when it has no url yet (or asks for an upload), and sent
     * once the upload succeeded.
     */
    public int sendMediaMessage(final MediaMessage msg, boolean overageContinue,
                                final IMClient.SendMediaMessageCallback callback) {
        int ret = prepareAndSave(msg, callback);
        if (ret != 0) {
            return ret;
        }
        AbstractMsgHandler handler = getHandler(msg);
        // A media type whose handler is not a media handler, or a message that needs no upload, is
        // sent at once like any other message.
        if (!(handler instanceof AbstractMediaMsgHandler) || !((AbstractMediaMsgHandler) handler).needUpload(msg)) {
            sendMessage(msg, false);
            return 0;
        }
        ((AbstractMediaMsgHandler) handler).handleUpload(msg, new AbstractMediaMsgHandler.UploadOperationCallback() {
            @Override
            public void onProgress(MediaMessage message, double current, double total) {
                if (callback != null) {
                    callback.onProgress(message, current, total);
                }
            }

            @Override
            public void onStateChanged(MediaMessage message, int fileStatus) {
                // The status is set on the message before the callback sees it.
                message.setFileStatus(fileStatus);
                if (callback != null) {
                    callback.onMediaStatusChanged(message, fileStatus);
                }
            }

            @Override
            public void onSuccess(MediaMessage message) {
                // Saved again, so the stored row matches the uploaded message before the packet is
                // built from it.
                save(message);
                sendMessage(message, false);
            }

            @Override
            public void onFailure(MediaMessage message, int code, String reason) {
                IMLog.e("MessageProcessor.sendMediaMessage, upload failed, code=" + code + ", " + reason);
                // Reported as a send result with the upload's code, so the message is marked
                // failed and the callback hears onFailure as for a server refusal; msgId, seqId
                // and cluster are passed as 0.
                onSendMessageResult(code, message.getMsgUuid(), 0L, message.getCts(), 0L, 0, message.getCategory());
            }
        });
        return 0;
    }

    private int prepareAndSave(IMMessage msg, IMClient.SendMessageCallback callback) {
        if (msg == null) {
            return 10011;
        }
        // The handler checks and fills in the message. A rejection goes to the callback's
        // onFailure, and the message is neither recorded nor stored.
        int ret = getHandler(msg).prepare(msg);
        if (ret != 0) {
            if (callback != null) {
                callback.onFailure(msg, ret);
            }
            return ret;
        }
        // Recorded before saving, so a result that arrives early still finds the message and its
        // callback.
        mSendingMessages.put(msg.getMsgUuid(), msg);
        if (callback != null) {
            mSendCallbacks.put(msg.getMsgUuid(), callback);
        }
        // Stored, then shown in its session, then onAttached, so the callback sees a message that
        // is already in the database.
        save(msg);
        IMClient.getInstance().getSessionProcessor().onMessagesChanged(Collections.singletonList(msg), false);
        if (callback != null) {
            callback.onAttached(msg);
        }
        return 0;
    }

    private DBMessage save(IMMessage msg) {
        // Writes the converted row with addOrUpdate. updateMessage treats a null return as a
        // failed write.
        return getMessageDBProxy().addOrUpdate(MessageUtils.imMessageToDBMessage(msg));
    }

    /**
     * Sends the message's packet and (re)arms its timeout; isRetry marks a resend by the retry
     * controller.
     */
    public void sendMessage(IMMessage msg, boolean isRetry) {
        // Put again on every send, so a retry for a message no longer pending is awaited again.
        mSendingMessages.put(msg.getMsgUuid(), msg);
        ProtoPacket packet = MessageUtils.imMessageToProto(msg);
        // A message that cannot be encoded fails at once with 10011, through the same result path
        // as a server answer.
        if (packet == null) {
            onSendMessageResult(10011, msg.getMsgUuid(), 0L, msg.getCts(), 0L, 0, msg.getCategory());
            return;
        }
        IMProtoHandler.sendTransUp(getSvid(msg.getCategory()), packet.marshall());
        // A retry keeps the timer the retry controller already holds. Only the first send adds
        // one, keyed NORMAL:uuid (NORMAL:ab12 for uuid ab12), for SEND_TIME_OUT ms.
        if (!isRetry) {
            getRetryController().addTimer(Type.NORMAL + ":" + msg.getMsgUuid(), msg, SEND_TIME_OUT);
        }
    }

    /**
     * The service of a category: 401 peer and group chats, 410 public chats, 415 customer service.
     */
    static short getSvid(int category) {
        // Category 3 gives 410, 4 or 5 give 415, and 1, 2 or any other value falls back to 401.
        switch (category) {
            case 3:
                return 410;
            case 4:
            case 5:
                return 415;
            default:
                return 401;
        }
    }

    public int sendTTMessage(TTMessage msg, IMClient.SendMessageCallback callback) {
        if (msg == null) {
            return 10011;
        }
        // TT messages always go through the default handler, whatever their type, and are not
        // stored by this class.
        int ret = mDefaultHandler.prepare(msg);
        if (ret != 0) {
            if (callback != null) {
                callback.onFailure(msg, ret);
            }
            return ret;
        }
        // onAttached comes before sending, and only when a callback was given. Unlike the stored
        // path, no session is updated.
        if (callback != null) {
            mSendCallbacks.put(msg.getMsgUuid(), callback);
            callback.onAttached(msg);
        }
        sendTTMessage(msg, false);
        return 0;
    }

    public void sendTTMessage(TTMessage msg, boolean isRetry) {
        mSendingMessages.put(msg.getMsgUuid(), msg);
        // Always sent to the public service whatever the category, and timed under the key
        // TRANSMIT:uuid.
        IMProtoHandler.sendTransUp(ProtoSvid.SVID_PUB, MessageUtils.ttMessageToProto(msg).marshall());
        if (!isRetry) {
            getRetryController().addTimer(Type.TRANSMIT + ":" + msg.getMsgUuid(), msg, SEND_TIME_OUT);
        }
    }

    /**
     * Asks the server to withdraw a sent message; the message is canceling (14) until it answers.
     */
    public int cancelMessage(IMMessage msg, IMClient.SendMessageCallback callback) {
        // A message without a server id was never sent, so there is nothing to withdraw: the
        // result is 10011, and the callback is neither stored nor called.
        if (msg.getMsgId() == 0) {
            return 10011;
        }
        if (callback != null) {
            mSendCallbacks.put(msg.getMsgUuid(), callback);
        }
        // The status is set both in memory and in the database before the request goes out, so a
        // reload also shows it as canceling.
        msg.setMsgStatus(IMConstant.Message.STATE_CANCELING);
        getMessageDBProxy().updateStatus(msg.getCategory(), msg.getMsgUuid(), IMConstant.Message.STATE_CANCELING);
        cancelMessage(msg, false);
        return 0;
    }

    public void cancelMessage(IMMessage msg, boolean isRetry) {
        mSendingMessages.put(msg.getMsgUuid(), msg);
        IMProtoHandler.sendTransUp(getSvid(msg.getCategory()), MessageUtils.imMessageToCancelProto(msg).marshall());
        if (!isRetry) {
            getRetryController().addTimer(Type.CANCEL + ":" + msg.getMsgUuid(), msg, SEND_TIME_OUT);
        }
    }

    /**
     * The server's answer to a sent message (rescode 0 = stored); category is the send path IMProtoHandler
     * names (1 peer, 2 group, 3 pub, 4 KFB, 5 KFC), which is the message's category, or a timeout or upload failure
     * reported the same way. Success makes the message sent (5) with the server's id and stamp;
     * failure makes it failed (4).
     */
    public void onSendMessageResult(int rescode, String msgUuid, long msgId, long cts, long seqId, int clusterId,
                                    int category) {
        // The NORMAL timer is removed first, so the retry controller does not resend after the
        // answer.
        getRetryController().removeTimer(Type.NORMAL + ":" + msgUuid);
        IMMessage msg = mSendingMessages.remove(msgUuid);
        IMClient.SendMessageCallback callback = mSendCallbacks.remove(msgUuid);
        // When the message is not pending (for example after reset), it is reloaded from its
        // category's table. If there is no row, the answer is dropped, and the callback, already
        // removed, is never called.
        if (msg == null) {
            DBMessage dbMessage = getMessageDBProxy().get(category, msgUuid, true);
            msg = MessageUtils.dbMessageToIMMessage(dbMessage);
        }
        if (msg == null) {
            return;
        }
        if (rescode == 0) {
            msg.setMsgId(msgId);
            // The server stamp is taken from the cts the server answered with.
            msg.setSts(cts);
            msg.setSeqId(seqId);
            // A cluster id of 0 leaves the message's cluster id as it was.
            if (clusterId != 0) {
                msg.setClusterId(String.valueOf(clusterId));
            }
            msg.setMsgStatus(IMConstant.Message.STATE_SENT);
        } else {
            msg.setMsgStatus(IMConstant.Message.STATE_SEND_FAILED);
        }
        // Saved and shown in its session before the callback runs, so a callback that reads the
        // database sees the final status.
        save(msg);
        IMClient.getInstance().getSessionProcessor().onMessagesChanged(Collections.singletonList(msg), false);
        if (callback != null) {
            // onStatusChanged always comes before onSuccess or onFailure.
            callback.onStatusChanged(msg, msg.getMsgStatus());
            if (rescode == 0) {
                callback.onSuccess(msg);
            } else {
                callback.onFailure(msg, rescode);
            }
        }
    }

    public void onSendTTMessageResult(int rescode, String msgUuid, long msgId, long cts) {
        getRetryController().removeTimer(Type.TRANSMIT + ":" + msgUuid);
        IMMessage msg = mSendingMessages.remove(msgUuid);
        IMClient.SendMessageCallback callback = mSendCallbacks.remove(msgUuid);
        // Without both the message and a callback nothing is reported, and nothing is stored or
        // shown in a session either way.
        if (msg == null || callback == null) {
            return;
        }
        if (rescode == 0) {
            msg.setMsgId(msgId);
            msg.setSts(cts);
            msg.setMsgStatus(IMConstant.Message.STATE_SENT);
            callback.onSuccess(msg);
        } else {
            msg.setMsgStatus(IMConstant.Message.STATE_SEND_FAILED);
            callback.onFailure(msg, rescode);
        }
    }

    /**
     * The server's answer to a cancel: withdrawn (15) on success, else cancel failed (16).
     */
    public void onCancelMessageResult(int rescode, String msgUuid) {
        // Only the CANCEL timer is removed, but the uuid's pending message and callback entries go
        // too.
        getRetryController().removeTimer(Type.CANCEL + ":" + msgUuid);
        IMMessage msg = mSendingMessages.remove(msgUuid);
        IMClient.SendMessageCallback callback = mSendCallbacks.remove(msgUuid);
        // Unlike a send result, a cancel answer without a pending message is dropped; nothing is
        // read back from the database.
        if (msg == null) {
            return;
        }
        int status = rescode == 0 ? 15 : 16;
        msg.setMsgStatus(status);
        getMessageDBProxy().updateStatus(msg.getCategory(), msgUuid, status);
        IMClient.getInstance().getSessionProcessor().onMessagesChanged(Collections.singletonList(msg), false);
        if (callback != null) {
            callback.onStatusChanged(msg, status);
            if (rescode == 0) {
                callback.onSuccess(msg);
            } else {
                callback.onFailure(msg, rescode);
            }
        }
    }

    /**
     * After a quick detection found the link alive: the messages still unanswered are sent again;
     * the server drops copies of a uuid it already has.
     */
    public void queryMessageSendResult(int category, Set<IMMessage> messages) {
        if (messages == null) {
            return;
        }
        for (IMMessage msg : messages) {
            // Only uuids still pending are resent, and they go as retries, so no new timer is
            // added.
            if (mSendingMessages.containsKey(msg.getMsgUuid())) {
                sendMessage(msg, true);
            }
        }
    }

    public void retrySendForReLogin() {
        getRetryController().retryForReLogin();
    }

    /**
     * After a login: messages left sending (3) from before are sent again.
     */
    public void checkSendFailedMessageFromServer() {
        Map<Integer, Set<IMMessage>> byCategory = new HashMap<>();
        // Collects the pending messages still sending, by category; messages in other states, such
        // as canceling ones, are left alone.
        for (IMMessage msg : mSendingMessages.values()) {
            if (msg.getMsgStatus() != IMConstant.Message.STATE_SENDING) {
                continue;
            }
            Set<IMMessage> set = byCategory.get(msg.getCategory());
            if (set == null) {
                set = new HashSet<>();
                byCategory.put(msg.getCategory(), set);
            }
            set.add(msg);
        }
        for (Map.Entry<Integer, Set<IMMessage>> entry : byCategory.entrySet()) {
            queryMessageSendResult(entry.getKey(), entry.getValue());
        }
    }

    //------------------------------------------------------------------ receiving

    public void onReceiveMessage(IMMessage msg) {
        if (msg == null) {
            return;
        }
        // Stored and fanned out as online. The seq-id check runs for the incoming message even
        // when it turned out to be a duplicate.
        List<IMMessage> list = onReceiveMessages(Collections.singletonList(msg), 0);
        getMsgSeqIdController().checkMsgSeqId(msg);
        if (!list.isEmpty()) {
            notifyReceiveMessage(list, false);
        }
    }

    public void onReceiveKFBMessage(IMMessage msg) {
        onReceiveMessage(msg);
    }

    /**
     * Stores received messages and updates their sessions; returns those not stored before (by
     * uuid). A message from this user (sent on another device) counts as sent (5), others as
     * received (7), or read (9) when fetched as history; receiveType is one of
     * IMConstant.RECEIVE_TYPE_* (messages of RECEIVE_TYPE_NOT_SAVE_DB are not stored).
     */
    public List<IMMessage> onReceiveMessages(List<IMMessage> messages, int receiveType) {
        List<IMMessage> newMessages = new ArrayList<>();
        if (messages == null) {
            return newMessages;
        }
        long myUid = IMClient.getInstance().getUid();
        for (IMMessage msg : messages) {
            // Null messages and messages without a uuid cannot be matched or stored, so they are
            // skipped.
            if (msg == null || TextUtils.isEmpty(msg.getMsgUuid())) {
                continue;
            }
            DBMessage old = getMessageDBProxy().get(msg.getCategory(), msg.getMsgUuid(), true);
            // A stored row with this uuid and the same msgId marks a duplicate, which is skipped.
            // A row with a different msgId is overwritten, and the message counts as new.
            if (old != null && old.getMsgId() == msg.getMsgId()) {
                continue;
            }
            // The channel is made suitable for the category before storing, so listeners are
            // chosen by the channel that is stored.
            msg.setChannel(MessageUtils.getSuitableChannel(msg.getChannel(), msg.getCategory()));
            if (msg.getFromUid() == myUid) {
                msg.setDirection(IMConstant.Message.DIRECTION_OUT);
                msg.setMsgStatus(IMConstant.Message.STATE_SENT);
            } else {
                msg.setDirection(IMConstant.Message.DIRECTION_IN);
                // History from other users is stored as read at once; live messages from others
                // are stored as received.
                msg.setMsgStatus(receiveType == IMConstant.RECEIVE_TYPE_HISTORY ? IMConstant.Message.STATE_READ : IMConstant.Message.STATE_RECEIVED);
            }
            AbstractMsgHandler handler = getHandler(msg);
            // Media messages get their local path and download state before saving, so the stored
            // row carries them.
            if (handler instanceof AbstractMediaMsgHandler) {
                ((AbstractMediaMsgHandler) handler).handleDownload(msg);
            }
            if (receiveType != IMConstant.RECEIVE_TYPE_NOT_SAVE_DB) {
                save(msg);
            }
            // The session's max stamp is raised even for RECEIVE_TYPE_NOT_SAVE_DB messages, and it
            // never goes down, because updateMaxSts ignores smaller stamps.
            DBProxy.getInstance().getSessionStampDBProxy().updateMaxSts(SessionId.obtain(msg).getIDKey(), msg.getSts());
            newMessages.add(msg);
        }
        // One session update for the whole batch, made even when no message was new; the flag is
        // false only for history.
        IMClient.getInstance().getSessionProcessor().onMessagesChanged(newMessages,
                receiveType != IMConstant.RECEIVE_TYPE_HISTORY);
        return newMessages;
    }

    /**
     * A broadcast is announced without its content: the message is fetched by id and then
     * received like any other.
     */
    public void onReceiveBCNotify(short toAppId, final long msgId, long fromUid) {
        // Fetched through the history controller. On success the result goes through
        // onReceiveMessages, so duplicates are dropped; a failure is only logged.
        getHistoryController().queryOneMessage(msgId, new HistoryController.HistoryMessageCallback() {
            @Override
            public void onSuccess(SessionId sessionId, List<IMMessage> list, boolean hasMore) {
                List<IMMessage> received = onReceiveMessages(list, 0);
                notifyReceiveMessage(received, false);
            }

            @Override
            public void onFailure(int code, String reason) {
                IMLog.e("MessageProcessor.onReceiveBCNotify, msgId=" + msgId + ", code=" + code);
            }
        });
    }

    public void onReceiveCancelMessage(IMMessage msg) {
        if (msg != null) {
            onReceiveCancelMessages(Collections.singletonList(msg));
        }
    }

    /**
     * A withdrawn message keeps its row, marked withdrawn (15); listeners hear the changed
     * messages.
     */
    public void onReceiveCancelMessages(List<IMMessage> messages) {
        List<IMMessage> changed = new ArrayList<>();
        // Only messages already stored can change; cancels for unknown uuids are skipped and
        // nothing is inserted.
        for (IMMessage cancel : messages) {
            if (cancel == null) {
                continue;
            }
            DBMessage dbMessage = getMessageDBProxy().get(cancel.getCategory(), cancel.getMsgUuid(), true);
            if (dbMessage == null) {
                continue;
            }
            // Set on the loaded row too, so the message handed to listeners already shows the
            // withdrawn status.
            dbMessage.setMsgStatus(IMConstant.Message.STATE_CANCEL_SUCCESS);
            getMessageDBProxy().updateStatus(cancel.getCategory(), cancel.getMsgUuid(), IMConstant.Message.STATE_CANCEL_SUCCESS);
            changed.add(MessageUtils.dbMessageToIMMessage(dbMessage));
        }
        // Sessions and listeners hear about it only when at least one message changed.
        if (!changed.isEmpty()) {
            IMClient.getInstance().getSessionProcessor().onMessagesChanged(changed, false);
            notifyReceiveMessage(changed, false);
        }
    }

    /**
     * After login: offline messages are pulled for every category.
     */
    public void pullFromServer(long uid, boolean isFirstPull) {
        IMLog.i("MessageProcessor.pullFromServer, uid=" + uid + ", first=" + isFirstPull);
        // Sends the start notice and starts the pull; notifySyncMessageComplete is the matching
        // end notice.
        notifySyncMessageStart();
        getOfflineController().pull();
    }

    //------------------------------------------------------------------ local queries

    private static List<IMMessage> toIMMessages(List<DBMessage> dbMessages, boolean ascending) {
        List<IMMessage> list = new ArrayList<>();
        for (DBMessage dbMessage : dbMessages) {
            list.add(MessageUtils.dbMessageToIMMessage(dbMessage));
        }
        // Rows come newest first; reversing them gives oldest first for callers that show messages
        // in order.
        if (ascending) {
            Collections.reverse(list);
        }
        return list;
    }

    public void getMessage(final int category, final String msgUuid, final Callback<IMMessage> callback) {
        getMessageDBProxy().get(category, msgUuid, new Callback<DBMessage>() {
            @Override
            public void onSuccess(DBMessage message) {
                callback.onSuccess(MessageUtils.dbMessageToIMMessage(message));
            }

            @Override
            public void onFailure(int code, String reason) {
                // Failures are passed through with their code and reason unchanged.
                callback.onFailure(code, reason);
            }
        });
    }

    /**
     * The limit messages of the session before stamp (the newest for 0), oldest first.
     */
    public void getMessages(final SessionId sessionId, final long stamp, final int limit,
                            final Callback<List<IMMessage>> callback) {
        // The query runs inside DBProxy.execute, and the callback is called from within that task.
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(toIMMessages(getMessageDBProxy().getMessages(sessionId, stamp, limit), true));
            }
        });
    }

    /**
     * Messages with start <= cts < end, oldest first: the newest limit of them when pulling up
     * (0), the oldest when pulling down (1).
     */
    public void getMessagesByTimeRange(final SessionId sessionId, final long startStamp, final long endStamp,
                                       final int limit, final short matchDirection,
                                       final Callback<List<IMMessage>> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DBMessage> list;
                // Pulling down fetches every row of the range (limit 0), reverses them to oldest
                // first and keeps the first limit. With 50 rows and limit 20 the 20 oldest are
                // kept; limit 0 keeps all 50. The sublist is copied into a new list.
                if (matchDirection == 1) {
                    list = getMessageDBProxy().getMessages(sessionId, startStamp, endStamp, 0, 0);
                    Collections.reverse(list);
                    if (limit > 0 && list.size() > limit) {
                        list = new ArrayList<>(list.subList(0, limit));
                    }
                    callback.onSuccess(toIMMessages(list, false));
                } else {
                    // Pulling up lets the database limit keep the newest rows, and toIMMessages
                    // reverses them to oldest first.
                    list = getMessageDBProxy().getMessages(sessionId, startStamp, endStamp, limit, 0);
                    callback.onSuccess(toIMMessages(list, true));
                }
            }
        });
    }

    public void getMessagesByMsgType(final SessionId sessionId, final long stamp, final int msgType, final int limit,
                                     final Callback<List<IMMessage>> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Start 0 and end stamp give the newest limit messages of that type before stamp,
                // oldest first.
                callback.onSuccess(toIMMessages(getMessageDBProxy().getMessages(sessionId, 0, stamp, limit, msgType), true));
            }
        });
    }

    public void getUnreadMessages(final SessionId sessionId, final Callback<List<IMMessage>> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(toIMMessages(getMessageDBProxy().getUnreadMessages(sessionId), true));
            }
        });
    }

    /**
     * Stores messages made on this device without sending them; a missing uuid or stamp is filled
     * in.
     */
    public void insertLocalMessages(final List<IMMessage> messages, final Callback<List<IMMessage>> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A message with no uuid and cts 0 gets a random UUID and the client's last cts,
                // while messages that already have them keep them. The list is changed in place
                // and handed back to the callback.
                for (IMMessage msg : messages) {
                    if (TextUtils.isEmpty(msg.getMsgUuid())) {
                        msg.setMsgUuid(UUID.randomUUID().toString());
                    }
                    if (msg.getCts() == 0) {
                        msg.setCts(IMClient.getInstance().getLastCts());
                    }
                    msg.setChannel(MessageUtils.getSuitableChannel(msg.getChannel(), msg.getCategory()));
                    save(msg);
                }
                // One session update for the whole batch, after every message is saved.
                IMClient.getInstance().getSessionProcessor().onMessagesChanged(messages, false);
                callback.onSuccess(messages);
            }
        });
    }

    public void modifyMessageStatus(final String msgUuid, final int newMsgStatus, final int category,
                                    final Callback<Boolean> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The callback gets updateStatus's boolean even when it is false; there is no
                // failure path here.
                callback.onSuccess(getMessageDBProxy().updateStatus(category, msgUuid, newMsgStatus));
            }
        });
    }

    public void updateMessage(final IMMessage message, final Callback<IMMessage> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null row from save counts as failure. On success the session is updated before
                // the callback runs.
                if (save(message) != null) {
                    IMClient.getInstance().getSessionProcessor().onMessagesChanged(Collections.singletonList(message), false);
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(10019, "update message failed.");
                }
            }
        });
    }

    public void deleteMessage(final IMMessage msg, final Callback<DBMessage> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Loaded first so the callback receives the row as it was. A missing row and a
                // failed delete both fail the same way.
                DBMessage dbMessage = getMessageDBProxy().get(msg.getCategory(), msg.getMsgUuid(), true);
                if (dbMessage != null && getMessageDBProxy().delete(msg.getCategory(), msg.getMsgUuid())) {
                    callback.onSuccess(dbMessage);
                } else {
                    callback.onFailure(10019, "delete message failed.");
                }
            }
        });
    }

    /**
     * Searches the stored text of the request's session (or of all sessions of peer, group and
     * public chats) for the key, newest first, from offset, at most limit.
     */
    public void searchMessage(final SearchMessageRequest request, final Callback<SearchMessageResult> callback) {
        // The flag is cleared at the start, so a cancel made before this call does not stop it.
        // The generation is read now and compared when the query returns.
        mSearchCanceled = false;
        final int generation = mSearchGeneration;
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DBMessage> found = getMessageDBProxy().search(request.getSessionId(), request.getSearchKey());
                // A dropped result calls neither onSuccess nor onFailure.
                if (mSearchCanceled || generation != mSearchGeneration) {
                    return;
                }
                // With 25 hits, offset 30 gives from 25, an empty page and a total of 25. Offset 5
                // with limit 10 gives hits 5 to 14. A limit of 0 or less gives everything from
                // offset on, and a negative offset counts as 0.
                int from = Math.min(Math.max(request.getOffset(), 0), found.size());
                int to = request.getLimit() > 0 ? Math.min(from + request.getLimit(), found.size()) : found.size();
                SearchMessageResult result = new SearchMessageResult();
                result.setRequest(request);
                result.setTotal(found.size());
                // The page keeps the order search returned, converted into a new list.
                result.setMessages(toIMMessages(found.subList(from, to), false));
                callback.onSuccess(result);
            }
        });
    }

    public void cancelSearchRequest() {
        // A query already running is not stopped; only its result is kept from the callback.
        mSearchGeneration++;
        mSearchCanceled = true;
    }

    //------------------------------------------------------------------ read state

    /**
     * Marks the sessions read here and tells the server, so other devices follow.
     */
    public void syncSessionReadStamp(List<SessionId> sessionIds, Callback<String> callback) {
        List<SyncRead> syncReads = new ArrayList<>();
        for (SessionId sessionId : sessionIds) {
            // Each session is first marked read locally (asynchronously, with no callback), then
            // one request covers every session.
            processMessageReadStatus(sessionId, null);
            SyncRead syncRead = new SyncRead(sessionId);
            // Both read stamps are the client's last cts, so everything up to now counts as read
            // for the server.
            long now = IMClient.getInstance().getLastCts();
            syncRead.setRcts(now);
            syncRead.setLcts(now);
            syncReads.add(syncRead);
        }
        getSyncReadController().sendSyncRead(syncReads);
        if (callback != null) {
            // Success is reported as soon as the request is handed on, not when the server
            // answers.
            callback.onSuccess("");
        }
    }

    public void syncKFBSessionReadStamp(List<SyncRead> syncReads, Callback<String> callback) {
        // The stamps are sent as given and also applied locally, as if they had come from the
        // server.
        getSyncReadController().sendSyncRead(syncReads);
        onSyncRead(syncReads);
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    /**
     * All received messages of the session become read and its unread count 0.
     */
    public void processMessageReadStatus(final SessionId sessionId, final Callback<Void> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The messages are marked read before the unread count is cleared, so the session
                // shows 0 only once its messages are read.
                getMessageDBProxy().updateSessionReadStatusByCts(sessionId);
                IMClient.getInstance().getSessionProcessor().clearUnread(sessionId);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Read stamps synced by the server (from another device of this user).
     */
    public void onSyncServerRead(ProtoPacket packet) {
        List<SyncRead> syncReads = MessageUtils.protoToSyncReads(packet);
        // The controller gets the raw packet and the parsed stamps before they are applied to the
        // database.
        getSyncReadController().notifyKFBSyncRead(packet, syncReads);
        onSyncRead(syncReads);
    }

    private void onSyncRead(List<SyncRead> syncReads) {
        // Runs the read task inside DBProxy.execute. Sessions it changed go to the session
        // processor, and failures are only logged.
        DBProxy.getInstance().execute(new DBSyncServerReadTask(syncReads, new Callback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> sessions) {
                IMClient.getInstance().getSessionProcessor().notifySessionChanged(sessions);
            }

            @Override
            public void onFailure(int code, String reason) {
                IMLog.e("MessageProcessor.onSyncRead, code=" + code + ", " + reason);
            }
        }));
    }

    //------------------------------------------------------------------ state

    /**
     * Forgets the pending sends and the controllers' state, for a change of user.
     */
    public synchronized void reset() {
        // Pending callbacks are dropped without being called, and controllers that were never made
        // stay unmade; the lock is shared with the lazy getters.
        mSendingMessages.clear();
        mSendCallbacks.clear();
        if (mRetryController != null) {
            mRetryController.removeAllTimer();
        }
        if (mMsgSeqIdController != null) {
            mMsgSeqIdController.reset();
        }
    }

    public void cleanCache() {
        // Clears the stored messages through the message proxy; the pending maps and timers are
        // kept.
        getMessageDBProxy().removeAll();
    }
}
