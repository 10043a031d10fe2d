/*
 * Lazily created singleton for base state shared by the image modules: the application context, a
 * network info helper, and logging and monitoring hooks. ensureInit fills in the context and
 * helper on the first call that passes a non-null context while none is stored. DPImageEnvironment
 * and IMUploadEnvironment both call it before their own setup.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.NetworkInfoHelper;

/**
 * 运行时的全局环境变量
 */
public class IMBaseEnvironment {
    public Context applicationContext;
    public NetworkInfoHelper networkInfoHelper;
    /**
     * ensureInit does not assign codeLog or monitorService; they are set from outside this class.
     */
    public IMCodeLog codeLog;
    public IMMonitorService monitorService;
    public boolean inited = false;

    /**
     * Fixed when this class is first loaded, so it records the load time rather than the time of
     * ensureInit.
     */
    public static final long INIT_TIME_MILLS = System.currentTimeMillis();

    /**
     * 是否处于Debug模式
     */
    public static boolean isDebugging = false;

    private IMBaseEnvironment() {

    }

    /**
     * holder模式的单例
     */
    private static class IMBaseEnvironmentInnerClass {
        static final IMBaseEnvironment
                INSTANCE = new IMBaseEnvironment();
    }

    public static IMBaseEnvironment getInstance() {
        return IMBaseEnvironmentInnerClass.INSTANCE;
    }

    /**
     * 初始化
     */
    public void ensureInit(Context context) {
        if (applicationContext == null
                && context != null) {
            if (context instanceof Application) {
                applicationContext = context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            // The helper is built and inited is set even if applicationContext came back null;
            // that case is only logged.
            networkInfoHelper = new NetworkInfoHelper(applicationContext);

            inited = true;
            // A null application context leaves the field null, so a later call with a context
            // runs setup again.
            if (applicationContext == null) {
                CodeLogUtils.e(IMBaseEnvironment.class,
                        "applicationContext == null after ensureInit() called, context=" + context
                                + " context.getApplicationContext=" + context.getApplicationContext());
            }
        }
    }
}
