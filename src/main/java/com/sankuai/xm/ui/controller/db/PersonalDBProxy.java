/*
 * Per-user database singleton: the file name is prefixed with the uid, and the group member and
 * announcement proxies are rebuilt on each init. Work goes through execute, which runs a task
 * inline when already on queue 13 and otherwise posts it there, optionally blocking until it
 * finishes, so database access stays on that queue. createOrOpenDB switches users on the queue by
 * closing the old helper and calling init again. mUser and mSQLiteHelper are shared state that
 * changes only through those queued tasks.
 */
package com.sankuai.xm.ui.controller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.tinyorm.DBException;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.controller.group.GAnnouncementDBProxy;
import com.sankuai.xm.ui.controller.group.GMemberDBProxy;

import java.util.concurrent.CountDownLatch;

/**
 * 个人信息数据库，所有对外的API均在唯一线程中被执行，保证无并发。
 * 群组相关的在GMemberDBProxy和GAnnouncementDBProxy中
 */
public class PersonalDBProxy {
    private static final String DB_NAME = "imkit_personal_db.db";
    /** 版本号统一从1开始 */
    private static final int DB_VERSION = 1;
    private Context mContext;
    private PersonalSQLiteHelper mSQLiteHelper;

    private GAnnouncementDBProxy mGAnnouncementDBProxy;
    private GMemberDBProxy mGMemberDBProxy;

    /**
     * Uid whose database is open; 0 means none has been opened through createOrOpenDB yet.
     */
    private long mUser;

    private static class HOLDER {
        static PersonalDBProxy INSTANCE = new PersonalDBProxy();
    }

    public static PersonalDBProxy getInstance() {
        return HOLDER.INSTANCE;
    }

    private PersonalDBProxy() {
    }

    /**
     * init does not set mUser itself; createOrOpenDB sets it before calling here.
     */
    public void init(Context context, long uid) {
        mContext = context;
        // For example, uid 42 gives the file name "42_imkit_personal_db.db".
        mSQLiteHelper = new PersonalSQLiteHelper(context, uid + "_" + DB_NAME, null, DB_VERSION);
        mGMemberDBProxy = new GMemberDBProxy(this);
        mGAnnouncementDBProxy = new GAnnouncementDBProxy(this);
    }

    /**
     * 打开某个用户的数据库 如果uid和当前DB用户相同，则无需重复创建或打开数据库
     */
    public void createOrOpenDB(final long uid) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IMLog.d("PersonalDBProxy::createOrOpenDB, mUser = "
                            + mUser + ",uid = " + uid);

                    // Trace: with mUser 0, any uid, including 0, reopens. With mUser 42, uid 0 or
                    // 42 returns at once, while uid 7 switches to that user's file.
                    if ((mUser != 0) && (uid == 0 || mUser == uid)) {
                        return;
                    }

                    mUser = uid;

                    // This already runs on the DB queue, so closeDB's execute runs inline and the
                    // old helper is closed before init replaces it.
                    closeDB();
                    // This reuses the context stored by an earlier init call, so init must have
                    // been called with a context first.
                    init(mContext, uid);
                } catch (DBException e) {
                    IMLog.e("PersonalDBProxy::createOrOpenDB, mUser = " + mUser
                            + ",uid = " + uid);
                }
            }
        });
    }

    public void closeDB() throws DBException {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSQLiteHelper != null) {
                        mSQLiteHelper.getWritableDatabase().close();
                    }
                } catch (Exception e) {
                    IMLog.e("closeDB error ");

                    throw new DBException(e);
                }
            }
        });
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return mSQLiteHelper == null ? null : mSQLiteHelper
                .getWritableDatabase();
    }

    public GMemberDBProxy getGroupMemberDBProxy() {
        return mGMemberDBProxy;
    }

    public GAnnouncementDBProxy getGAnnouncementDBProxy() {
        return mGAnnouncementDBProxy;
    }

    public boolean execute(Runnable runnable) {
        return execute(runnable, false);
    }

    /**
     * On the DB thread the task runs inline instead of being posted. Posting and waiting there
     * would block the queue on a latch that only the queue itself can count down.
     */
    public boolean execute(Runnable runnable, boolean isWaitforECompletion) {
        if (runnable == null) {
            return false;
        }

        if (isDBThread()) {
            runWithCatch(runnable);
            return true;
        } else {
            return executeOnQueue(runnable, isWaitforECompletion);
        }
    }

    public boolean executeOnQueue(final Runnable runnable,
            final boolean isWaitforECompletion) {
        if (runnable == null) {
            return false;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        // 13 is the same queue id that isDBThread checks, which is what ties inline execution and
        // queued execution to one thread.
        ThreadPoolScheduler.getInstance().runOnQueueThread(13,
                new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions are caught and logged here, so the latch below is still
                        // counted down when the task fails.
                        runWithCatch(runnable);

                        if (isWaitforECompletion) {
                            latch.countDown();
                        }
                    }
                });

        // Without waiting, this returns as soon as the task is posted, and the caller cannot tell
        // whether it has run.
        if (isWaitforECompletion) {
            // If the wait is interrupted, this logs and still returns true even though the task
            // may not have finished.
            waitWithCatch(latch);
        }
        return true;
    }

    /**
     * The check compares the current thread's name against the pool's threads for queue 13.
     */
    public boolean isDBThread() {
        String threadName = Thread.currentThread().getName();
        return ThreadPoolScheduler.getInstance()
                .isPoolThread(threadName, 13);
    }

    private void runWithCatch(Runnable r) {
        try {
            r.run();
        } catch (Exception e) {
            IMLog.e(e);
        }
    }

    private void waitWithCatch(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            IMLog.e(e);
        }
    }
    
}
