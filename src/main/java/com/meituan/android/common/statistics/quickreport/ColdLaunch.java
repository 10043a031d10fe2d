/*
 * Loads the quick-report config at cold start. The saved file is read into
 * QuickReportConfigManager's memory, and then the manager checks the server for a newer copy. The
 * static isLoadingConfig flag is shared with HotLaunch, so a call returns early while a load is
 * running.
 */
package com.meituan.android.common.statistics.quickreport;

import android.content.Context;

import com.meituan.android.common.statistics.Interface.IEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColdLaunch {
    private ColdLaunch() {
    }

    public static final ColdLaunch getInstance() {
        return ColdLaunch.InnerClass.INSTANCE;
    }

    private static class InnerClass {
        private static final ColdLaunch INSTANCE = new ColdLaunch();
    }

    private ExecutorService configThread = Executors.newSingleThreadExecutor();

    public void loadConfig(final Context context, final IEnvironment env) {
        if (!QuickReportConfigManager.isLoadingConfig) {
            QuickReportConfigManager.isLoadingConfig = true;
        } else {
            return;
        }
        // Reading the file first gives shouldUpdate a stored version and file name to compare
        // against, so an unchanged server config is not downloaded again.
        configThread.execute(new Runnable() {
            @Override
            public void run() {
                // 先加载文件到内存中
                QuickReportConfigManager.getInstance().readConfigToMemory(context);
                // 判断是否需要拉服务端限时限流配置
                QuickReportConfigManager.getInstance().updateConfig(context, env, updateConfigListener);
            }
        });
    }

    private QuickReportConfigManager.UpdateConfigListener updateConfigListener = new QuickReportConfigManager.UpdateConfigListener() {
        @Override
        public void onUpdateFinished() {
            // The manager's executor runs this when updateConfig ends on any of its paths, and
            // clearing the flag lets later loadConfig calls proceed.
            QuickReportConfigManager.isLoadingConfig = false;
        }
    };
}
