/*
 * Lazily creates one process-wide monitor service bound to the application context. It reports
 * named timings through the inherited pv call and supplies the union id that the base class
 * requests.
 */
package com.dianping.picassocontroller.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;

public class CatMonitorService extends BaseMonitorService {
    private String mUnionId = "";

    private CatMonitorService(Context ctx, int appId) {
        super(ctx, appId);
    }

    public static CatMonitorService instance(Context ctx) {
        // The instance is built once from the first caller's application context and app id;
        // contexts passed in later calls are ignored.
        if (Inner.instance == null) {
            Inner.instance = new CatMonitorService(ctx.getApplicationContext(), getAppId(ctx));
        }
        return Inner.instance;
    }

    private static class Inner {
        private static CatMonitorService instance;
    }

    /**
     * Maps the environment's app ID 0 to 1 and 1 to 10; any other value passes through unchanged.
     */
    private static int getAppId(Context ctx) {
        int appId = PicassoEnvironment.getPicassoEnvironment(ctx).appID;
        switch (appId) {
            case 0:
                appId = 1;
                break;
            case 1:
                appId = 10;
                break;
            default:
                break;
        }

        return appId;
    }

    @Override
    protected String getUnionid() {
        if (TextUtils.isEmpty(mUnionId)) {
            mUnionId = UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionIdFromLocal();
        }

        // When no id is stored locally, a request is made whose callback saves the id for later
        // calls; this call still returns "" if the callback has not run yet.
        if (TextUtils.isEmpty(mUnionId)) {
            UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String s) {
                    mUnionId = s;
                }
            });
        }
        if (mUnionId == null) {
            return "";
        }
        return mUnionId;
    }

    public void doMonitor(String name, int time, int code) {
        pv(0, name, 0, 0, code, 0, 0, time);
    }
}
