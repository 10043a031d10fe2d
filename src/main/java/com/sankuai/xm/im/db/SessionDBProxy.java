/*
 * Keeps chat sessions in the SQLite "session" table and can mirror the whole table in an in-memory
 * HashMap keyed by session key. Reads use the map only after load has filled it and mLoad is true.
 * Otherwise they run a query as a task on mDBProxy's queue. Writes go to the database inside
 * queued tasks and then patch or drop the matching cache entries under mCacheLock. The cache is
 * filled only when IMClient is in memory mode, and load must run again after reset, removeAll or
 * removeAllByChannelAndCategory before cache reads resume.
 */
package com.sankuai.xm.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.db.bean.DBSession;
import com.sankuai.xm.im.utils.IMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SessionDBProxy {
    public static final int MAX_CACHE_COUNT=5000;
    public static final int MAX_APP_CACHE_COUNT=2000;
    private DBProxy mDBProxy;
    /**
     * Supplies the writable database for most queued tasks; getListOnQueue gets its helper from
     * mDBProxy instead.
     */
    private SQLiteHelper mSQLiteHelper;

    /**
     * Guards every read and write of mChatMap; mLoad is read and written outside this lock.
     */
    private final Object mCacheLock;
    /**
     * Filled by loadOnQueue and addToCache. Result lists hold these same objects, so in-place
     * updates such as setMsgStatus are visible to anyone already holding them.
     */
    private HashMap<String, DBSession> mChatMap;
    /**
     * True only after loadOnQueue has copied the whole table into mChatMap; every
     * cache-or-database choice in this class depends on it through isLoad.
     */
    private AtomicBoolean mLoad;

    /**
     * Starts with an empty, unloaded cache, so every read goes to the database until load
     * succeeds.
     */
    public SessionDBProxy(DBProxy dbProxy, SQLiteHelper sqLiteHelper) {
        mDBProxy = dbProxy;
        mSQLiteHelper = sqLiteHelper;

        mCacheLock = new Object();
        mChatMap = new HashMap<>();
        mLoad = new AtomicBoolean(false);
    }

    /**
     * Empties the cache before clearing the flag; later reads query the database until load runs
     * again.
     */
    public void reset(){
        synchronized (mCacheLock){
            mChatMap.clear();
        }
        mLoad.getAndSet(false);
    }

    /**
     * Returns false at once when memory mode is off, leaving the cache alone. If already loaded it
     * returns true without queuing anything. Otherwise it queues loadOnQueue (a null database
     * means the helper's writable one) and returns the flag as read once execute returns.
     */
    public boolean load(final SQLiteDatabase database){
        boolean ret = true;
        if (!IMClient.getInstance().isUseMemory()) {
            return false;
        }
        if(!isLoad()){
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    // Double check, prevent repeat call.
                    if(isUnLoad()) {
                        // loadOnQueue's own return value is dropped; the caller rereads mLoad
                        // instead.
                        loadOnQueue(database);
                    }
                }
            }, true);
            // Reads the flag again after execute returns, so a load that failed or found no
            // database yields false.
            ret = isLoad();
        }
        return ret;
    }

    // 异常：发送中，ack前导致的app被杀 / 待发送业务发送中导致的app被杀
    public void adjustStatus(final long myUid){
        // For rows sent from myUid, moves msgStatus 3 to 4 and 14 to 16 with two separate updates.
        // Cached DBSession objects are not touched and keep their old msgStatus until the next
        // load.
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

                ContentValues valuesSend = new ContentValues();
                valuesSend.put("msgStatus", 4);

                ContentValues valuesCancel = new ContentValues();
                valuesCancel.put("msgStatus", 16);

                // Both updates share this clause; only the status bound in the second argument
                // differs.
                String where = "fromUid" + "=?" + " AND " + "msgStatus" + "=?";
                String[] WhereArgSend = {Long.toString(myUid), Integer.toString(3)};
                String[] WhereArgCancel = {Long.toString(myUid), Integer.toString(14)};

                db.update("session", valuesSend, where, WhereArgSend);
                db.update("session", valuesCancel, where, WhereArgCancel);
            }
        });
    }

    /**
     * A null session fails at once on the caller's thread with code 10019. Otherwise the outcome
     * is reported later from the queued task, passing the same object on success.
     */
    public void saveDBSession(final DBSession dbSession, final Callback<DBSession> dbCallback){
        if (dbSession == null) {
            if (dbCallback != null) {
                dbCallback.onFailure(10019, "saveDBSession parameter is null.");
            }
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
                boolean success = saveDBSessionOnQueue(db, dbSession);
                if (success) {
                    if (dbCallback != null) {
                        dbCallback.onSuccess(dbSession);
                    }
                }else{
                    if (dbCallback != null) {
                        dbCallback.onFailure(10019, "insert failed.");
                    }
                }
            }
        });
    }

    /**
     * A null or empty list fails at once. All sessions are saved in one transaction on the given
     * database, or on the helper's writable one when it is null. Individual save results are
     * ignored, so the callback always gets success with the input list.
     */
    public void saveDBSessionList(final SQLiteDatabase database, final List<DBSession> dbSessionList, final Callback<List<DBSession>> dbCallback){
        if (dbSessionList == null || dbSessionList.size() == 0) {
            if (dbCallback != null) {
                dbCallback.onFailure(10019, "saveDBSessionList parameter is null or size is zero");
            }
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = database;
                if (database == null) {
                    db = mSQLiteHelper.getWritableDatabase();
                }
                // One transaction around all inserts; per-row results from saveDBSessionOnQueue
                // are discarded inside the loop.
                db.beginTransaction();
                for (DBSession session : dbSessionList) {
                    saveDBSessionOnQueue(db, session);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                if (dbCallback != null) {
                    dbCallback.onSuccess(dbSessionList);
                }
            }
        });

    }



    /**
     * Returns false for an empty key or when no row matched. The cache entry is dropped only after
     * the delete actually removed a row, and the answer is read as soon as execute returns.
     */
    public boolean deleteSession(final String key) {
        boolean ret = false;
        if (TextUtils.isEmpty(key)) {
            return ret;
        }
        // Starts at false, so false is returned unless the task set it.
        final ResultValue<Boolean> resultValue = new ResultValue<>(false);
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
                int deleteRow = db.delete("session", "key" + "=?", new String[]{key});
                if (deleteRow > 0) {
                    synchronized (mCacheLock) {
                        mChatMap.remove(key);
                    }
                    resultValue.setValue(true);
                }
            }
        }, true);
        ret = resultValue.getValue();
        return ret;
    }

    /**
     * Updates the database first and touches the cache only if at least one row changed and the
     * key is cached. A zero-row update, such as an unknown key, reports failure code 10019.
     */
    public void updateStatus(final String key, final int status, final Callback<Void> dbCallback){
        if (TextUtils.isEmpty(key)) {
            if (dbCallback != null) {
                dbCallback.onFailure(10019, "updateStatus key is invalid.");
            }
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("msgStatus", status);
                int row = db.update("session", values, "key" + "=?", new String[]{key});
                if (row > 0) {
                    synchronized (mCacheLock) {
                        DBSession dbSession = mChatMap.get(key);
                        if (dbSession != null) {
                            dbSession.setMsgStatus(status);
                        }
                    }
                    if (dbCallback != null) {
                        dbCallback.onSuccess(null);
                    }
                } else {
                    if (dbCallback != null) {
                        dbCallback.onFailure(10019, "db update failed.");
                    }
                }
            }
        });
    }

    /**
     * Same pattern as updateStatus but for the unread column: database first, then the cached
     * session if present, with failure on zero rows.
     */
    public void setUnread(final String key, final int unread, final Callback<Void> dbCallback){
        if (TextUtils.isEmpty(key)) {
            if (dbCallback != null) {
                dbCallback.onFailure(10019, "setUnread key is invalid.");
            }
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("unread", unread);
                int row = db.update("session", values, "key" + "=?", new String[]{key});
                if (row > 0) {
                    synchronized (mCacheLock) {
                        DBSession session = mChatMap.get(key);
                        if (session != null) {
                            session.setUnRead(unread);
                        }
                    }
                    if (dbCallback != null) {
                        dbCallback.onSuccess(null);
                    }
                } else {
                    if (dbCallback != null) {
                        dbCallback.onFailure(10019, "db update failed.");
                    }
                }
            }
        });
    }

    /**
     * When loaded, filters the cache on the caller's thread and always delivers a list, possibly
     * empty. Otherwise the queued query delivers getListOnQueue's result, which is null rather
     * than empty when no row matches.
     */
    public void getAllDBSessionByAppId(final short appId, final Callback<List<DBSession>> dbCallback){
        if (isLoad()) {
            List<DBSession> ret = new ArrayList<>();
            synchronized (mCacheLock) {
                for (Map.Entry<String, DBSession> e : mChatMap.entrySet()) {
                    DBSession msg = e.getValue();
                    if (msg.getPeerAppId() == appId) {
                        ret.add(msg);
                    }
                }
            }
            if (dbCallback != null) {
                dbCallback.onSuccess(ret);
            }
        } else {
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if(dbCallback != null) {
                        // The short appId is bound as its decimal string, e.g. appId 7 gives
                        // "peerAppId=?" with argument "7".
                        dbCallback.onSuccess(getListOnQueue(null, "peerAppId", String.valueOf(appId)));
                    }
                }
            });
        }
    }

    /**
     * Same cache-or-query split as getAllDBSessionByAppId, matching on category.
     */
    public void getAllDBSessionByCategory(final int category, final Callback<List<DBSession>> dbCallback){
        if (isLoad()) {
            List<DBSession> ret = new ArrayList<>();
            synchronized (mCacheLock) {
                for (Map.Entry<String, DBSession> e : mChatMap.entrySet()) {
                    DBSession msg = e.getValue();
                    if (msg.getCategory() == category) {
                        ret.add(msg);
                    }
                }
            }
            if (dbCallback != null) {
                dbCallback.onSuccess(ret);
            }
        } else {
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if(dbCallback != null) {
                        dbCallback.onSuccess(getListOnQueue(null, "category", String.valueOf(category)));
                    }
                }
            });
        }
    }
    /**
     * A channel of -1 selects every session on both paths. For any other channel, the database
     * path can deliver null when nothing matches.
     */
    public void getAllDBSessionByChannel(final short channel, final Callback<List<DBSession>> dbCallback){
        if (isLoad()) {
            List<DBSession> ret = new ArrayList<>();
            synchronized (mCacheLock) {
                for (Map.Entry<String, DBSession> e : mChatMap.entrySet()) {
                    DBSession msg = e.getValue();
                    // With channel -1 the second test is true for every entry, so the whole cache
                    // is returned.
                    if (msg.getChannel() == channel || channel == -1) {
                        ret.add(msg);
                    }
                }
            }
            if (dbCallback != null) {
                dbCallback.onSuccess(ret);
            }
        } else {
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if(dbCallback != null) {
                        if (channel == -1) {
                            // Null column and value make getListOnQueue query with no where
                            // clause, which returns all rows.
                            dbCallback.onSuccess(getListOnQueue(null, null, null));
                        } else {
                            dbCallback.onSuccess(getListOnQueue(null, "channel", String.valueOf(channel)));
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the given database only on the uncached path; a null database falls back to the helper
     * inside getListOnQueue.
     */
    public void getAllDBSession(final SQLiteDatabase database, final Callback<List<DBSession>> dbCallback){
        if(isLoad()){
            List<DBSession> ret = new ArrayList<>();
            synchronized (mCacheLock){
                for (Map.Entry<String, DBSession> e : mChatMap.entrySet()){
                    DBSession msg = e.getValue();
                    ret.add(msg);
                }
            }
            if (dbCallback != null) {
                dbCallback.onSuccess(ret);
            }
        }else {
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if (dbCallback != null) {
                        dbCallback.onSuccess(getListOnQueue(database, null, null));
                    }
                }
            });
        }
    }

    /**
     * The cache path keeps a session only when its cts is strictly greater than the best so far,
     * starting at 0. Sessions with cts 0 or less are never picked, and among equal cts the first
     * one in HashMap iteration order wins. For example, with cts 5, 9 and 9, the first 9 seen is
     * returned. The database path takes the first row ordered by cts descending.
     */
    public void getLatestSession(final Callback<DBSession> dbCallback){
        if(isLoad()){
            long maxCts = 0;
            DBSession session = null;
            synchronized (mCacheLock){
                for (Map.Entry<String, DBSession> e : mChatMap.entrySet()){
                    if(e.getValue().getCts()>maxCts){
                        session = e.getValue();
                        maxCts = session.getCts();
                    }
                }
            }
            if (dbCallback != null) {
                dbCallback.onSuccess(session);
            }
        }else {
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if (dbCallback != null) {
                        dbCallback.onSuccess(getLatestSessionOnQueue());
                    }
                }
            });
        }
    }

    /**
     * Calls load first, so in memory mode this may fill the cache before reading it. If memory
     * mode is off or loading failed, it queries the table directly, and the result can be null
     * when the table is empty.
     */
    public List<DBSession> getAllDBSession(final SQLiteDatabase database) {
        boolean load = load(database);
        List<DBSession> ret;
        if(load){
            ret = new ArrayList<>();
            synchronized (mCacheLock){
                for (Map.Entry<String, DBSession> e : mChatMap.entrySet()){
                    DBSession msg = e.getValue();
                    ret.add(msg);
                }
            }
        }else{
            final ResultValue<List<DBSession>> resultValue = new ResultValue<>();
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    resultValue.setValue(getListOnQueue(database, null, null));
                }
            }, true);
            ret = resultValue.getValue();
        }
        return ret;
    }

    /**
     * Runs on the caller's thread, including a possible database lookup. It reports success even
     * when the session is not found, passing null.
     */
    public void getDBSession(final String key, final Callback<DBSession> dbCallback) {
        if (TextUtils.isEmpty(key)) {
            if (dbCallback != null) {
                dbCallback.onFailure(10019, "getDBSession key is invalid.");
            }
            return;
        }
        DBSession dbSession = getDBSession(key,true);
        if (dbCallback != null) {
            dbCallback.onSuccess(dbSession);
        }
    }

    public DBSession getDBSession(final String key){
        return getDBSession(key,true);
    }

    /**
     * Looks in the cache first. On a miss with loadCache true it queries the row by key and takes
     * the first match. A session found this way is not added to the cache. With loadCache false
     * only cached sessions are returned.
     */
    public DBSession getDBSession(final String key,boolean loadCache){
        DBSession ret = null;
        if (TextUtils.isEmpty(key)) {
            return ret;
        }
        synchronized (mCacheLock) {
            ret = mChatMap.get(key);
        }
        if(ret == null && loadCache){
            final ResultValue<DBSession> resultValue = new ResultValue<>();
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    List<DBSession> list = getListOnQueue(null, "key", key);
                    if (list != null && !list.isEmpty()) {
                        resultValue.setValue(list.get(0));
                    }
                }
            }, true);
            ret = resultValue.getValue();
        }
        return ret;
    }

    /**
     * Delivers null, not an empty list, when keys is null or empty.
     */
    public void getDBSessionList(final Set<String> keys, final Callback<List<DBSession>> dbCallback) {
        List<DBSession> sessionList = getDBSessionList(keys);
        if (dbCallback != null) {
            dbCallback.onSuccess(sessionList);
        }
    }

    /**
     * Returns null for null or empty keys. On either path, keys with no session are skipped, and
     * the result order follows the Set's iteration order.
     */
    public List<DBSession> getDBSessionList(final Set<String> keys){
        List<DBSession> ret = null;
        if (keys == null || keys.size() == 0) {
            return ret;
        }

        if(isLoad()){
            ret = new ArrayList<>();
            synchronized (mCacheLock) {
                for(String key : keys){
                    DBSession chat = mChatMap.get(key);
                    if(chat != null){
                        ret.add(chat);
                    }
                }
            }
        }else {
            final ResultValue<List<DBSession>> resultValue = new ResultValue<>();
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = null;
                    try {
                        db = mSQLiteHelper.getWritableDatabase();
                        // The per-key queries run inside one transaction that is ended in the
                        // finally block even when a query throws; it is marked successful only
                        // after every key was read.
                        db.beginTransaction();
                        List<DBSession> dbSessions = new ArrayList<>();
                        for (String key : keys) {
                            List<DBSession> list = getListOnQueue(null, "key", key);
                            if (list != null && !list.isEmpty()) {
                                dbSessions.add(list.get(0));
                                list.clear();
                            }
                        }
                        resultValue.setValue(dbSessions);
                        db.setTransactionSuccessful();
                    } finally {
                        if (db != null) {
                            db.endTransaction();
                        }
                    }
                }
            }, true);
            ret = resultValue.getValue();
        }
        return ret;
    }

    /**
     * Sums unread counts, with -1 meaning every channel. The cache path adds getUnRead of each
     * matching session; the uncached path asks SQLite for sum(unread).
     */
    public int getUnread(final short channel){
        int ret = 0;
        if(isLoad()){
            synchronized (mCacheLock){
                for(String sessionKey : mChatMap.keySet()){
                    DBSession session = mChatMap.get(sessionKey);
                    if(channel == -1 || channel == session.getChannel()){
                        ret = ret + mChatMap.get(sessionKey).getUnRead();
                    }
                }
            }
        }else{
            final ResultValue<Integer> resultValue = new ResultValue<>(0);
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    String where = null;
                    // The short channel is inlined as a number, e.g. channel 3 gives the clause
                    // "channel=3".
                    if(channel != -1){
                        where = "channel" + "=" + channel;
                    }
                    // A null where makes getUnreadOnQueue sum over the whole table.
                    resultValue.setValue(getUnreadOnQueue(where));
                }
            },true);
            ret = resultValue.getValue();
        }
        return ret;
    }

    /**
     * Clears the flag before deleting every row and then empties the cache, so cache reads stay
     * off until load runs again. A null database falls back to the helper's writable one.
     */
    public void removeAll(final SQLiteDatabase database){
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                mLoad.set(false);
                SQLiteDatabase db = database;
                if(db == null){
                    db = mSQLiteHelper.getWritableDatabase();
                }
                db.delete("session", null, null);

                synchronized (mCacheLock){
                    mChatMap.clear();
                }
            }
        },true);
    }
    public void removeAllByChannelAndCategory(final short channel,final int category){
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared for every category, even ones that match neither branch
                // below, so later reads go to the database until the next load.
                mLoad.set(false);
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
                if (category == IMConstant.Message.CATEGORY_PUB || category == IMConstant.Message.CATEGORY_KF_CUSTOM) {
                    // Public and custom-service categories are removed alone, from both the table
                    // and the cache.
                    removeAllByChannelOnQueue(db, channel, category);
                    removeAllCacheByChannelAndCategory(channel, category);
                }else if (category == IMConstant.Message.CATEGORY_PERSONAL || category == IMConstant.Message.CATEGORY_GROUP) {
                    // 类别1和2一起清理
                    removeAllByChannelOnQueue(db, channel, 1);
                    // The literals 1 and 2 are both removed whichever of the two categories was
                    // asked for.
                    removeAllByChannelOnQueue(db, channel, 2);
                    removeAllCacheByChannelAndCategory(channel, 2);
                    removeAllCacheByChannelAndCategory(channel, 1);
                }
            }
        },true);
    }

    /**
     * Queues the trim and ignores its boolean result.
     */
    public void cleanOldSession() {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                cleanOldSessionOnQueue();
            }
        });
    }

    /**
     * Collects matching keys first and removes them afterwards, because removing from a HashMap
     * while iterating its entrySet throws ConcurrentModificationException.
     */
    private void removeAllCacheByChannelAndCategory(final short channel,final int category) {
        synchronized (mCacheLock){
            ArrayList<String> deletedKeys = new ArrayList<>();
            for (Map.Entry<String, DBSession> entry: mChatMap.entrySet()){
                if(entry.getValue().getCategory() == category && (channel == -1 || channel == entry.getValue().getChannel())){
                    deletedKeys.add(entry.getKey());
                }
            }
            if(!deletedKeys.isEmpty()){
                for(String key : deletedKeys){
                    mChatMap.remove(key);
                }
            }
        }
    }
    /**
     * Category is always bound, and channel is added only when it is not -1. For example, channel
     * 5 and category 2 give "category=? AND channel=?" with arguments {"2","5"}.
     */
    private void removeAllByChannelOnQueue(final SQLiteDatabase db, final short channel, final int category){
        String where = "category" + "=?";
        String[] whereArgs;
        if (channel != -1) {
            where = where + " AND "  + "channel" + "=?";
            whereArgs = new String[]{String.valueOf(category), String.valueOf(channel)};
        } else {
            whereArgs = new String[]{String.valueOf(category)};
        }
        db.delete("session", where, whereArgs);
    }

    /**
     * A null session returns false. A session of category CATEGORY_KF_BUSINESS returns true
     * without touching the database or the cache. Any other session counts as saved when TinyORM's
     * insert returns anything but -1, and only then goes to the cache.
     */
    private boolean saveDBSessionOnQueue(SQLiteDatabase db,DBSession dbSession){
        boolean ret = false;
        if(dbSession != null){
            // 类别为4的session，不用保存
            if (dbSession.getCategory() == IMConstant.Message.CATEGORY_KF_BUSINESS) {
                ret = true;
            } else {
                if (TinyORM.getInstance().insert(db, dbSession) != -1){
                    addToCache(dbSession);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Clears the flag, reads the whole table, and sets the flag only after every mappable row is
     * in mChatMap. Rows are put by key over existing entries, since the map is not cleared here.
     * Any exception leaves the flag false and is logged and reported, and the cursor is always
     * closed.
     */
    private boolean loadOnQueue(SQLiteDatabase database){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = database;
            if (db == null) {
                db = mSQLiteHelper.getWritableDatabase();
            }
            if(db == null){
                return isLoad();
            }

            // While the map is filling, isLoad is false, so readers query the database instead of
            // seeing a partial cache.
            mLoad.getAndSet(false);
            cursor = db.query("session", null, null, null, null, null, null, null);
            if (cursor == null) {
                return isLoad();
            }

            if (cursor.getCount() <= 0) {
                // An empty table still counts as loaded, with nothing cached.
                mLoad.getAndSet(true);
                return isLoad();
            }

            while (cursor.moveToNext()) {
                // Rows TinyORM cannot map come back null and are skipped.
                DBSession session = TinyORM.getInstance().query(DBSession.class, cursor);
                if (session != null) {
                    synchronized (mCacheLock) {
                        mChatMap.put(session.getKey(), session);
                    }
                }
            }

            mLoad.getAndSet(true);
        }catch (Exception e){
            mLoad.getAndSet(false);
            IMLog.e(e, "ReceiptDBProxy::loadOnQueue = > exception");
            mDBProxy.dbErrorReportAndPrint("SessionDBProxy.loadOnQueue", e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isLoad();
    }

    /**
     * Caches a saved session only in memory mode and only once the cache is loaded. Before that
     * the session lives only in the table, and loadOnQueue will pick it up. A session with an
     * existing key replaces the old entry.
     */
    private void addToCache(DBSession session){
        if(session != null && IMClient.getInstance().isUseMemory()){
            if(isLoad()){
                synchronized (mCacheLock) {
                    mChatMap.put(session.getKey(), session);
                }
            }
        }
    }

    /**
     * An empty column name selects the whole table. Returns null when there is no database or no
     * matching row, and otherwise a list that may be empty if every row failed to map. Exceptions
     * are not caught here; the finally block only closes the cursor.
     */
    private List<DBSession> getListOnQueue(SQLiteDatabase database, String key, String value){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database;
            if (db == null) {
                db = (mDBProxy.getSQLiteHelper()).getWritableDatabase();
            }
            if (db == null) {
                return null;
            }
            String where = TextUtils.isEmpty(key) ? null : key + "=?";
            String[] whereValue = TextUtils.isEmpty(key) ? null : new String[]{value};
            cursor = db.query("session", null, where, whereValue, null, null, null, null);
            if(cursor == null){
                return null;
            }
            if(cursor.getCount() <= 0){
                return null;
            }

            List<DBSession> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                DBSession msg = TinyORM.getInstance().query(DBSession.class, cursor);
                if (msg == null) {
                    continue;
                }
                list.add(msg);
            }
            return list;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The where text is appended to the SQL as it is, so callers must pass a complete clause such
     * as "channel=3".
     */
    private int getUnreadOnQueue(String where){
        int ret = 0;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            String sql = "select sum(unread) from session";
            if(!TextUtils.isEmpty(where)){
                sql += " where " + where;
            }
            cursor = db.rawQuery(sql, null);
            if(cursor == null){
                return ret;
            }
            if(cursor.getCount() <= 0){
                return ret;
            }
            // An aggregate query yields one row, so the sum is read from column 0 of the first
            // row.
            cursor.moveToFirst();
            ret = cursor.getInt(0);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Orders all rows by cts descending and maps the first one, returning null when the table is
     * empty.
     */
    private DBSession getLatestSessionOnQueue(){
        DBSession ret = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            cursor = db.query("session", null, null, null, null, null, "cts desc");
            if(cursor == null){
                return ret;
            }
            if(cursor.getCount() <= 0){
                return ret;
            }
            cursor.moveToNext();
            ret = TinyORM.getInstance().query(DBSession.class, cursor);
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Counts the rows and, if there are more than ModuleConfig.getSessionKeepTotalCount, removes
     * the surplus with the oldest cts. For example, 120 rows with 100 kept selects the 20 rows
     * with the smallest cts. Their stamp and read records and their cache entries go first, then a
     * single delete removes the rows. Returns false when either query yields no cursor or no rows,
     * and true otherwise.
     */
    private boolean cleanOldSessionOnQueue() {
        boolean ret = true;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            String sql = "SELECT COUNT(1) FROM session";
            cursor = db.rawQuery(sql, null);

            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0) {
                return false;
            }

            cursor.moveToFirst();
            int totalCount = cursor.getInt(0);
            // The count cursor is closed here because the variable is reused below, and the
            // finally block closes only the last cursor assigned.
            cursor.close();

            int saveCount = ModuleConfig.getSessionKeepTotalCount();
            //数据库总数量不超过Session保存数量，则不用清理
            if (totalCount <= saveCount) {
                return ret;
            }

            // 将时间戳小的Session清理
            int cleanCount = totalCount - saveCount;
            // "LIMIT 0,n" means offset 0 and n rows, which with ascending order are the n oldest
            // sessions.
            sql = "SELECT cts, key FROM session ORDER BY cts ASC LIMIT 0," + cleanCount;
            cursor = db.rawQuery(sql, null);

            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0) {
                return false;
            }

            // Because rows arrive in ascending cts order, this ends as the largest cts among the
            // selected rows.
            long cts = 0;
            while (cursor.moveToNext()) {
                cts = cursor.getLong(0);

                // 清理session对应的缓存、时间戳、已读点等数据
                String key = cursor.getString(1);
                mDBProxy.getSessionStampDBProxy().remove(key);
                mDBProxy.getSyncReadDBProxy().remove(key);
                synchronized (mCacheLock) {
                    mChatMap.remove(key);
                }
            }

            // Deletes every row whose cts is at or below the last value read.
            String where = "cts<=?";
            String[] args = {String.valueOf(cts)};
            db.delete("session", where, args);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * compareAndSet(true, current) succeeds only when the flag is already true and writes back the
     * value it just read. It therefore acts as a plain read: true exactly when the cache is
     * loaded.
     */
    private boolean isLoad(){
        return mLoad.compareAndSet(true,mLoad.get());
    }

    /**
     * The mirror of isLoad: true exactly when the flag is false, and the stored value is left as
     * it was.
     */
    private boolean isUnLoad(){
        return mLoad.compareAndSet(false,mLoad.get());
    }
}
