package com.sankuai.xm.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The message tables, one per kind of chat: msg_info (peer chat), grp_msg_info (group chat) and
 * pub_msg_info (public and customer-service chats). Rows are DBMessage beans stored through
 * TinyORM under the table class of their category, found by msgUuid (the tables have no key
 * column). Messages read or written are kept in memory
 * by table and uuid, so get(..., false) answers without touching the database.
 */
public class MessageDBProxy {

    @Table(name = "msg_info")
    public static class PeerDBMessage extends DBMessage {
    }

    @Table(name = "grp_msg_info")
    public static class GroupDBMessage extends DBMessage {
    }

    @Table(name = "pub_msg_info")
    public static class PubDBMessage extends DBMessage {
    }

    static final Class<?>[] TABLE_CLASSES = {PeerDBMessage.class, GroupDBMessage.class, PubDBMessage.class};

    // 接收的消息状态: 7 已收到(未读), 9 已读
    private static final int STATUS_RECEIVED = 7;
    private static final int STATUS_READ = 9;

    private DBProxy mDBProxy;
    private SQLiteHelper mSQLiteHelper;
    private final Object mCacheLock = new Object();
    private final HashMap<String, DBMessage> mCache = new HashMap<>();

    MessageDBProxy(DBProxy dbProxy, SQLiteHelper sqLiteHelper) {
        mDBProxy = dbProxy;
        mSQLiteHelper = sqLiteHelper;
    }

    /**
     * The table class of a category: 1 peer, 2 group, everything else public.
     */
    static Class<? extends DBMessage> tableClass(int category) {
        switch (category) {
            case 1:
                return PeerDBMessage.class;
            case 2:
                return GroupDBMessage.class;
            default:
                return PubDBMessage.class;
        }
    }

    static String tableName(int category) {
        return TinyORM.getInstance().tableName(tableClass(category));
    }

    /**
     * The message as a bean of its category's table class; every field of DBMessage is copied.
     */
    static DBMessage toTableBean(DBMessage message) {
        Class<? extends DBMessage> beanClass = tableClass(message.getCategory());
        if (beanClass == message.getClass()) {
            return message;
        }
        try {
            DBMessage bean = beanClass.newInstance();
            for (Class<?> c = DBMessage.class; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(bean, field.get(message));
                    }
                }
            }
            return bean;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private SQLiteDatabase db() {
        return mSQLiteHelper.getWritableDatabase();
    }

    public void reset() {
        synchronized (mCacheLock) {
            mCache.clear();
        }
    }

    private static String cacheKey(int category, String msgUuid) {
        return tableName(category) + ":" + msgUuid;
    }

