/*
 * Keeps the stored session rows, each holding a chat's last message and unread count, in step with
 * message traffic. Incoming batches go through onMessagesChanged, message edits through
 * updateSession and deletions through updateSessionForDeleteMessage; each writes the row through
 * SessionDBProxy and then calls notify, which groups sessions by their message's channel.
 * mCurrentSession, set by joinSession and cleared by leaveSession or reset, is the state that
 * stops the open chat from gaining unread counts. Queries wrap the store's DBSession callbacks so
 * callers receive Session objects, and deletions run on DBProxy's executor and also drop the
 * session's stamp and sync-read entries.
 */
package com.sankuai.xm.im.session;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.SessionDBProxy;
import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.db.bean.DBSession;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.entry.KFSession;
import com.sankuai.xm.im.session.entry.MarkRead;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the session list: each session row holds the last message of a chat and its unread
 * count. Messages stored or received update the rows, listeners of the session's channel hear of
 * changes, and the chat the user has open (joinSession) collects no unread count.
 */
public class SessionProcessor {

    /**
     * Keyed by channel; each set is copy-on-write, so notify can iterate it while other threads
     * register or unregister listeners.
     */
    private final Map<Short, Set<IMClient.OnSessionChangeListener>> mSessionChangeListeners = new ConcurrentHashMap<>();
    private final Set<IMClient.MarkReadListener> mMarkReadListeners = new CopyOnWriteArraySet<>();

    /**
     * Volatile, so a session joined on one thread is seen by onMessagesChanged on another; only
     * one session can be current at a time.
     */
    private volatile SessionId mCurrentSession;

    private SessionDBProxy getSessionDBProxy() {
        return DBProxy.getInstance().getSessionDBProxy();
    }

    //------------------------------------------------------------------ listeners

    public void registerSessionChangeListener(short channel, IMClient.OnSessionChangeListener listener) {
        if (listener == null) {
            return;
        }
        // The lock makes get-then-put atomic: without it, two first registrations for the same
        // channel could each create a set and one would replace the other, losing a listener.
        synchronized (mSessionChangeListeners) {
            Set<IMClient.OnSessionChangeListener> set = mSessionChangeListeners.get(channel);
            if (set == null) {
                set = new CopyOnWriteArraySet<>();
                mSessionChangeListeners.put(channel, set);
            }
            set.add(listener);
        }
    }

    public void unregisterSessionChangeListener(short channel, IMClient.OnSessionChangeListener listener) {
        // An emptied set stays in the map; notify then simply iterates nothing.
        Set<IMClient.OnSessionChangeListener> set = mSessionChangeListeners.get(channel);
        if (set != null) {
            set.remove(listener);
        }
    }

    public void registerMarkReadListener(IMClient.MarkReadListener listener) {
        if (listener != null) {
            mMarkReadListeners.add(listener);
        }
    }

    public void unregisterMarkReadListener(IMClient.MarkReadListener listener) {
        mMarkReadListeners.remove(listener);
    }

    /**
     * A mark from another device: the sessions marked read lose their unread count here too.
     */
    public void notifySessionMarkRead(List<MarkRead> markReads) {
        // An empty list is not filtered out: nothing is cleared, but mark-read listeners are still
        // called with the empty list.
        if (markReads == null) {
            return;
        }
        for (MarkRead markRead : markReads) {
            // Entries without a session id are skipped for clearing but still reach the listeners
            // below.
            if (markRead.getSessionId() != null) {
                clearUnread(markRead.getSessionId());
            }
        }
        // Clearing runs first, so session-change listeners hear the zeroed rows before mark-read
        // listeners are called.
        for (IMClient.MarkReadListener listener : mMarkReadListeners) {
            listener.onMarkChanged(markReads);
        }
    }

    public void notifySessionChanged(List<Session> sessions) {
        notify(sessions, false);
    }

    private void notifySessionDeleted(List<Session> sessions) {
        notify(sessions, true);
    }

