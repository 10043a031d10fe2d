/*
 * Process-wide singleton that owns the IMKit common database helper and the vcard proxy built on
 * it. init must run before the getters return anything but null, and calling it again replaces
 * both objects. execute and executeOnQueue both run a task at once on the calling thread and log
 * any exception instead of throwing it.
 */
package com.sankuai.xm.ui.controller.db;

import android.content.Context;

import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.ui.controller.vcard.db.VCardDBProxy;

/**
 * Des: database manager of IMKit
 */

public class CommonDBProxy {

    private static final String DB_NAME = "imkit_db.db";
    /** 版本号统一从1开始 */
    private static final int DB_VERSION = 1;
    private Context mContext;
    private CommonSQLiteHelper mCommonSQLiteHelper;

    private VCardDBProxy mVCardDBProxy;

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily.
     */
    private static class HOLDER {
        static CommonDBProxy INSTANCE = new CommonDBProxy();
    }

    public static CommonDBProxy getInstance() {
        return HOLDER.INSTANCE;
    }

    private CommonDBProxy() {
    }

    public void init(Context context) {
        mContext = context;
        mCommonSQLiteHelper = new CommonSQLiteHelper(context, DB_NAME, DB_VERSION);
        // VCardDBProxy receives this proxy and the new helper, so it must be rebuilt whenever init
        // replaces the helper.
        mVCardDBProxy = new VCardDBProxy(this, mCommonSQLiteHelper);
    }

    public Context getContext() {
        return mContext;
    }

    public CommonSQLiteHelper getSQLiteHelper() {
        return mCommonSQLiteHelper;
    }

    public VCardDBProxy getVCardDBProxy() {
        return mVCardDBProxy;
    }

    public boolean execute(Runnable runnable) {
        return runnable == null ? false : executeOnQueue(runnable);
    }

    /**
     * The task runs right away on the calling thread. true means only that it was run, even if it
     * threw.
     */
    public boolean executeOnQueue(Runnable runnable) {
        if (runnable == null) {
            return false;
        }

        runWithCatch(runnable);
        return true;
    }

    private void runWithCatch(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            IMLog.e(e);
        }
    }

}