    private void cache(DBMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getMsgUuid())) {
            synchronized (mCacheLock) {
                mCache.put(cacheKey(message.getCategory(), message.getMsgUuid()), message);
            }
        }
    }

    /**
     * Messages still sending (3) or canceling (14) when the app died become failed (4, 16).
     */
    public void adjustStatus(final long myUid) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                String where = "fromUid=? AND msgStatus=?";
                for (Class<?> tableClass : TABLE_CLASSES) {
                    String table = TinyORM.getInstance().tableName(tableClass);
                    ContentValues valuesSend = new ContentValues();
                    valuesSend.put("msgStatus", 4);
                    db().update(table, valuesSend, where, new String[]{Long.toString(myUid), "3"});
                    ContentValues valuesCancel = new ContentValues();
                    valuesCancel.put("msgStatus", 16);
                    db().update(table, valuesCancel, where, new String[]{Long.toString(myUid), "14"});
                }
                reset();
            }
        });
    }

    /**
     * Deletes messages older than IMClient's keep time; a keep time of 0 keeps all.
     */
    public void cleanOldMessage() {
        final long keepTime = IMClient.getInstance().getMessageKeepTime();
        if (keepTime <= 0) {
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                String[] args = {Long.toString(System.currentTimeMillis() - keepTime)};
                for (Class<?> tableClass : TABLE_CLASSES) {
                    db().delete(TinyORM.getInstance().tableName(tableClass), "cts<?", args);
                }
                reset();
            }
        });
    }

    /**
     * The message of the uuid from memory, or with loadDb also from the database; null when
     * there is none.
     */
    public DBMessage get(final int category, final String msgUuid, boolean loadDb) {
        if (TextUtils.isEmpty(msgUuid)) {
            return null;
        }
        synchronized (mCacheLock) {
            DBMessage cached = mCache.get(cacheKey(category, msgUuid));
            if (cached != null || !loadDb) {
                return cached;
            }
        }
        final ResultValue<DBMessage> result = new ResultValue<>();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                List<DBMessage> list = queryOnQueue(category, "msgUuid=?", new String[]{msgUuid}, null, "1");
                if (!list.isEmpty()) {
                    result.setValue(list.get(0));
                }
            }
        }, true);
        cache(result.getValue());
        return result.getValue();
    }

    public void get(final int category, final String msgUuid, final Callback<DBMessage> callback) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                DBMessage message = get(category, msgUuid, true);
                if (callback == null) {
                    return;
                }
                if (message != null) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(10019, "message not found.");
                }
            }
        });
    }

    /**
     * Stores the message, replacing the row of its uuid; the stored bean, or null on failure.
     * Waits for the DB queue.
     */
    public DBMessage addOrUpdate(final DBMessage message) {
        if (message == null || TextUtils.isEmpty(message.getMsgUuid())) {
            return null;
        }
        final ResultValue<DBMessage> result = new ResultValue<>();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                // The tables have no key column: the row of the uuid is replaced.
                DBMessage bean = toTableBean(message);
                SQLiteDatabase db = db();
                mDBProxy.beginTransaction(db);
                try {
                    db.delete(tableName(message.getCategory()), "msgUuid=?", new String[]{message.getMsgUuid()});
                    if (TinyORM.getInstance().insert(db, bean) != -1) {
                        mDBProxy.setTransactionSuccessful(db);
                        result.setValue(bean);
                    }
                } finally {
                    mDBProxy.endTransaction(db);
                }
            }
        }, true);
        cache(result.getValue());
        return result.getValue();
    }

    /**
     * Stores all messages in one transaction; the callback gets those stored.
     */
    public void addOrUpdate(final List<DBMessage> messages, final Callback<List<DBMessage>> callback) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                List<DBMessage> saved = new ArrayList<>();
                boolean failed = false;
                SQLiteDatabase db = db();
                mDBProxy.beginTransaction(db);
                try {
                    for (DBMessage message : messages) {
                        DBMessage bean = addOrUpdate(message);
                        if (bean != null) {
                            saved.add(bean);
                        } else {
                            failed = true;
                            break;
                        }
                    }
                    if (!failed) {
                        mDBProxy.setTransactionSuccessful(db);
                    }
                } finally {
                    mDBProxy.endTransaction(db);
                }
                if (failed) {
                    // The whole batch was rolled back: none of it is stored.
                    synchronized (mCacheLock) {
                        for (DBMessage bean : saved) {
                            mCache.remove(cacheKey(bean.getCategory(), bean.getMsgUuid()));
                        }
                    }
                    saved.clear();
                }
                if (callback != null) {
                    callback.onSuccess(saved);
                }
            }
        });
    }

    /**
     * Sets the status of the message of the uuid; false when no row changed.
     */
    public boolean updateStatus(final int category, final String msgUuid, final int msgStatus) {
        final ResultValue<Boolean> result = new ResultValue<>(false);
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("msgStatus", msgStatus);
                int rows = db().update(tableName(category), values, "msgUuid=?", new String[]{msgUuid});
                if (rows > 0) {
                    synchronized (mCacheLock) {
                        DBMessage cached = mCache.get(cacheKey(category, msgUuid));
                        if (cached != null) {
                            cached.setMsgStatus(msgStatus);
                        }
                    }
                    result.setValue(true);
                }
            }
        }, true);
        return result.getValue();
    }

    public boolean delete(final int category, final String msgUuid) {
        final ResultValue<Boolean> result = new ResultValue<>(false);
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                result.setValue(db().delete(tableName(category), "msgUuid=?", new String[]{msgUuid}) > 0);
                synchronized (mCacheLock) {
                    mCache.remove(cacheKey(category, msgUuid));
                }
            }
        }, true);
        return result.getValue();
    }

    /**
     * Deletes every message of the session; the number deleted.
     */
    public int deleteBySession(final SessionId sessionId) {
        final ResultValue<Integer> result = new ResultValue<>(0);
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                String where = sessionWhere(sessionId, args);
                result.setValue(db().delete(tableName(sessionId.getCategory()), where, args.toArray(new String[0])));
                reset();
            }
        }, true);
        return result.getValue();
    }

    public void removeAll() {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                for (Class<?> tableClass : TABLE_CLASSES) {
                    db().delete(TinyORM.getInstance().tableName(tableClass), null, null);
                }
                reset();
            }
        }, true);
    }

    /**
     * The where clause of a session's messages, its values appended to args. Public chats are
     * not told apart by peer app id, group chats not by channel.
     */
    static String sessionWhere(SessionId sessionId, List<String> args) {
        StringBuilder where = new StringBuilder("chatId=? AND peerUid=?");
        args.add(Long.toString(sessionId.getChatId()));
        args.add(Long.toString(sessionId.getSubChatId()));
        if (sessionId.getCategory() != IMConstant.Message.CATEGORY_PUB) {
            where.append(" AND peerAppId=?");
            args.add(Short.toString(sessionId.getPeerAppId()));
        }
        if (sessionId.getCategory() != IMConstant.Message.CATEGORY_GROUP) {
            where.append(" AND channel=?");
            args.add(Short.toString(sessionId.getChannel()));
        }
        return where.toString();
    }

    /**
     * Runs on the DB queue: the rows of the category's table that match.
     */
    List<DBMessage> queryOnQueue(int category, String where, String[] args, String orderBy, String limit) {
        List<DBMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            Class<? extends DBMessage> beanClass = tableClass(category);
            cursor = db().query(tableName(category), null, where, args, null, null, orderBy, limit);
            while (cursor != null && cursor.moveToNext()) {
                list.add(TinyORM.getInstance().query(beanClass, cursor));
            }
        } catch (Exception e) {
            IMLog.e(e, "MessageDBProxy.queryOnQueue");
            mDBProxy.dbErrorReportAndPrint("MessageDBProxy.queryOnQueue", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Messages of the session, newest first: with stamp 0 the newest, else those older than
     * stamp (cts); at most limit (0 for all).
     */
    public List<DBMessage> getMessages(final SessionId sessionId, final long stamp, final int limit) {
        return getMessages(sessionId, 0, stamp, limit, 0);
    }

    /**
     * Messages of the session with start <= cts < end (0 for no bound), optionally of one message
     * type (0 for all), newest first, at most limit (0 for all). Waits for the DB queue.
     */
    public List<DBMessage> getMessages(final SessionId sessionId, final long start, final long end, final int limit,
                                       final int msgType) {
        final ResultValue<List<DBMessage>> result = new ResultValue<List<DBMessage>>(new ArrayList<DBMessage>());
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                StringBuilder where = new StringBuilder(sessionWhere(sessionId, args));
                if (start > 0) {
                    where.append(" AND cts>=?");
                    args.add(Long.toString(start));
                }
                if (end > 0) {
                    where.append(" AND cts<?");
                    args.add(Long.toString(end));
                }
                if (msgType != 0) {
                    where.append(" AND msgType=?");
                    args.add(Integer.toString(msgType));
                }
                result.setValue(queryOnQueue(sessionId.getCategory(), where.toString(), args.toArray(new String[0]),
                        "cts DESC", limit > 0 ? Integer.toString(limit) : null));
            }
        }, true);
        for (DBMessage message : result.getValue()) {
            cache(message);
        }
        return result.getValue();
    }

    /**
     * The received, still unread messages of the session, newest first.
     */
    public List<DBMessage> getUnreadMessages(final SessionId sessionId) {
        final ResultValue<List<DBMessage>> result = new ResultValue<List<DBMessage>>(new ArrayList<DBMessage>());
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                String where = sessionWhere(sessionId, args) + " AND msgStatus=?";
                args.add(Integer.toString(STATUS_RECEIVED));
                result.setValue(queryOnQueue(sessionId.getCategory(), where, args.toArray(new String[0]), "cts DESC", null));
            }
        }, true);
        return result.getValue();
    }

    /**
     * Messages whose stored content contains key, newest first: of the session, or of every
     * table for a null session. Waits for the DB queue.
     */
    public List<DBMessage> search(final SessionId sessionId, final String key) {
        final List<DBMessage> result = new ArrayList<>();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                String like = "%" + key + "%";
                if (sessionId != null) {
                    List<String> args = new ArrayList<>();
                    String where = sessionWhere(sessionId, args) + " AND content LIKE ?";
                    args.add(like);
                    result.addAll(queryOnQueue(sessionId.getCategory(), where, args.toArray(new String[0]), "cts DESC", null));
                    return;
                }
                for (int category = 1; category <= 3; category++) {
                    result.addAll(queryOnQueue(category, "content LIKE ?", new String[]{like}, null, null));
                }
                Collections.sort(result, new Comparator<DBMessage>() {
                    @Override
                    public int compare(DBMessage lhs, DBMessage rhs) {
                        return Long.compare(rhs.getCts(), lhs.getCts());
                    }
                });
            }
        }, true);
        return result;
    }

    public void updateSessionReadStatusByCts(SessionId sessionId) {
        updateSessionReadStatus(sessionId, "cts", 0);
    }

    /**
     * Marks the session's received messages with cts <= the given one read.
     */
    public void updateSessionReadStatusByCts(SessionId sessionId, long cts) {
        updateSessionReadStatus(sessionId, "cts", cts);
    }

    public void updateSessionReadStatusBySts(SessionId sessionId) {
        updateSessionReadStatus(sessionId, "sts", 0);
    }

    /**
     * Marks the session's received messages with sts <= the given one read.
     */
    public void updateSessionReadStatusBySts(SessionId sessionId, long sts) {
        updateSessionReadStatus(sessionId, "sts", sts);
    }

    /**
     * Received (7) becomes read (9): all of the session's messages for stamp 0, else those whose
     * column is at most stamp. Waits for the DB queue.
     */
    private void updateSessionReadStatus(final SessionId sessionId, final String column, final long stamp) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                StringBuilder where = new StringBuilder(sessionWhere(sessionId, args));
                where.append(" AND msgStatus=?");
                args.add(Integer.toString(STATUS_RECEIVED));
                if (stamp > 0) {
                    where.append(" AND ").append(column).append("<=?");
                    args.add(Long.toString(stamp));
                }
                ContentValues values = new ContentValues();
                values.put("msgStatus", STATUS_READ);
                db().update(tableName(sessionId.getCategory()), values, where.toString(), args.toArray(new String[0]));
                synchronized (mCacheLock) {
                    for (DBMessage message : mCache.values()) {
                        if (message.getMsgStatus() == STATUS_RECEIVED && sessionId.equals(SessionId.obtain(message))
                                && (stamp <= 0 || ("cts".equals(column) ? message.getCts() : message.getSts()) <= stamp)) {
                            message.setMsgStatus(STATUS_READ);
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * The number of the session's received, unread messages. Waits for the DB queue.
     */
    public int calculateUnread(SessionId sessionId) {
        ResultValue<Integer> result = new ResultValue<>(0);
        mDBProxy.execute(new CalculateUnreadRunnable(this, sessionId, 0, result), true);
        return result.getValue();
    }

    /**
     * Runs on the DB queue: the session's received, unread messages with sts at or after
     * earliestUnreadStamp (0 for all).
     */
    int calculateUnreadOnQueue(SessionId sessionId, long earliestUnreadStamp) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(sessionWhere(sessionId, args));
        where.append(" AND msgStatus=? AND fromUid<>?");
        args.add(Integer.toString(STATUS_RECEIVED));
        args.add(Long.toString(IMClient.getInstance().getUid()));
        if (earliestUnreadStamp > 0) {
            where.append(" AND sts>=?");
            args.add(Long.toString(earliestUnreadStamp));
        }
        Cursor cursor = null;
        try {
            cursor = db().query(tableName(sessionId.getCategory()), new String[]{"COUNT(*)"}, where.toString(),
                    args.toArray(new String[0]), null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            IMLog.e(e, "MessageDBProxy.calculateUnreadOnQueue");
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
