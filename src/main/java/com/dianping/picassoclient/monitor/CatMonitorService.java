/*
 * Reports request measurements to the monitoring service through BaseMonitorService, using one
 * shared instance held in the Inner class. instance builds it on the first call, so the first
 * caller's context fixes the app id. getUnionid supplies the union id the base class asks for.
 * doMonitor forwards each Monitor call as one pv record.
 */
package com.dianping.picassoclient.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;

public class CatMonitorService extends BaseMonitorService implements Monitor {
    private String mUnionId = "";

    private CatMonitorService(Context context, int appId) {
        super(context, appId);
    }

    public static CatMonitorService instance(Context context) {
        if (Inner.instance == null) {
            // The application context is kept rather than the caller's, so the instance holds no
            // Activity; later calls ignore their context.
            Inner.instance = new CatMonitorService(context.getApplicationContext(), getAppId(context));
        }
        return Inner.instance;
    }

    private static int getAppId(Context context) {
        int environmentAppId = PicassoEnvironment.getPicassoEnvironment(context).appID;
        // 将环境中的appID映射为监控使用的appId
        switch (environmentAppId) {
            case 0:
                environmentAppId = 1;
                break;
            case 1:
                environmentAppId = 10;
                break;
        }
        return environmentAppId;
    }

    @Override
    protected String getUnionid() {
        if (TextUtils.isEmpty(mUnionId)) {
            mUnionId = UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionIdFromLocal();
        }
        // With no local id, an asynchronous lookup starts and its callback stores the id, so this
        // call returns "" and a later call returns the fetched id.
        if (TextUtils.isEmpty(mUnionId)) {
            UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String unionId) {
                    mUnionId = unionId;
                }
            });
        }
        return mUnionId == null ? "" : mUnionId;
    }

    @Override
    public void doMonitor(String command, int time, int code, long length) {
        // code, length narrowed to int and time are passed to pv; the other arguments are fixed at
        // zero.
        pv(0L, command, 0, 0, code, 0, (int) length, time);
    }

    private static class Inner {
        private static CatMonitorService instance;
    }
}
