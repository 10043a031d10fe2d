/*
 * Sets up the merchant app process. onCreate first starts statistics and runs the base class's
 * setup, then registers push. Only in the main process does it go on to start code logging on a
 * worker thread and set up image loading, login, crash reporting, chat, web, config and metrics in
 * a fixed order. initNVNetwork configures networking and push, and registers a lifecycle wrapper
 * that reports foreground and background switches back here. Those switches toggle the debug
 * window, refresh the login environment and set the network background mode. Unread chat counts
 * arrive through onReceive and are rebroadcast locally, and unauthorized responses clear the
 * session and return the user to login.
 */
package com.dianping.base.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dianping.android_wedmer_application.R;
import com.dianping.app.DpIdManager;
import com.dianping.app.Environment;
import com.dianping.app.IAccountServiceFactory;
import com.dianping.app.IMApiServiceFactory;
import com.dianping.app.StatisticManager;
import com.dianping.base.PicassoBaseUtil;
import com.dianping.codelog.IExtraLogInfo;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.communication.plugins.card.CardMessageTranslator;
import com.dianping.communication.plugins.cases.CaseMessageTranslator;
import com.dianping.communication.plugins.notification.SubscriptionNotificationTranslator;
import com.dianping.communication.plugins.picasso.PicassoMessageTranslator;
import com.dianping.communication.plugins.subscription.SubscriptionMessageTranslator;
import com.dianping.communication.plugins.taocan.TaoCanMessageTranslator;
import com.dianping.communication.plugins.tuan.TuanMessageTranslator;
import com.dianping.configservice.impl.ConfigHelper;
import com.dianping.crashreport.CrashReportManager;
import com.dianping.debug.DebugWindowService;
import com.dianping.imagemanager.utils.ImageManagerInitHelper;
import com.dianping.locationservice.impl286.constants.GeoKey;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImShopMessage;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.DefaultImageLoader;
import com.dianping.parrot.kit.mvp.MessageStatusPresenter;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslator;
import com.dianping.parrot.kit.mvp.translator.StickerTextMessageTranslator;
import com.dianping.parrot.kit.mvp.translator.TextMessageTranslator;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.service.PullImageTask;
import com.dianping.share.thirdparty.wxapi.WXHelper;
import com.dianping.sharkpush.SharkPush;
import com.dianping.shield.framework.ShieldPlatformCustomization;
import com.dianping.util.DeviceUtils;
import com.dianping.utils.EPassportParams;
import com.dianping.utils.IntentParameter;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.WebViewCookieUtils;
import com.dianping.utils.WedIMInterceptor;
import com.dianping.utils.WedMerchantWebUtils;
import com.dianping.wed.WeddingChat;
import com.dianping.wedmer.service.WedmerAccountService;
import com.dianping.wedmer.utils.AppEnvironments;
import com.dianping.wedmer.utils.LogoutUtils;
import com.dianping.wedmer.utils.PushHelper;
import com.dianping.wedmer.utils.SchemeUtils;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.interceptor.MetricsDebugInterceptor;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.snare.DefaultStrategy;
import com.meituan.snare.ExceptionHandler;
import com.meituan.snare.ExceptionHandlerManager;
import com.meituan.snare.Strategy;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Implements ApplicationSwitchMonitor so the wrapper registered in initNVNetwork can deliver
 * foreground and background events. Implements ReceiveCallBack<ImShopMessage> so BellKit can hand
 * unread counts to onReceive.
 */