    /**
     * Listeners hear the sessions of the channel they registered for; those registered for
     * IMClient.MULTI_CHANNEL hear all.
     */
    private void notify(List<Session> sessions, boolean deleted) {
        if (sessions == null || sessions.isEmpty()) {
            return;
        }
        // Sessions that are null or have no message are left out of the per-channel groups, yet
        // the MULTI_CHANNEL call below passes the original list unfiltered.
        Map<Short, List<Session>> byChannel = new HashMap<>();
        for (Session session : sessions) {
            if (session == null || session.getIMMessage() == null) {
                continue;
            }
            short channel = session.getIMMessage().getChannel();
            List<Session> list = byChannel.get(channel);
            if (list == null) {
                list = new ArrayList<>();
                byChannel.put(channel, list);
            }
            list.add(session);
        }
        for (Map.Entry<Short, List<Session>> entry : byChannel.entrySet()) {
            // Sessions on the MULTI_CHANNEL key are skipped here because that channel's listeners
            // receive every session below; otherwise they would hear them twice. Example: sessions
            // on channels 1 and 2 give one call to channel 1's set, one to channel 2's, and one
            // call to MULTI_CHANNEL listeners with both.
            if (entry.getKey() != IMClient.MULTI_CHANNEL) {
                notify(mSessionChangeListeners.get(entry.getKey()), entry.getValue(), deleted);
            }
        }
        notify(mSessionChangeListeners.get(IMClient.MULTI_CHANNEL), sessions, deleted);
    }

    private static void notify(Set<IMClient.OnSessionChangeListener> listeners, List<Session> sessions, boolean deleted) {
        if (listeners == null) {
            return;
        }
        for (IMClient.OnSessionChangeListener listener : listeners) {
            // Every listener in the set receives the same list object.
            if (deleted) {
                listener.onSessionDeleted(sessions);
            } else {
                listener.onSessionChanged(sessions);
            }
        }
    }

    //------------------------------------------------------------------ current session

    public void joinSession(SessionId sessionId) {
        // The session is marked current before the read-status call, so messages handled after
        // this line for this session no longer add unread counts.
        mCurrentSession = sessionId;
        IMClient.getInstance().getMessageProcessor().processMessageReadStatus(sessionId, null);
    }

    /**
     * Leaving a session other than the open one changes nothing.
     */
    public void leaveSession(SessionId sessionId) {
        // A null id, or any id not equal to the current one, leaves the current session as it is.
        if (sessionId != null && sessionId.equals(mCurrentSession)) {
            mCurrentSession = null;
        }
    }

    public SessionId getCurrentSession() {
        return mCurrentSession;
    }

    public boolean isInSession(SessionId sessionId) {
        return sessionId != null && sessionId.equals(mCurrentSession);
    }

    //------------------------------------------------------------------ updates

