/*
 * Static entry point that configures the push SDK, picks one vendor push channel and starts the
 * in-house DPPushService. init must run first: it stores the application context, package name,
 * password and PushEnvironment, and sets the log threshold. The enable* setters only record
 * credentials or flags. startPushService reads them in the main process to choose a vendor branch,
 * or to turn every vendor component off. The stored token under "pushToken" in
 * ProcessSafePreferences feeds getToken, network logging and monitoring. Statistics go through
 * StatisticsProtocol and StatisticsHelper, and their exceptions are swallowed.
 */
package com.dianping.base.push.pushservice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.dp.DPPushService;
import com.dianping.base.push.pushservice.log.NetLogGlobal;
import com.dianping.base.push.pushservice.oppo.OPPOPushCallback;
import com.dianping.base.push.pushservice.oppo.OPPOPushService;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.dianping.base.push.pushservice.util.ROMUtils;
import com.dianping.base.push.pushservice.vivo.VIVOReceiverImpl;
import com.dianping.monitor.MonitorService;
import com.huawei.android.pushagent.PushBootReceiver;
import com.huawei.android.pushagent.PushEventReceiver;
import com.huawei.android.pushagent.PushService;
import com.huawei.android.pushagent.api.PushManager;
import com.sankuai.android.mtdaemon.Daemon;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MessageHandleService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageHandler;
import com.xiaomi.push.service.XMJobService;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.xiaomi.push.service.receivers.PingReceiver;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Push {

    /**
     * Both MiPush values must be non-empty for the MIUI branch of startPushService to be taken;
     * the empty defaults leave that branch off.
     */
    private static String miPushAppId = "";
    private static String miPushAppKey = "";
    
    // HuaWei Push Service Info
    private static String hwPushAppId = "";
    
    //add for meizu push
    private static String mzPushAppId = "";
    private static String mzPushAppKey = "";
    
    /**
     * Set only by enableVivoPush and required by checkVivo, so vivo is never used unless the host
     * calls enableVivoPush.
     */
    private static boolean isEnableVivo = false;

    public static boolean needConnStatus = false;
    /**
     * When true, startPushService schedules PushWakeUpJob on API 21+; disableAutoWakeUp clears it
     * and no shown code sets it back.
     */
    public static boolean enableAutoWakeUp = true;
    private static String oppopushAppKey = "";
    private static String oppopushSecret = "";
    //oppo necessary funtion-register callback 
    private static OPPOPushCallback opushCallback=null;

    /**
     * enterBG does nothing unless this is true.
     */
    public static boolean closeBG = false;
    /**
     * Set only in init; enterBG relies on it, so enterBG before init passes a null context on.
     */
    private static Context mContext;
    /**
     * Package name of the application context, assigned in init.
     */
    public static String appid;
    public static String appPassword;

    public static final String ACTION_NOTIFICATION_CLICKED = "com.dianping.dpmtpush.CLICK_NOTIFICATION";
    public static final String ACTION_RECEIVE_TOKEN = "com.dianping.dpmtpush.RECEIVE_TOKEN";
    public static final String ACTION_RECEIVE_PASS_THROUGH_MESSAGE = "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE";
    public static final String ACTION_REPORT_LOCATION = "com.dianping.dpmtpush.REPORT_LOCATION";
    public static final String ACTION_RECEIVE_STATUS = "com.dianping.dpmtpush.RECEIVE_STATUS";
    /* -----Document , Wrong if set: beta but not enable debug----- */
    public static final int STATUS_CONNECTIING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_DISCONNECTED = 3;
    public static final int STATUS_RECONNECT_AFTER = 4;
    /* -----Document-----*/

    private static boolean supportVivo=true;

    public static MonitorService monitor;
    public static PushEnvironment environment;

    public static final String SDK_VERSION = String.valueOf(2124);

    /**
     * targetSdkVersion of the host app, captured in init.
     */
    public static int target;

    /**
     * initialize push sdk
     *
     * @param context : application context
     * @param env     : push environment to apply:product OR beta
     * @param appPwd  : password used to register service
     */
    public static void init(final Context context, final PushEnvironment env, final String appPwd) {
        // The application context is stored rather than the given one, so the static field does
        // not hold on to a short-lived component.
        appid = context.getApplicationContext().getPackageName();
        mContext = context.getApplicationContext();
        appPassword = appPwd;
        environment = env;
        // Debug environments get a threshold of 2; production raises it to Integer.MAX_VALUE,
        // matching the comment below about disabling logs.
        if (environment.isDebug()) {
            Log.LEVEL = 2;
        } else {
            Log.LEVEL = Integer.MAX_VALUE;
        }
        // for safety&save space, disable log for production.
        NetLogGlobal.init(context.getApplicationContext(), new NetLogGlobal.UnionidCallback() {
            @Override
            public String unionid() {
                return getToken(context.getApplicationContext());
            }
        });
        enablePhoneStatusReceiver(context);

        target = context.getApplicationInfo().targetSdkVersion;
        android.util.Log.d("Push", "targetVersion  " + target);
    }

    /**
     * 初始化及开启catmonitor统计
     *
     * @param context : application context
     * @param env     : push environment to apply:product OR beta
     * @param appPwd  : password used to register service
     * @param catAppId : catmonitor appid, default --> '1'
     */
    public static void init(final Context context, final PushEnvironment env, final String appPwd, int catAppId) {
        // The base init runs first so the context and token store are ready before
        // PushMonitorService, whose getUnionid calls getToken.
        init(context, env, appPwd);
        monitor = new PushMonitorService(context, catAppId);
    }


    /**
     * enable mipush service
     * <p>
     * if enable, push service would be started if available otherwise, push
     * service would be stoped
     *
     * @param appId  : xiaomi push app id
     * @param appKey : xiaomi push app key
     */
    public static void enableMiPush(final String appId, final String appKey) {
        // Only stores the values; they take effect on the next startPushService call.
        miPushAppId = appId;
        miPushAppKey = appKey;
    }

    public static void setCloseBG(boolean close) {
        closeBG = close;
    }

    /**
     * enable huawei push service by APP ID
     *
     * @param appId
     */
    public static void enableHWPush(final String appId) {
        hwPushAppId = appId;
    }

    public static void enableOppoPush(String appKey, String appSecret) {
        oppopushAppKey=appKey;
        oppopushSecret=appSecret;
    }

    /**
     * True only when the manifest meta-data holds a non-empty PUSH_APPID; a missing package or
     * absent meta-data gives false.
     */
    private static boolean hasGTAppId(Context context) {
        boolean hasAppId = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String appId = info.metaData.getString("PUSH_APPID");
                if (!TextUtils.isEmpty(appId))
                    hasAppId = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasAppId;
    }


    public static void enableMeizuPush(final String appId, final String appKey) {
        mzPushAppId = appId;
        mzPushAppKey = appKey;
    }


    /**
     * The flag is set before checkVivo because checkVivo returns false without it; initialize runs
     * only on a vivo ROM with a non-empty api_key meta-data entry.
     */
    public static void enableVivoPush(@NonNull Context context) {
        isEnableVivo = true;
        if (checkVivo(context)) {
            PushClient.getInstance(context.getApplicationContext()).initialize();
        }
    }

    /**
     * check push service
     *
     * @param context
     */
    public static void startPushService(final Context context) {
        // Everything below, including the DPPushService start, runs only in the main process;
        // other processes return without doing anything.
        if (isMainProcess(context)) {
            // The else-if order sets priority: the first branch whose credentials and ROM check
            // both pass wins. For example, with MiPush and Huawei ids both set on a MIUI device,
            // only MiPush is registered.
            if (!TextUtils.isEmpty(miPushAppId) && !TextUtils.isEmpty(miPushAppKey)
                    && ROMUtils.isMIUI()) {
                // Turns on the components that the final else branch turns off, then registers
                // with the vendor SDK.
                PushUtils.enableService(context, XMPushService.class);
                PushUtils.enableService(context, PushMessageHandler.class);
                PushUtils.enableService(context, MessageHandleService.class);
                PushUtils.enableService(context, XMJobService.class);
                PushUtils.enableReceiver(context, NetworkStatusReceiver.class);
                PushUtils.enableReceiver(context, PingReceiver.class);
                MiPushClient.registerPush(context, miPushAppId, miPushAppKey);
            } else if (!TextUtils.isEmpty(hwPushAppId) && ROMUtils.isHuawei()) { 
                PushUtils.enableService(context, PushService.class);
                PushUtils.enableReceiver(context, HWPushMessageReceiver.class);
                PushUtils.enableReceiver(context, PushEventReceiver.class);
                PushUtils.enableReceiver(context, PushBootReceiver.class);
                PushManager.requestToken(context);
            } else if (!TextUtils.isEmpty(mzPushAppId) && !TextUtils.isEmpty(mzPushAppKey)
                    && ROMUtils.isMeiZu()){
                PushUtils.enableReceiver(context, MZPushReceiver.class);
                PushUtils.enableService(context, MZPushService.class);
                com.meizu.cloud.pushsdk.PushManager.register(context, mzPushAppId, mzPushAppKey); // register Push
            }else if(!TextUtils.isEmpty(oppopushAppKey) && !TextUtils.isEmpty(oppopushSecret) && ROMUtils.isOppo(context)){
            	Log.d("wtf about oppo", "enter oppo");
                // The callback is kept in a static field; any exception from register is
                // swallowed, so DPPushService, started below, is still brought up.
                opushCallback = new OPPOPushCallback(context);
                PushUtils.enableService(context, OPPOPushService.class);
            	try {
                   com.coloros.mcssdk.PushManager.getInstance().register(context.getApplicationContext(), oppopushAppKey, oppopushSecret, opushCallback);
            	} catch(Exception e) {} 
            }else if(checkVivo(context)&&supportVivo){
                 // vivo接入方式
                PushUtils.enableReceiver(context, VIVOReceiverImpl.class);
                // turnOnPush reports asynchronously; state 0 means success, and the registration
                // id is handed to VIVOReceiverImpl.
                PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {

                    @Override
                    public void onStateChanged(int i) {
                        if (i == 0) {
                            android.util.Log.d("Vivo","打开Vivo push成功  " + PushClient.getInstance(context).getRegId());
                            VIVOReceiverImpl.onReceiveVIVOId(context, PushClient.getInstance(context).getRegId());
                        } else {
                            // On failure supportVivo is cleared and startPushService runs again.
                            // The vivo branch is then skipped, so the retry falls through to the
                            // final else and happens only once.
                            supportVivo = false;
                            android.util.Log.e("Vivo", "Vivo 手机版本异常，走默认通道 ：" + i);
                            startPushService(context);
                        }
                    }
                });
           } 

            else {
                // disable xiaomi push sdk service
                PushUtils.disableService(context, XMPushService.class);
                PushUtils.disableService(context, XMJobService.class);
                PushUtils.disableService(context, PushMessageHandler.class);
                PushUtils.disableService(context, MessageHandleService.class);
                PushUtils.disableReceiver(context, NetworkStatusReceiver.class);
                PushUtils.disableReceiver(context, PingReceiver.class);

                // disable huawei service if it is not huawei
                PushUtils.disableService(context, PushService.class);
                PushUtils.disableReceiver(context, HWPushMessageReceiver.class);
                PushUtils.disableReceiver(context, PushEventReceiver.class);
                PushUtils.disableReceiver(context, PushBootReceiver.class);
                
                //disable meizu service if it is not Meizu
                PushUtils.disableService(context, MZPushService.class);
                PushUtils.disableReceiver(context, MZPushReceiver.class);

                //disable oppo
                PushUtils.disableService(context,OPPOPushService.class);

                // Together with the calls above, every vendor component is switched off, so
                // DPPushService is the only remaining channel.
                PushUtils.disableReceiver(context,VIVOReceiverImpl.class);
            }
            // The wake-up job is limited to API 21 and above; stopPushServiceAndAutoWakeup applies
            // the same check when stopping it.
            if (enableAutoWakeUp && android.os.Build.VERSION.SDK_INT >= 21){
                PushWakeUpJob.start(context);
            }

            // Runs whichever vendor branch was taken, with the package name as the source.
            startPushService(context, context.getApplicationContext().getPackageName());
        }
    }

    /**
     * True only when enableVivoPush was called, the ROM is vivo and meta-data
     * "com.vivo.push.api_key" is non-empty; any Throwable, such as null metaData, yields false.
     */
    private static boolean checkVivo(Context context) {
        boolean useVivo = isEnableVivo && ROMUtils.isVivo();
        if(useVivo){
            try {
                String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.vivo.push.api_key");
                if (!TextUtils.isEmpty(appId)){
                    useVivo = true;
                }else {
                    useVivo = false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                useVivo = false;
            }
        }
        return useVivo;
    }

    /**
     * Matches this process's pid against a process named exactly as the package; returns false
     * when ActivityManager or its process list is unavailable, which makes startPushService a
     * no-op.
     */
    public static boolean isMainProcess(Context context){
        boolean result = false;
        ActivityManager am  = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                String mainProcessName = context.getPackageName();
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Starts only DPPushService, skipping vendor selection; the source string is passed through
     * unchanged.
     */
    public static void startPushService(final Context context, String source) {
        DPPushService.start(context, source);
    }

    /**
     * true stops the service and wake-up; false reruns the full startPushService, vendor selection
     * included.
     */
    public static void enterBG(boolean state) {
        if (closeBG) {
            if (state) {
                stopPushServiceAndAutoWakeup(mContext);
            } else {
                startPushService(mContext);
            }
        }
    }

    /**
     * 停止push service，请慎用
     *
     * @param context
     */
    public static void stopPushService(final Context context) {
        DPPushService.stop(context);
    }

    /**
     * Acts only when DPPushService reports started; the wake-up job and daemon are stopped before
     * the service itself.
     */
    public static void stopPushServiceAndAutoWakeup(final Context context) {
        if (DPPushService.isStarted()) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                PushWakeUpJob.stop(context);
            }
            Daemon.stopDaemon(context);
            DPPushService.stop(context);
        }
    }

    /**
     * 启用phone status receiver以接收电话状态
     *
     * @param context
     */
    private static void enablePhoneStatusReceiver(final Context context) {
        // DONT_KILL_APP keeps the process alive while the component state changes; any Throwable
        // is swallowed so init continues.
        PackageManager pm = context.getPackageManager();
        try {
            ComponentName cn = new ComponentName(context, PhoneStatusReceiver.class);
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Throwable e) {
        }
    }

    /**
     * get token asynchronously
     * callback would be executed in new thread
     *
     * @param context  : application context
     * @param callback : callback when token got
     */
    public static void getTokenAsync(final Context context, final IGetTokenCallback callback) {
        // Each call starts a new thread and the callback runs on it: an empty string when no token
        // is stored, null if reading throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = ProcessSafePreferences.getDefault(context).getString("pushToken", "");
                    callback.onGetToken(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onGetToken(null);
                }
            }
        }).start();
    }


    /**
     * Synchronous form: returns "" when no token is stored and null when the read throws.
     */
    public static String getToken(Context context) {
        String token = null;
        try {
            token = ProcessSafePreferences.getDefault(context).getString("pushToken", "");
        } catch (Exception e) {
            e.printStackTrace();
            token = null;
        }
        return token;
    }

    /**
     * set beta environment for app who has beta&product environment
     *
     * @param context : application context
     * @param isBeta  : server push environment
     */
    public static void setBetaEnv(Context context, boolean isBeta) {
        // Requires init to have set environment.
        environment.setBetaEnv(context, isBeta);
    }

    /**
     * check is beta(test env or product env) for settings
     *
     * @param context : application context
     * @return : true if push is under beta mode or false
     */
    public static boolean isBetaEnv(Context context) {
        // Delegates to PushEnvironment.isBeta, which is false whenever isDebug is false.
        return environment.isBeta(context);
    }

    public static void needConnStatus(boolean value) {
        needConnStatus = value;
    }

    public static void disableAutoWakeUp() {
        enableAutoWakeUp = false;
    }

    /**
     * 上报推送消息展示统计
     * @param context
     * @param pushJson
     */
    public static void notifyMsgShowed(Context context,String pushJson){
        sendPushMsgStatsLog(context,StatisticsProtocol.STATE_MSG_APP_SHOWED,pushJson);
    }

    /**
     * 上报推送消息点击统计
     * @param context
     * @param pushJson
     */
    public static void notifyMsgClicked(Context context,String pushJson){
        sendPushMsgStatsLog(context,StatisticsProtocol.STATE_MSG_CLICKED,pushJson);
    }

    /**
     * Missing fields default to "" and type to 1; for example {"groupid":"g1","pushmsgid":"m9"}
     * reports type 1. Malformed JSON or any reporting error is dropped.
     */
    private static void sendPushMsgStatsLog(Context context,int state,String msg){
        try {
            JSONObject msgJson = new JSONObject(msg);
            JSONObject params = new JSONObject();
            params.put("groupid",msgJson.optString("groupid",""));
            params.put("pushmsgid",msgJson.optString("pushmsgid",""));
            params.put("type",msgJson.optInt("pushchannel",1));
            String msgLog = StatisticsProtocol.buildStatsLog(context, state, params);
            StatisticsHelper.instance(context).report(msgLog);
        }catch (Exception e){
            // 无论如何不能抛出异常导致push进程crash
        }
    }

    /**
     * The caller chooses the state code; source plus device brand, model and OS release form the
     * parameters, and failures are ignored.
     */
    public static void wakeUpLog(Context context, String src, int state) {
        try {
            JSONObject params = new JSONObject();
            params.put("source", src);
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.RELEASE);
            String log = StatisticsProtocol.buildStatsLog(context, state, params);
            StatisticsHelper.instance(context).report(log);
        }
        catch (Exception e){

        }
    }

    /**
     * Receives "" when no token is stored and null when reading fails.
     */
    public static interface IGetTokenCallback {
        void onGetToken(String token);
    }
}
