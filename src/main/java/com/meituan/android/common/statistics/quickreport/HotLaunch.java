/*
 * Decides at hot start whether the quick-report config must be fetched again. On its own
 * single-thread executor it skips the server when shouldRequestServer says no fetch is due and a
 * config file exists. Otherwise it hands off to QuickReportConfigManager.updateConfig. It shares
 * the static isLoadingConfig flag with ColdLaunch, so a call made while either one is loading
 * returns early.
 */
package com.meituan.android.common.statistics.quickreport;

import android.content.Context;

import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.utils.FileUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *    热启限时限流管理器
 */
public class HotLaunch {
    private HotLaunch() {
    }

    public static final HotLaunch getInstance() {
        return HotLaunch.InnerClass.INSTANCE;
    }

    private static class InnerClass {
        private static final HotLaunch INSTANCE = new HotLaunch();
    }

    private ExecutorService configThread = Executors.newSingleThreadExecutor();

    public void loadConfig(final Context context, final IEnvironment env) {
        if (!QuickReportConfigManager.isLoadingConfig) {
            QuickReportConfigManager.isLoadingConfig = true;
        } else {
            return;
        }
        configThread.execute(new Runnable() {
            @Override
            public void run() {
                // 判断是否需要拉服务端限时限流配置
                if (!QuickReportConfigManager.getInstance().shouldRequestServer(context) && FileUtil.hasFile(context)) {
                    QuickReportConfigManager.isLoadingConfig = false;
                } else {
                    QuickReportConfigManager.getInstance().updateConfig(context, env, updateConfigListener);
                }
            }
        });
    }

    private QuickReportConfigManager.UpdateConfigListener updateConfigListener = new QuickReportConfigManager.UpdateConfigListener() {
        @Override
        public void onUpdateFinished() {
            QuickReportConfigManager.isLoadingConfig = false;
        }
    };
}
