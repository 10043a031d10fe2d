/*
 * Measures one load of a named Picasso script as a cycle of steps. Each step is reported once per
 * cycle as a monitor service event under a page name, and a cycle ends with a pv record carrying a
 * result code and the elapsed milliseconds. Any step call starts a cycle if none is running; a
 * failure or a finished paint sends the pv and resets. After the first reset the page name gains a
 * "/refresh/" segment, so later cycles are reported apart from the first.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.time.SntpClock;

import java.util.HashSet;
import java.util.Set;

public final class PMPerformanceMonitor {
    public interface RequestCallback {
        void onRequestStart(String url);

        void onRequestSuccess(String url);

        void onRequestFail(String url);

        void onFetchJsStart();

        void onFetchJsSuccess();

        void onFetchJsFail();
    }

    private static final String CAT_MONITOR_TAG = "picassomodule.stat";
    private static final int CODE_PAINTING_SUCCESS = 200;
    private static final int CODE_PAINTING_FAIL = 1003;
    private static final int CODE_REQUEST_FAIL = 1002;
    private static final int CODE_FETCH_MODULE_JS_FAIL = 1001;
    private static final int CODE_FETCH_JS_FAIL = 1004;

    private static final int STEP_FETCH_MODULE_JS_SUCCESS = 1;
    private static final int STEP_REQUEST_START = 2;
    private static final int STEP_REQUEST_SUCCESS = 3;
    private static final int STEP_PAINTING_START = 4;
    private static final int STEP_PAINTING_FINISH = 5;
    private static final int STEP_FETCH_JS_START = 6;
    private static final int STEP_FETCH_JS_SUCCESS = 7;

    /**
     * Steps already reported in the current cycle. Reset clears this set so each step can be
     * reported again in the next cycle.
     */
    private Set<Integer> mSteps;
    /**
     * Urls seen so far. Reset does not clear this set, so it lives as long as the monitor.
     */
    private Set<String> mRequestUrls;
    private long mStartTimeMs = -1L;
    private DefaultMonitorService mService;
    private String mPicassoJsName;
    private String mPageName;
    private boolean mHasStarted = false;

    public PMPerformanceMonitor(Context context, String name) {
        this.mSteps = new HashSet<>();
        this.mRequestUrls = new HashSet<>();

        mPicassoJsName = name;
        // For name "foo" this gives "picassomodule.stat/foo"; reset later switches it to
        // "picassomodule.stat/refresh/foo".
        mPageName = CAT_MONITOR_TAG + "/" + mPicassoJsName;

        // App id is 1 unless the package name matches one specific value, which selects 10.
        int appId = 1;
        if ("com.sankuai.meituan".equals(context.getPackageName())) {
            appId = 10;
        }
        mService = new DefaultMonitorService(context.getApplicationContext(), appId);
    }


    /**
     * 开始监控
     */
    public void start() {
        mStartTimeMs = SntpClock.currentTimeMillis();
        mService.startEvent(mPageName);
        mHasStarted = true;
    }

    /**
     * 获取模板列表信息成功
     */
    public void fetchModuleJsSuccess() {
        addEvent(STEP_FETCH_MODULE_JS_SUCCESS);
    }

    /**
     * 获取模板列表信息失败
     */
    public void fetchModuleJsFail() {
        sendPV(CODE_FETCH_MODULE_JS_FAIL, null);
        reset();
    }

    /**
     * 请求开始，同一 url 再次请求时重新开始统计
     */
    public void requestStart(String url) {
        // A url requested before, even in an earlier cycle, drops the running cycle without
        // sending a pv and starts a new one. For example, requestStart("a") twice leaves a fresh
        // cycle holding only the request-start step.
        if (mRequestUrls.contains(url)) {
            reset();
            start();
        } else {
            mRequestUrls.add(url);
        }
        addEvent(STEP_REQUEST_START);
    }

    /**
     * 请求成功
     */
    public void requestSuccess(String url) {
        addEvent(STEP_REQUEST_SUCCESS);
    }

    /**
     * 请求失败
     */
    public void requestFail(String url) {
        sendPV(CODE_REQUEST_FAIL, url);
        reset();
    }


    /**
     * 获取js数据开始
     */
    public void fetchJsStart() {
        addEvent(STEP_FETCH_JS_START);
    }

    /**
     * 获取js数据成功
     */
    public void fetchJsSuccess() {
        addEvent(STEP_FETCH_JS_SUCCESS);
    }

    /**
     * 获取js数据失败
     */
    public void fetchJsFail() {
        sendPV(CODE_FETCH_JS_FAIL, null);
        reset();
    }

    /**
     * 模板渲染开始
     */
    public void paintingStart() {
        addEvent(STEP_PAINTING_START);
    }

    /**
     * 模板绘制成功
     */
    public void paintingSuccess() {
        // The step event goes out before the pv. Reset runs last because it clears the steps and
        // the start time and renames the page.
        if (addEvent(STEP_PAINTING_FINISH)) {
            mService.sendEvent(mPageName);
        }
        sendPV(CODE_PAINTING_SUCCESS, null);
        reset();
    }

    /**
     * 绘制模板失败
     */
    public void paintingFail(String errorMessage) {
        if (addEvent(STEP_PAINTING_FINISH)) {
            mService.sendEvent(mPageName);
        }
        sendPV(CODE_PAINTING_FAIL, errorMessage);
        reset();
    }

    /**
     * Returns true only the first time a code is seen in a cycle; repeats are not resent. It
     * auto-starts a cycle, which the failure methods do not, so a failure right after reset
     * reports duration 0.
     */
    private boolean addEvent(int code) {
        if (!mHasStarted) {
            start();
        }
        boolean changed;
        if (!mSteps.contains(code)) {
            mService.addEvent(mPageName, code);
            mSteps.add(code);
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    private void reset() {
        mPageName = CAT_MONITOR_TAG + "/refresh/" + mPicassoJsName;
        mHasStarted = false;
        mStartTimeMs = -1L;
        mSteps.clear();
    }

    private void sendPV(int code, String message) {
        int duration = 0;
        // Start time stays -1 after reset until start runs, which gives 0. Otherwise, a start at
        // 1000 ms and a call at 1350 ms gives 350.
        if (mStartTimeMs > 0) {
            duration = (int) (SntpClock.currentTimeMillis() - mStartTimeMs);
        }
        mService.pv4(SntpClock.currentTimeMillis(), mPageName, 0, 0, code, 0, 0, duration, null, message, 100);
    }

    private static class DefaultMonitorService extends BaseMonitorService {
        private String mUnionId = "";

        public DefaultMonitorService(Context ctx, int appId) {
            super(ctx, appId);
        }

        @Override
        protected String getUnionid() {
            // Fetches the union id lazily and retries on each call while it is still empty; null
            // is returned as "".
            if (TextUtils.isEmpty(mUnionId)) {
                mUnionId = Statistics.getUnionId();
            }
            return mUnionId == null ? "" : mUnionId;
        }
    }
}