public class MerApplication extends MerBaseApplication
        implements ApplicationSwitchMonitor, ReceiveCallBack<ImShopMessage> {
    private static final String TAG = "MerApplication";
    /**
     * Assigned in the constructor. It is separate from the base class's static field of the same
     * name, and the static instance() below hides the base version.
     */
    private static MerApplication instance;
    /**
     * Stays null until initNVNetwork creates and registers the wrapper.
     */
    private ActivityLifecycleCallbacksWrapper activityLifecycleCallbacksWrapper;

    public MerApplication() {
        instance = this;
    }

    /**
     * Unlike MerBaseApplication.instance(), this has no guard: it returns null, rather than
     * throwing, if the constructor has not run yet.
     */
    public static MerApplication instance() {
        return instance;
    }

    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
        // Sets up the global ImageLoader: no_pic is shown while loading, for an empty URI and on
        // failure. The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes. The disc cache is capped
        // at 50 * 1024 * 1024 = 52,428,800 bytes; the 100-file count is not applied to the supplied
        // cache. Thread priority is NORM_PRIORITY - 2 = 3.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.no_pic)
                .showImageForEmptyUri(R.drawable.no_pic)
                .showImageOnFail(R.drawable.no_pic)
                .build();
        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .defaultDisplayImageOptions(options);
        if (Environment.isDebug()) {
            config.writeDebugLogs();
        }
        ImageLoaderConfiguration configuration = config.build();
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the statistics manager and the default channel name are
        // already in place while the base class's onCreate executes.
        StatisticManager.getInstance().init(this);

        Statistics.setDefaultChannelName("cbg");
        super.onCreate();

        Babel.init(this);

        // Writes true under pushTokenReported on every launch, before pushInit runs.
        PreferencesUtils.putBoolean(getApplicationContext(), "pushTokenReported", true);

        // Push is initialised in every process. All setup inside the isMainProcess branch is
        // skipped in secondary processes.
        PushHelper.pushInit();
        if (isMainProcess()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare throws if the thread already has a Looper, so it is called
                    // only when none exists for this worker thread.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    NovaCodeLog.init(getApplicationContext(), new IExtraLogInfo() {
                        @Override
                        public String getAppId() {
                            // The same app id 6 is passed to initCrash,
                            // ShieldPlatformCustomization, BellKit and NVGlobal.init.
                            return "6";
                        }

                        @Override
                        public String getUnionId() {
                            Log.e("MJJ","NovaCodeLog"+ StatisticManager.getInstance().getUnionId());
                            return StatisticManager.getInstance().getUnionId();
                        }

                        @Override
                        public JSONObject getOptionalData() {
                            JSONObject jsonObject = new JSONObject();
                            // Version and dpid share one try block. If versionName() throws, dpid
                            // is never added and an empty object is returned.
                            try {
                                String versionName = Environment.versionName();
                                jsonObject.put("appVersion", versionName);
                                jsonObject.put("dpid", DeviceUtils.dpid());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return jsonObject;
                        }
                    });
                }
            }).start();
            GeoKey.setAuto_key("GEO_AUTH_KEY_PLACEHOLDER", 6);
            initTitansCore();
            // A failure to create or start PullImageTask is only logged through Logan, so the rest
            // of main-process startup still runs.
            try {
                PullImageTask imageTask = new PullImageTask(this);
                imageTask.execute();
            } catch (Exception e) {
                Logan.w(e.getMessage(), 7);
            }
            initImageManager();
            initUnifyLogin();

            // WXHelper.APP_ID is a static field assigned at this point in startup.
            WXHelper.APP_ID = "WX_APP_ID_PLACEHOLDER";
            initImageLoader(getApplicationContext());
            // initCrash gets the app id as the string "6" and a null second argument. sendCrash is
            // called immediately after it.
            initCrash(String.valueOf(6), null);
            CrashReportManager.sendCrash();
            WeddingChat.getInstance().init("DPMerchantBanner");
            PicassoBaseUtil.initPicasso(this, "dp/com.dianping.wed.merchant.mobile/" + Environment.versionName());
            initChatSdk();
            initIntents();

            ShieldPlatformCustomization.INSTANCE.init(6, Environment.isDebug());
            Horn.init(this);
            // setDebug(false) is applied before init, so Metrics runs non-debug even in debug
            // builds. Every traffic record is logged at warn level, and the debug interceptor is
            // added for every build type.
            Metrics.getInstance()
                    .setDebug(false)
                    .init(this, new CurrentEnvironment(this))
                    .recordLaunchStep("app created")
                    .addNetworkInterceptor(new MetricsNetworkInterceptor() {
                        @Override
                        public void onNetworkTraffic(TrafficRecord record) {
                            Log.w("NETWORK", record.getUrl() + "\n" + record.toString());
                        }
                    }).addInterceptor(new MetricsDebugInterceptor());
            // Two launch steps are recorded: "app created" during Metrics init and "app_create" at
            // the end of main-process setup, after the application_createEnd action.
            MetricsActivityLifecycleManager.logAction("application_createEnd");
            //记录从Application启动页开启
            Metrics.getInstance().recordLaunchStep("app_create");
        }
    }

    /**
     * Configures the image manager from ConfigHelper's URL-completion flag and upload width/height
     * limits as they are at call time. It then binds downloads and uploads to the app's mapi
     * service.
     */
    private void initImageManager() {
        ImageManagerInitHelper imageManagerInitHelper = new ImageManagerInitHelper(this);
        imageManagerInitHelper.setUrlCompletionFlag(ConfigHelper.urlCompletionFlag);
        imageManagerInitHelper.setUploadMaxSize(ConfigHelper.scaleImageSizeWidth, ConfigHelper.scaleImageSizeHeight);
        imageManagerInitHelper.initDownloadAndUploadEnvironment(mapiService());
    }

    /**
     * Gives IntentUtils its three action strings for switch account, logout and clear cache. This
     * must run before any IntentUtils call that relies on them, such as the base class's
     * IntentUtils.logout.
     */
    private void initIntents() {
        IntentUtils.initialize(
                new IntentParameter() {
                    @Override
                    public String getSwitchAccount() {
                        return "com.dianping.wedmer.switchaccount";
                    }

                    @Override
                    public String getLogout() {
                        return "com.dianping.wedmer.logout";
                    }

                    @Override
                    public String getClearCache() {
                        return "com.dianping.wedmer.clearcache";
                    }
                }
        );
    }

    private void initChatSdk() {

        // Each translator is registered under its numeric message type: 0 text, 1 card, 2 image, 3
        // TaoCan, 4 case, 5 sticker, 6 Tuan, 17 subscription, 18 subscription notification. No
        // translator is registered here for types 7 to 16. setUnReadMessageCallBack(this) routes
        // unread counts into onReceive.
        BellKit.init("6", "1", this, mapiService(),
                "WedCityToneApp",
                "ImChatUpdate",
                "ImMsgReadUpdate",
                null)
                .setImageLoader(new DefaultImageLoader())
                .register(0, TextMessageTranslator.getInstance())
                .register(1, CardMessageTranslator.getInstance())
                .register(2, ImageMessageTranslator.getInstance())
                .register(3, TaoCanMessageTranslator.getInstance())
                .register(4, CaseMessageTranslator.getInstance())
                .register(5, StickerTextMessageTranslator.getInstance())
                .register(6, TuanMessageTranslator.getInstance())
                .register(17, SubscriptionMessageTranslator.getInstance())
                .register(18, SubscriptionNotificationTranslator.getInstance())
                .setUnReadMessageCallBack(this)
                .picassoTranslator(PicassoMessageTranslator.getInstance())
                .receiveInterceptor(WedIMInterceptor.getInstance());
        BellKit.getInstance().setScheme("dpwedmer://");
        // Requests the unread count once at startup, right after this class was set as the unread
        // callback.
        MessageStatusPresenter.getInstance().getUnReadMessageNum();
    }

    /**
     * 统一登录初始化
     */
    private void initUnifyLogin() {
        // The beta or production environment is set before install. applicationEnterForeground
        // calls setLoginEnvironment again, so a changed beta flag is re-applied whenever the app
        // returns.
        setLoginEnvironment();
        EPassportTheme ePassportTheme = new EPassportTheme.Builder()
                .themeColor(R.color.wedmer_shopmesage_bg)
                .backgroundColor(R.color.white_background)
                .buttonDrawable(R.drawable.wedmer_bg_btn_login_primary)
                .loginType(EPassportTheme.LoginType.ACCOUNT_MOBILE)
                .logoResId(R.drawable.login_logo_icon)
                .loginRightTopTxt(R.string.register_str)
                .toolbarRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemeUtils.start(v.getContext(), "dpwedmer://shopsettledin");
                    }
                })
                .themeId(R.style.WedmerAppTheme)
                .build();
        EPassportSDK.getInstance().install(this, ePassportTheme, new EPassportParams());
    }

    private void setLoginEnvironment() {
        EPassportSDK.getInstance().setBetaEnv(AppEnvironments.isBeta());
    }

    /**
     * Overrides the base class's MerMApiServiceFactory with the WedMer factory, creating a new
     * instance on each call.
     */
    @Override
    public IMApiServiceFactory getImApiServiceFactory() {
        return new WedMerMApiServiceFactory();
    }

    @Override
    public IAccountServiceFactory getIAccountServiceFactory() {
        return new WedmerAccountService();
    }

    /**
     * Replaces the base behaviour of IntentUtils.logout. It clears local login state through
     * LogoutUtils with the static instance, then reports a null push token.
     */
    @Override
    public void responseUnauthorized(SimpleMsg statusCodeMsg) {
        Toast.makeText(this, "您的账户登录失效，请重新登录", Toast.LENGTH_SHORT).show();
        LogoutUtils.clearAndToLogin(instance);
        PushHelper.reportPushToken(null);
    }

    @Override
    public void initNVNetwork() {
        // A single beta flag drives both NV debug mode and beta config, so the two always agree.
        boolean beta = AppEnvironments.isBeta();
        NVGlobal.setDebug(beta);
        NVGlobal.setBetaConfig(beta);
        // 禁用wns推送
        NVGlobal.disableWns(true);

        // The unionid callback reads the dpid on each call, passing true to getDpid.
        NVGlobal.init(this, 6, 202816, "", new NVGlobal.UnionidCallback() {
            @Override
            public String unionid() {
                return DpIdManager.getInstance().getDpid(true);
            }
        });
        // 推送模块
        SharkPush.init();
        SharkPush.setDebug(Environment.isDebug());
        // Keeps SharkPush's unionid in step with every later dpid change.
        DpIdManager.getInstance().registerChangeListener(
                new DpIdManager.DpIdChangeListener() {
                    @Override
                    public void onChange(String newDpid, String oldDpid) {
                        SharkPush.updateUnionid(newDpid);
                    }
                });
        // Switch events only start after this point, because the wrapper is created and this class
        // added as its monitor here, not in onCreate.
        activityLifecycleCallbacksWrapper = new ActivityLifecycleCallbacksWrapper();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacksWrapper);
        activityLifecycleCallbacksWrapper.addApplicationSwitchMonitor(this);
    }

    private void initTitansCore() {
        WedMerchantWebUtils.initTitans();
    }

    @Override
    public void onApplicationStart() {
        super.onApplicationStart();
    }

    @Override
    public void onApplicationResume() {
        super.onApplicationResume();
        // Default WebView cookies are refreshed on every resume, after the base class's resume
        // handling.
        WebViewCookieUtils.instance().updateDefaultCookie();
    }

    @Override
    public void onApplicationStop() {
        super.onApplicationStop();
    }

    @Override
    public void onApplicationPause() {
        super.onApplicationPause();
    }

    @Override
    public void applicationEnterForeground() {
        // The debug overlay service starts only in debug builds. Any exception from startService
        // is printed and ignored.
        if (Environment.isDebug()) {
            try {
                startService(new android.content.Intent(this, DebugWindowService.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Re-applies the beta flag to EPassport each time the app comes to the foreground.
        setLoginEnvironment();

        com.dianping.util.Log.i("application", "applicationEnterForeground");
        // Foreground clears NVGlobal's background mode, and applicationEnterBackground sets it
        // again.
        NVGlobal.setBackgroundMode(false);
    }

    @Override
    public void applicationEnterBackground() {
        // Stops the overlay in debug builds. Only a SecurityException is caught here, so any other
        // exception from stopService propagates.
        if (Environment.isDebug()) {
            try {
                stopService(new android.content.Intent(this, DebugWindowService.class));
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }

        com.dianping.util.Log.i("application", "applicationEnterBackground");
        NVGlobal.setBackgroundMode(true);
    }

    @Override
    public void onReceive(ImShopMessage message) {
        // LocalBroadcastManager delivers only within this process. Receivers read the count from
        // the unread_msg_count extra.
        Intent intent = new Intent("com.dianping.wedmer.home.msg.unreadnum");
        intent.putExtra("unread_msg_count", message.unReadNum);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onReceiveError(String errorMessage) {
    }

    /**
     * Supplies Metrics with app name, token, device uuid, report strategy, user and city. As an
     * inner class it can reach the application's account and location services.
     */
    class CurrentEnvironment extends MetricsConfig {

        public CurrentEnvironment(Context context) {
        }

        @Override
        public String getAppName() {
            return "wedmerchant_android";
        }

        @Override
        public String getToken() {
            return "METRICS_TOKEN_PLACEHOLDER";
        }

        @Override
        public String getUuid() {
            return DeviceUtils.uuid();
        }

        @Override
        public Strategy getReportStrategy() {
            // Each call builds a new CurrentStrategy bound to the enclosing application.
            return new CurrentStrategy(MerApplication.this);
        }

        @Override
        public String getApkHash() {
            return "333";
        }

        @Override
        public String getUserId() {
            // shopAccountId() is turned into a string by concatenation with "".
            return "" + accountService().shopAccountId();
        }

        @Override
        public String getChannel() {
            return "Common";
        }

        /**
         * Starts at 1 and keeps that value whenever the location service, its city or the "id"
         * lookup throws anything, including Errors. So with no city available the result is 1.
         */
        @Override
        public long getCityId() {
            long id = 1;
            try {
                id = locationService().city().getInt("id");
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable tr) {

            }
            return id;
        }
    }

    /**
     * Static nested class holding only the application context, so it keeps no reference to the
     * CurrentEnvironment that created it.
     */
    static class CurrentStrategy extends DefaultStrategy {

        Context context;

        public CurrentStrategy(Context c) {
            super();
            context = c.getApplicationContext();
        }

        @Override
        public boolean needReport(int exceptionType, Thread thread, Throwable th, @NonNull ExceptionHandler exceptionHandler) {
            Log.d(TAG, "needReport " + ExceptionHandlerManager.getTotalCount(context));
            // When getTotalCount reports 2 or more, resetAll is called before DefaultStrategy
            // decides. For example, a count of 2 triggers resetAll then delegation, while a count
            // of 1 delegates directly.
            if (ExceptionHandlerManager.getTotalCount(context) >= 2) {
                ExceptionHandlerManager.resetAll(context);
            }
            boolean r = super.needReport(exceptionType, thread, th, exceptionHandler);
            Log.d(TAG, "needReport " + r);
            return r;
        }
    }

}