    /**
     * Each message becomes the last message of its session when it is not older than the one
     * there; a received message from someone else adds one unread unless its session is open.
     * Listeners hear the sessions that changed.
     */
    public void onMessagesChanged(List<IMMessage> messages, boolean isReceive) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Rows built so far in this batch are kept by key so that several messages for one session
        // add up. Example: three received messages from a peer, with no stored row, give unread 1,
        // 2, 3 instead of 1 each time.
        Map<String, DBSession> changed = new HashMap<>();
        long myUid = IMClient.getInstance().getUid();
        for (IMMessage message : messages) {
            SessionId sessionId = SessionId.obtain(message);
            String key = sessionId.getIDKey();
            DBSession old = changed.containsKey(key) ? changed.get(key) : getSessionDBProxy().getDBSession(key);
            int unread = old == null ? 0 : old.getUnRead();
            // A message adds an unread count only when it is received, was sent by someone other
            // than this uid, and its session is not open.
            if (isReceive && message.getFromUid() != myUid && !isInSession(sessionId)) {
                unread++;
            }
            DBSession session;
            // The row takes this message when there is no row yet, when the message's cts is not
            // older than the stored one, or when it is the same message by uuid. Example: stored
            // cts 200 and an incoming message with cts 150 and a different uuid keeps the old
            // message and updates only the unread count.
            if (old == null || old.getCts() <= message.getCts() || message.getMsgUuid().equals(old.getMsgUuid())) {
                session = MessageUtils.imMessageToDBSession(message, key, unread);
            } else {
                session = old;
                // The existing row object is changed in place, whether it came from the store or
                // from this batch's map.
                session.setUnRead(unread);
            }
            changed.put(key, session);
        }
        List<Session> sessions = new ArrayList<>();
        // Each session is saved and reported once per batch, however many messages it had; HashMap
        // order means listeners get sessions in no particular order.
        for (DBSession session : changed.values()) {
            getSessionDBProxy().saveDBSession(session, null);
            sessions.add(MessageUtils.dbSessionToSession(session));
        }
        notifySessionChanged(sessions);
    }

    /**
     * A message changed elsewhere (e.g. marked receipted): its session row follows when it holds
     * that message.
     */
    public void updateSession(DBMessage message) {
        if (message == null) {
            return;
        }
        // Only the message that is the row's last message updates it; edits to older messages
        // leave the row untouched.
        String key = SessionId.obtain(message).getIDKey();
        DBSession old = getSessionDBProxy().getDBSession(key);
        if (old == null || !message.getMsgUuid().equals(old.getMsgUuid())) {
            return;
        }
        IMMessage imMessage = MessageUtils.dbMessageToIMMessage(message);
        // The unread count is carried over unchanged; only the message fields are rebuilt.
        DBSession session = MessageUtils.imMessageToDBSession(imMessage, key, old.getUnRead());
        getSessionDBProxy().saveDBSession(session, null);
        notifySessionChanged(Collections.singletonList(MessageUtils.dbSessionToSession(session)));
    }

    /**
     * When the deleted message was the session's last, the newest remaining message takes its
     * place; a session left without messages is deleted.
     */
    public void updateSessionForDeleteMessage(final DBMessage message) {
        if (message == null) {
            return;
        }
        final SessionId sessionId = SessionId.obtain(message);
        final String key = sessionId.getIDKey();
        DBSession old = getSessionDBProxy().getDBSession(key);
        if (old == null || !message.getMsgUuid().equals(old.getMsgUuid())) {
            return;
        }
        // At most one message is fetched, enough to tell whether the session still has any. The
        // deleted message must already be gone from the message store, or it would come back here
        // and be kept as the last message.
        List<DBMessage> last = DBProxy.getInstance().getMessageDBProxy().getMessages(sessionId, 0, 1);
        if (last.isEmpty()) {
            getSessionDBProxy().deleteSession(key);
            notifySessionDeleted(Collections.singletonList(MessageUtils.dbSessionToSession(old)));
            return;
        }
        // The unread count is the smaller of the stored count and a fresh count, so a deletion can
        // lower it but never raise it. Example: stored 5 and recount 3 gives 3; stored 2 and
        // recount 4 gives 2.
        DBSession session = MessageUtils.imMessageToDBSession(MessageUtils.dbMessageToIMMessage(last.get(0)), key,
                Math.min(old.getUnRead(), DBProxy.getInstance().getMessageDBProxy().calculateUnread(sessionId)));
        getSessionDBProxy().saveDBSession(session, null);
        notifySessionChanged(Collections.singletonList(MessageUtils.dbSessionToSession(session)));
    }

    /**
     * The session's unread count becomes 0; listeners hear of it when it was not.
     */
    public void clearUnread(SessionId sessionId) {
        // sessionId must be non-null, because getIDKey is called on it directly.
        String key = sessionId.getIDKey();
        DBSession session = getSessionDBProxy().getDBSession(key);
        // A missing row or a count that is already 0 returns without a write or an event, so
        // repeated clears stay silent.
        if (session == null || session.getUnRead() == 0) {
            return;
        }
        // The in-memory row is zeroed too, so the event carries 0 without reading the row again.
        session.setUnRead(0);
        getSessionDBProxy().setUnread(key, 0, null);
        notifySessionChanged(Collections.singletonList(MessageUtils.dbSessionToSession(session)));
    }

    //------------------------------------------------------------------ queries

    private static List<Session> toSessions(List<DBSession> dbSessions) {
        // A null input gives an empty list, never null.
        List<Session> sessions = new ArrayList<>();
        if (dbSessions != null) {
            for (DBSession dbSession : dbSessions) {
                sessions.add(MessageUtils.dbSessionToSession(dbSession));
            }
        }
        return sessions;
    }

    /**
     * Success results are converted; failures pass on their code and reason unchanged. The wrapped
     * callback must be non-null.
     */
    private static Callback<List<DBSession>> listCallback(final Callback<List<Session>> callback) {
        return new Callback<List<DBSession>>() {
            @Override
            public void onSuccess(List<DBSession> dbSessions) {
                callback.onSuccess(toSessions(dbSessions));
            }

            @Override
            public void onFailure(int code, String reason) {
                callback.onFailure(code, reason);
            }
        };
    }

    private static Callback<DBSession> sessionCallback(final Callback<Session> callback) {
        return new Callback<DBSession>() {
            @Override
            public void onSuccess(DBSession dbSession) {
                callback.onSuccess(MessageUtils.dbSessionToSession(dbSession));
            }

            @Override
            public void onFailure(int code, String reason) {
                callback.onFailure(code, reason);
            }
        };
    }

    public void getAllSessionByAppId(short appId, Callback<List<Session>> callback) {
        getSessionDBProxy().getAllDBSessionByAppId(appId, listCallback(callback));
    }

    public void getAllSessionByCategory(int category, Callback<List<Session>> callback) {
        getSessionDBProxy().getAllDBSessionByCategory(category, listCallback(callback));
    }

    public void getAllSessionByChannel(short channel, Callback<List<Session>> callback) {
        getSessionDBProxy().getAllDBSessionByChannel(channel, listCallback(callback));
    }

    public void getAllSession(Callback<List<Session>> callback) {
        getSessionDBProxy().getAllDBSession(null, listCallback(callback));
    }

    public void getLatestSession(Callback<Session> callback) {
        getSessionDBProxy().getLatestSession(sessionCallback(callback));
    }

    public void getSession(String key, Callback<Session> callback) {
        getSessionDBProxy().getDBSession(key, sessionCallback(callback));
    }

    /**
     * isExpand also reads the database when the session is not in memory.
     */
    public Session getSession(String key, boolean isExpand) {
        return MessageUtils.dbSessionToSession(getSessionDBProxy().getDBSession(key, isExpand));
    }

    public int getUnreadByChannel(short channel) {
        return getSessionDBProxy().getUnread(channel);
    }

    /**
     * Whether this user has no session stored yet, so that the following pull is the first one.
     * With isManual the sessions are also reported to the listeners, the newest limit of the
     * channel (all for limit 0).
     */
    public boolean querySessionList(long uid, boolean isManual, int limit, short channel) {
        // The synchronous read returns rows of every channel, so a row in any channel means this
        // is not the first pull.
        List<DBSession> all = getSessionDBProxy().getAllDBSession(null);
        boolean isFirst = all == null || all.isEmpty();
        IMLog.i("SessionProcessor.querySessionList, uid=" + uid + ", first=" + isFirst);
        // On a first pull, nothing is reported even when isManual is true.
        if (isManual && !isFirst) {
            List<DBSession> list = new ArrayList<>();
            for (DBSession session : all) {
                if (channel == IMClient.MULTI_CHANNEL || session.getChannel() == channel) {
                    list.add(session);
                }
            }
            // Newest first by cts; Long.compare orders correctly where subtracting two longs could
            // overflow.
            Collections.sort(list, new Comparator<DBSession>() {
                @Override
                public int compare(DBSession lhs, DBSession rhs) {
                    return Long.compare(rhs.getCts(), lhs.getCts());
                }
            });
            // A limit of 0 or less keeps every row. Example: 30 rows with limit 20 keep the 20
            // with the highest cts; subList is only a view, and toSessions copies it.
            if (limit > 0 && list.size() > limit) {
                list = list.subList(0, limit);
            }
            notifySessionChanged(toSessions(list));
        }
        return isFirst;
    }

    /**
     * Customer-service sessions (category 4) active within the last range milliseconds.
     */
    public void queryKFServingSessionList(final long range, final Callback<List<KFSession>> callback) {
        // Selects rows by the literal category 4; the result list from the store is expected to be
        // non-null.
        getSessionDBProxy().getAllDBSessionByCategory(4, new Callback<List<DBSession>>() {
            @Override
            public void onSuccess(List<DBSession> dbSessions) {
                // The cutoff is taken when the store answers, not when the query was made, and it
                // is inclusive. Example: range 600000 at time 1000000 gives a cutoff of 400000,
                // and a row with cts 400000 is kept.
                long since = System.currentTimeMillis() - range;
                List<KFSession> list = new ArrayList<>();
                for (DBSession dbSession : dbSessions) {
                    if (dbSession.getCts() >= since) {
                        list.add(toKFSession(dbSession));
                    }
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int code, String reason) {
                callback.onFailure(code, reason);
            }
        });
    }

    /**
     * Customer-service sessions of the business bid that were last active before startAt (now
     * for 0), newest first, at most limit.
     */
    public void queryKFDoneSessionList(final long bid, final Callback<List<KFSession>> callback, final long startAt,
                                       final int limit) {
        getSessionDBProxy().getAllDBSessionByCategory(4, new Callback<List<DBSession>>() {
            @Override
            public void onSuccess(List<DBSession> dbSessions) {
                // A startAt of 0 or less means the current time.
                long end = startAt > 0 ? startAt : System.currentTimeMillis();
                List<KFSession> list = new ArrayList<>();
                // The store's list is sorted in place, newest first, so the limit below keeps the
                // newest matches.
                Collections.sort(dbSessions, new Comparator<DBSession>() {
                    @Override
                    public int compare(DBSession lhs, DBSession rhs) {
                        return Long.compare(rhs.getCts(), lhs.getCts());
                    }
                });
                for (DBSession dbSession : dbSessions) {
                    // bid 0 matches any chatId and the cts bound is strict. Once limit rows are
                    // collected, later rows are skipped, though the loop still runs to the end.
                    // Example: limit 2 with four matches keeps the two newest.
                    if ((bid == 0 || dbSession.getChatId() == bid) && dbSession.getCts() < end
                            && (limit <= 0 || list.size() < limit)) {
                        list.add(toKFSession(dbSession));
                    }
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int code, String reason) {
                callback.onFailure(code, reason);
            }
        });
    }

    private static KFSession toKFSession(DBSession dbSession) {
        KFSession session = new KFSession();
        session.setIMMessage(MessageUtils.dbMessageToIMMessage(dbSession));
        session.setUnRead(dbSession.getUnRead());
        // The end time is the cts of the row's last message.
        session.setEndTime(dbSession.getCts());
        return session;
    }

    //------------------------------------------------------------------ deletion

    /**
     * Deletes the session here; with bClearMsgIfIgnored its messages too.
     */
    public void deleteLocalSession(final SessionId sessionId, final boolean bClearMsgIfIgnored,
                                   final Callback<Void> callback) {
        // The work and every callback run on DBProxy's executor thread, not on the caller's.
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String key = sessionId.getIDKey();
                // The row is read before deletion so the event can carry the deleted session.
                DBSession old = getSessionDBProxy().getDBSession(key);
                // If the store deletes nothing, the callback gets code 10019 and no stamps,
                // sync-read entries or messages are touched.
                if (!getSessionDBProxy().deleteSession(key)) {
                    if (callback != null) {
                        callback.onFailure(10019, "session not found.");
                    }
                    return;
                }
                // The stamp and sync-read entries share the session key and go with the row.
                DBProxy.getInstance().getSessionStampDBProxy().remove(key);
                DBProxy.getInstance().getSyncReadDBProxy().remove(key);
                if (bClearMsgIfIgnored) {
                    DBProxy.getInstance().getMessageDBProxy().deleteBySession(sessionId);
                }
                // Listeners hear of the deletion before the callback reports success.
                notifySessionDeleted(Collections.singletonList(MessageUtils.dbSessionToSession(old)));
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Deletes the session on the server (so other devices drop it too), then here.
     */
    public void deleteSessionSync(final SessionId sessionId, final boolean bClearMsgIfIgnored,
                                  final Callback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", IMClient.getInstance().getUid());
        params.put("ai", IMClient.getInstance().getAppId());
        params.put("chatId", sessionId.getChatId());
        params.put("peerUid", sessionId.getSubChatId());
        params.put("category", sessionId.getCategory());
        params.put("peerAppId", sessionId.getPeerAppId());
        params.put("chid", sessionId.getChannel());
        ElephantAuthRequest request = new ElephantAuthRequest(HttpConst.getUrl(HttpConst.TYPE_URL_DEL_CHAT_SYNC), params,
                new HttpJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws Exception {
                        // Local deletion starts only after the server accepts; on a server failure
                        // the local row stays and the code and message are passed on.
                        deleteLocalSession(sessionId, bClearMsgIfIgnored, callback);
                    }

                    @Override
                    public void onFailure(int code, String message) throws Exception {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
        HttpScheduler.getInstance().post(request, 0);
    }

    public void deleteAllSession(final boolean bClearMsgIfIgnored, final Callback<Void> callback) {
        // MULTI_CHANNEL and category 0 together match every session.
        deleteAllSessionByChannel(IMClient.MULTI_CHANNEL, 0, bClearMsgIfIgnored, callback);
    }

    /**
     * Deletes the sessions of the channel (all for MULTI_CHANNEL) and category (all for 0).
     */
    public void deleteAllSessionByChannel(final short channel, final int category, final boolean bClearMsgIfIgnored,
                                          final Callback<Void> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DBSession> deleted = new ArrayList<>();
                // The full list is read and filtered in memory by channel and category.
                List<DBSession> all = getSessionDBProxy().getAllDBSession(null);
                if (all != null) {
                    for (DBSession session : all) {
                        if ((channel == IMClient.MULTI_CHANNEL || session.getChannel() == channel)
                                && (category == 0 || session.getCategory() == category)) {
                            // Each matching row is added to the deleted list whatever
                            // deleteSession returns.
                            getSessionDBProxy().deleteSession(session.getKey());
                            DBProxy.getInstance().getSessionStampDBProxy().remove(session.getKey());
                            DBProxy.getInstance().getSyncReadDBProxy().remove(session.getKey());
                            if (bClearMsgIfIgnored) {
                                DBProxy.getInstance().getMessageDBProxy().deleteBySession(SessionId.obtain(session));
                            }
                            deleted.add(session);
                        }
                    }
                }
                // One event covers the whole batch; with no matches, notify returns early and only
                // the callback fires.
                notifySessionDeleted(toSessions(deleted));
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    //------------------------------------------------------------------ state

    public void reset() {
        // Only the open session is forgotten; listeners and stored rows are kept.
        mCurrentSession = null;
    }

    public void cleanCache() {
        // Clears the session store, with no callback for the result.
        getSessionDBProxy().removeAll(null);
    }
}
