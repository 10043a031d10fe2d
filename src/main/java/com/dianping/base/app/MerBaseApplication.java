/*
 * Shared application base for the merchant apps. It keeps a static singleton, lazily builds shop
 * configs and a speed monitor, and remembers the most recently resumed activity through a weak
 * reference. It supplies default mapi and account factories, debug-domain setup and unauthorized
 * handling, all of which subclasses may override. Its lifecycle hooks start and stop the feedback
 * button service, and stopping the app turns feedback off. isMainProcess lets subclasses limit
 * setup to the main process.
 */
package com.dianping.base.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dianping.app.IAccountServiceFactory;
import com.dianping.app.IMApiServiceFactory;
import com.dianping.base.entity.HuiShpConfig;
import com.dianping.base.entity.ShopConfig;
import com.dianping.base.speed.SpeedMonitorHelper;
import com.dianping.base.util.DefaultMonitorService;
import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.dianping.model.SimpleMsg;
import com.dianping.monitor.SpeedMonitorService;
import com.dianping.screenrecord.service.FeedBackService;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.utils.IntentUtils;
import com.meituan.android.common.fingerprint.FingerprintManager;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class MerBaseApplication extends NovaApplication {

    /**
     * Set in the constructor; instance() throws IllegalStateException until then.
     */
    private static MerBaseApplication instance;
    /**
     * volatile together with double-checked locking in speedMonitor(), so concurrent first callers
     * all get the same DefaultMonitorService.
     */
    private static volatile SpeedMonitorService speedMonitor;
    /**
     * Protected static so subclasses can assign it. After clearAppLaunchSpeedHelper it is null,
     * and getAppLaunchSpeedHelper then returns null.
     */
    protected static SpeedMonitorHelper appLaunchSpeedHelper;

    public SpeedMonitorHelper getAppLaunchSpeedHelper() {
        return appLaunchSpeedHelper;
    }

    public void clearAppLaunchSpeedHelper() {
        appLaunchSpeedHelper = null;
    }

    public static MerBaseApplication instance() {
        if (instance == null) {
            throw new IllegalStateException("Application has not been created");
        }
        return instance;
    }

    private ShopConfig shopConfig;

    private HuiShpConfig huiShopConfig;

    /**
     * Created on first call and reused afterwards; huiShopConfig follows the same pattern.
     */
    public ShopConfig shopConfig() {
        if (shopConfig == null) {
            shopConfig = new ShopConfig(this);
        }
        return shopConfig;
    }

    public HuiShpConfig huiShopConfig() {
        if (huiShopConfig == null) {
            huiShopConfig = new HuiShpConfig(this);
        }
        return huiShopConfig;
    }

    public SpeedMonitorService speedMonitor() {
        if (speedMonitor == null) {
            synchronized (SpeedMonitorService.class) {
                if (speedMonitor == null) {
                    // Built with the application context, so the monitor does not keep an activity
                    // alive.
                    speedMonitor = new DefaultMonitorService(getApplicationContext(), 3);
                }
            }
        }
        return speedMonitor;
    }

    public MerBaseApplication() {
        instance = this;
    }

    /**
     * Holds only a weak reference, so a finished activity can still be collected. It is null until
     * the first resume, and get() may return null, so callers must check both.
     */
    public WeakReference<Activity> currentAct;

    public FingerprintManager fingerprintManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The activity tracker is registered after NovaApplication.onCreate finishes.
        getCurrentAct();
    }

    public FingerprintManager getFingerprintManager() {
        return fingerprintManager;
    }

    private void getCurrentAct() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.e("MJJ",activity.getClass().getSimpleName());
                // Only resume updates currentAct, so it points at the last activity resumed, which
                // may since have been paused or destroyed.
                currentAct = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    @Override
    public void responseUnauthorized(SimpleMsg rsp) {
        Toast.makeText(this, "您的账户登录失效，请重新登录", Toast.LENGTH_SHORT).show();
        IntentUtils.logout(this);
    }

    @Override
    public IMApiServiceFactory getImApiServiceFactory() {
        return new MerMApiServiceFactory();
    }

    @Override
    public IAccountServiceFactory getIAccountServiceFactory() {
        return new MerAccountServiceFactory();
    }

    @Override
    public void setOtherDebugDomain(MApiDebugAgent mApiDebugAgent, SharedPreferences pref) {
        if (mApiDebugAgent != null) {
            // Casts any non-null agent to MerMApiDebug, so a different implementation throws
            // ClassCastException. A missing preference key sets that domain to null.
            MerMApiDebug merMApiDebug = (MerMApiDebug) mApiDebugAgent;
            merMApiDebug.setOneDebugDomain(pref.getString("setOneDebugDomain", null));
            merMApiDebug.setTwoDebugDomain(pref.getString("setTwoDebugDomain", null));
            merMApiDebug.setThreeDebugDomain(pref.getString("setThreeDebugDomain", null));
            merMApiDebug.setFourDebugDomain(pref.getString("setFourDebugDomain", null));
            merMApiDebug.setFiveDebugDomain(pref.getString("setFiveDebugDomain", null));
            merMApiDebug.setSixDebugDomain(pref.getString("setSixDebugDomain", null));
            merMApiDebug.setWbcDebugDomain(pref.getString("setWbcDebugDomain", null));
        }
    }

    /**
     * The main process is the entry whose pid is ours and whose name equals the package name. It
     * returns false when the ActivityManager or the process list is null, or when no entry
     * matches.
     */
    protected boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> lstprocesses = am.getRunningAppProcesses();
        if (lstprocesses == null) {
            return false;
        }
        String pkgName = getPackageName();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : lstprocesses) {
            if (info.pid == pid && pkgName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onApplicationStart() {
        super.onApplicationStart();

    }

    @Override
    public void onApplicationResume() {
        // The feedback button starts before the base resume handling, and only while RecordUtils
        // reports feedback as open.
        if (RecordUtils.isFeedbackOpen())
            FeedBackService.startFeedbackButtonService(this.getApplicationContext());

        super.onApplicationResume();


    }

    @Override
    public void onApplicationPause() {
        super.onApplicationPause();
        // Pausing always stops the feedback button service, whatever the feedback flag is.
        FeedBackService.stopFeedbackButtonService(this.getApplicationContext());
    }

    @Override
    public void onApplicationStop() {
        super.onApplicationStop();
        // Turning the flag off on stop means the next resume will not start the feedback button
        // until something sets it open again.
        RecordUtils.setIsFeedbackOpen(false);
    }

}
