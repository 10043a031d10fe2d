package com.sankuai.xm.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.tinyorm.DBException;
import com.sankuai.xm.base.tinyorm.TableManager;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.concurrent.CountDownLatch;

/**
 * Holds one database per user. All table proxies share one SQLiteHelper, and their work runs on
 * scheduler queue 13.
 */
public class DBProxy {
    private static final int DB_VERSION = 3;
    private static final int DEFAULT_COUNT = 1;
    private static final int TRANSACTION_COUNT = DEFAULT_COUNT;
    private static final String DB_NAME = "message_db.db";
    private static volatile DBProxy sInstance;
    private long mUser;
    private Context mContext;
    private SQLiteHelper mSQLiteHelper;
    private MessageDBProxy mMessageDBProxy;
    private SessionDBProxy mSessionDBProxy;
    private SyncReadDBProxy mSyncReadDBProxy;
    private SessionStampDBProxy mSessionStampDBProxy;
    private ReceiptDBProxy mReceiptDBProxy;

    private DBProxy() {
    }

    public static DBProxy getInstance() {
        if (sInstance == null) {
            synchronized (TableManager.class) {
                if (sInstance == null) {
                    sInstance = new DBProxy();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, long uid) {
        mContext = context;
        // The file name is per user. For example, uid 42 opens "42_message_db.db".
        mSQLiteHelper = new SQLiteHelper(context, uid + "_" + DB_NAME, DB_VERSION);
        mMessageDBProxy = new MessageDBProxy(this, mSQLiteHelper);
        mSessionDBProxy = new SessionDBProxy(this, mSQLiteHelper);
        mSyncReadDBProxy = new SyncReadDBProxy(this, mSQLiteHelper);
        mSessionStampDBProxy = new SessionStampDBProxy(this, mSQLiteHelper);
        mReceiptDBProxy = new ReceiptDBProxy(this, mSQLiteHelper);
    }

    public Context getContext() {
        return mContext;
    }

    public SQLiteHelper getSQLiteHelper() {
        return mSQLiteHelper;
    }

    public MessageDBProxy getMessageDBProxy() {
        return mMessageDBProxy;
    }

    public SyncReadDBProxy getSyncReadDBProxy() {
        return mSyncReadDBProxy;
    }

    public SessionStampDBProxy getSessionStampDBProxy() {
        return mSessionStampDBProxy;
    }

    public SessionDBProxy getSessionDBProxy() {
        return mSessionDBProxy;
    }

    public ReceiptDBProxy getReceiptDBProxy() {
        return mReceiptDBProxy;
    }

    public boolean execute(final Runnable runnable) {
        return execute(runnable, false);
    }

    /**
     * On the DB thread the runnable runs inline and sync is ignored. It returns false only for a
     * null runnable.
     */
    public boolean execute(final Runnable runnable, boolean sync) {
        if (runnable == null) {
            return false;
        }
        if (isDBThread()) {
            runWithCatch(runnable);
        } else {
            return executeOnQueue(runnable, sync);
        }
        return true;
    }

    public boolean executeOnQueue(final Runnable runnable) {
        return executeOnQueue(runnable, false);
    }

    /**
     * When block is true, the caller waits until the runnable has run. runWithCatch swallows any
     * Exception, so countDown is still reached when the runnable throws one.
     */
    public boolean executeOnQueue(final Runnable runnable, final boolean block) {
        if (runnable == null) {
            return false;
        }
        final CountDownLatch latch = new CountDownLatch(DEFAULT_COUNT);
        ThreadPoolScheduler.getInstance().runOnQueueThread(13, new Runnable() {
            @Override
            public void run() {
                runWithCatch(runnable);
                if (block) {
                    latch.countDown();
                }
            }
        });
        if (block) {
            waitWithCatch(latch);
        }
        return true;
    }

    public void createOrOpenDB(final long uid, final Callback<Boolean> callback) {
        executeOnQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mContext == null) {
                        if (callback != null) {
                            callback.onFailure(1,
                                    "open db failed:mContext=null");
                        }
                        return;
                    }
                    IMLog.d("createOrOpenDB, mUser = " + mUser + ",uid = " + uid);
                    boolean reload = false;
                    // A reload happens when no user is open yet, or when a different non-zero uid
                    // is asked for. A uid of 0 keeps the current user's database, and onSuccess
                    // gets false.
                    if (mUser == 0L || (uid != 0L && mUser != uid)) {
                        // load
                        // Close before init, because init replaces the helper and every proxy.
                        // Closing afterwards would close the new database. mUser changes only
                        // after a successful close, so a failed switch is tried again next time.
                        closeDB();
                        mUser = uid;
                        init(mContext, uid);
                        load();
                        reload = true;
                    }

                    if (callback != null){
                        callback.onSuccess(reload);
                    }
                } catch (DBException e) {
                    IMLog.e("createOrOpenDB, mUser = " + mUser + ",uid = " + uid);
                    if (callback != null){
                        callback.onFailure(1,
                                e.toString());
                    }
                }
            }
        });
    }

    /**
     * Off the DB thread this is queued without waiting, so the database may still be open when the
     * method returns.
     */
    public void closeDB() throws DBException {
        Runnable close = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSQLiteHelper != null) {
                        mSQLiteHelper.getWritableDatabase().close();
                        // Reset the caches so data from the closed database is not served.
                        mMessageDBProxy.reset();
                        mSessionDBProxy.reset();
                        mSessionStampDBProxy.reset();
                        mSyncReadDBProxy.reset();
                        mReceiptDBProxy.reset();
                    }
                } catch (Exception e) {
                    IMLog.e("closeDB error ");
                    throw new DBException(e);
                }
            }
        };
        if (isDBThread()) {
            close.run();
        } else {
            execute(close);
        }
    }

    /**
     * Switches to "0_message_db.db" with mUser 0, so the next createOrOpenDB reloads for any uid.
     */
    public void resetDB() {
        execute(new Runnable() {
            @Override
            public void run() {
                mUser = 0L;
                mSQLiteHelper.getWritableDatabase().close();
                mSQLiteHelper = new SQLiteHelper(mContext, "0_" + DB_NAME, DB_VERSION);
                mMessageDBProxy = new MessageDBProxy(DBProxy.this, mSQLiteHelper);
                mSessionDBProxy = new SessionDBProxy(DBProxy.this, mSQLiteHelper);
                mSyncReadDBProxy = new SyncReadDBProxy(DBProxy.this, mSQLiteHelper);
                mSessionStampDBProxy = new SessionStampDBProxy(DBProxy.this, mSQLiteHelper);
                mReceiptDBProxy = new ReceiptDBProxy(DBProxy.this, mSQLiteHelper);
            }
        });
    }

    /**
     * A thread counts as the DB thread when its name belongs to pool 13.
     */
    public boolean isDBThread() {
        String curThreadName = Thread.currentThread().getName();
        return ThreadPoolScheduler.getInstance().isPoolThread(curThreadName, 13);
    }

    public void dbErrorReportAndPrint(String from, String ex) {
        IMLog.e(from + ",ex =" + ex);
    }

    /**
     * These three helpers do nothing on a null or closed database. endTransaction also requires an
     * active transaction.
     */
    public void beginTransaction(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.beginTransaction();
        }
    }

    public void setTransactionSuccessful(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction(SQLiteDatabase db) {
        if (db != null && db.isOpen() && db.inTransaction()) {
            db.endTransaction();
        }
    }

    /**
     * All loading and cleanup share one transaction. If any step throws, endTransaction runs
     * without success and the changes roll back. Nothing is loaded while mUser is 0.
     */
    private void load() {
        if (mUser != 0L) {
            final SQLiteDatabase db = getSQLiteHelper().getWritableDatabase();
            beginTransaction(db);
            try {
                mSessionDBProxy.cleanOldSession();
                mSessionDBProxy.adjustStatus(mUser);
                mSessionDBProxy.load(null);
                mMessageDBProxy.adjustStatus(mUser);
                mSyncReadDBProxy.load(null);
                mSessionStampDBProxy.load(null);
                mReceiptDBProxy.load();
                mMessageDBProxy.cleanOldMessage();
                mMessageDBProxy.adjustStatus(mUser);
                setTransactionSuccessful(db);
            } finally {
                endTransaction(db);
            }
        }
    }

    /**
     * Runs longer than 500 ms are logged with the runnable's class name. Exceptions are logged and
     * never reach the caller.
     */
    private void runWithCatch(Runnable runnable) {
        try {
            long start = System.currentTimeMillis();
            runnable.run();
            long gap = System.currentTimeMillis() - start;
            if (gap > 500) {
                IMLog.i("____________DB execute time: " + gap + "ms, " + runnable.getClass().getName());
            }
        } catch (Exception e) {
            IMLog.e(e);
        }
    }

    /**
     * An interrupt ends the wait early, and the runnable may still be pending when this returns.
     */
    private void waitWithCatch(final CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            IMLog.e(e);
        }
    }
}
