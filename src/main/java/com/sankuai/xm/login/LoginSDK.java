/*
 * Runs the client side of login as one process-wide instance. init builds the account store, the
 * ConnectionManager, the stamp and token plugins and the protocol handler, and must run before the
 * other methods, since those fields start out null. Connection events come back through the
 * listener methods, go to the plugins, and are passed on to two registries: SDK-internal listeners
 * and app listeners. The corp id is kept per uid in shared preferences and checked after each
 * successful auth. The alToken is extended over HTTP at most once per day per uid and environment.
 * App foreground and background changes are found by counting started activities.
 */
package com.sankuai.xm.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.corp.CorpConfig;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.login.manager.ConnectionManager;
import com.sankuai.xm.login.plugins.StampPlugin;
import com.sankuai.xm.login.plugins.TokenPlugin;
import com.sankuai.xm.login.setting.EnvType;
import com.sankuai.xm.login.setting.SettingFactory;
import com.sankuai.xm.login.util.LogRecordUtils;
import com.sankuai.xm.monitor.MonitorUtils;
import com.sankuai.xm.monitor.cat.SDKCatMonitorService;
import com.sankuai.xm.monitor.elephant.ElephantMonitorService;
import com.sankuai.xm.monitor.elephant.LogReportException;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpJsonRequest;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Registered in init as the ConnectionManager's listener and as the StampPlugin's listener, so
 * every connection, auth, data and stamp event passes through this object before any registered
 * listener sees it.
 */
public class LoginSDK implements ConnectionListener, ConnectionClient.StampListener {
    //如果altoken超过该参数时间没刷新，必须刷新altoken (1天)
    private static final long EXTEND_ALTOKEN_INTERVAL = 24 * 3600 * 1000L;

    private Context mContext = null;
    /**
     * Number of activities started but not yet stopped; a change from 0 to 1 means foreground and
     * from 1 to 0 means background.
     */
    private int     mActivityCount = 0;
    /**
     * Set true once in init; nothing in this class sets it back, so every later init call returns
     * early, even after release.
     */
    private boolean mIsInit = false;
    private ConnectionManager mConnectManager;
    /**
     * Protocol URIs the login module handles itself; filled by initUris, and onProto passes only
     * these to mProtoHandler.
     */
    private HashSet<Integer> mUris = new HashSet<Integer>();
    private LoginProtoHandler mProtoHandler = null;
    private StampPlugin mStampPlugin;
    private TokenPlugin mTokenPlugin;
    /**
     * App listeners. Every event loops over the keys; registering the same listener again keeps
     * one entry, holding the latest URI set.
     */
    private HashMap<ILoginListener, HashSet<Integer>> mCallbacksMap = new HashMap<ILoginListener, HashSet<Integer>>();
    /**
     * SDK-internal listeners; the URI set filters raw protocol delivery in onProto. In the
     * connecting, connected, disconnected, auth, logoff and kick fan-outs these are called before
     * the app listeners.
     */
    private HashMap<ILoginInnerListener, HashSet<Integer>> mSDKCallbacksMap = new HashMap<ILoginInnerListener, HashSet<Integer>>();

    /**
     * The JVM initializes Holder only on the first getInstance call, so the instance is created
     * lazily and exactly once without explicit locking.
     */
    private static class Holder {
        static final LoginSDK LOGIN_SDK = new LoginSDK();
    }

    private LoginSDK() {
        mIsInit = false;
    }

    public static LoginSDK getInstance() {
        return Holder.LOGIN_SDK;
    }

    /**
     * The flag is claimed inside the lock before any setup runs, so a second caller returns at
     * once, even while the first is still building the managers.
     */
    public void init(Context context, short appId, EnvType environment) {
        //lock是防止多线程导致初始化多次，先用非lock的flag过滤掉多次初始化
        if (mIsInit) return;
        synchronized (LoginSDK.class) {
            if (mIsInit) return;
            mIsInit = true;
        }
        mContext = context;

        // Started first because login, onAuth and setCorpID read and write per-uid keys through
        // this store.
        ElephantSharedPreference.getInstance().init(context);

        AccountManager.getInstance().setAppId(appId);

        // The environment chosen here can be changed later through setUseRunEnv.
        mConnectManager = new ConnectionManager(mContext, environment);
        mConnectManager.init();
        mConnectManager.registerListener(this);
        mStampPlugin = new StampPlugin(mContext, mConnectManager);
        mStampPlugin.registerListener(this);
        mTokenPlugin = new TokenPlugin(mContext, mConnectManager);
        mProtoHandler = new LoginProtoHandler(this);

        //初始化感兴趣的协议
        initUris();

        //监测进入前后台事件
        registerActivityLiftCycleCallback();

        // Device data and monitoring are set up on an IO thread, so init returns before the device
        // id, model and app version are stored.
        asyncInit();
    }

    /**
     * A null environment falls back to ENV_RELEASE; this method needs init to have run, because it
     * uses mConnectManager directly.
     */
    public synchronized void setUseRunEnv(EnvType envType) {
        if (envType == null) {
            envType = EnvType.ENV_RELEASE;
        }

        mConnectManager.setEnvironment(envType);
    }

    public synchronized EnvType getUseTestEnv() {
        return mConnectManager.getEnvironment();
    }

    /**
     * Adding a URI here is enough to route it to LoginProtoHandler through onProto.
     */
    private void initUris() {
        mUris.add(LoginUris.URI_LOGIN_BY_PASSPORT_RES);
        mUris.add(LoginUris.URI_LOGIN_BY_UID_RES);
        mUris.add(LoginUris.URI_KICK);
        mUris.add(LoginUris.URI_PING);
        mUris.add(LoginUris.URI_DETECT);
        mUris.add(LoginUris.URI_LOGIN_QRYSRVTIMESTAMPRES);
        mUris.add(LoginUris.URI_PEXCHANGREQ);
        mUris.add(LoginUris.URI_PEXCHANGRES);
        mUris.add(LoginUris.URI_LOGOUTRES);
        mUris.add(LoginUris.URI_CORP_BIND);
        mUris.add(LoginUris.URI_CORP_UNBIND);
        mUris.add(LoginUris.URI_LOGIN_VISITOR_RES);
    }

    /**
     * Replaces any earlier registration of the same listener; the listener stays registered until
     * release clears the map.
     */
    public void setCallback(ILoginListener listener, HashSet<Integer> uris) {
        if (mCallbacksMap.containsKey(listener)) {
            mCallbacksMap.remove(listener);
        }

        mCallbacksMap.put(listener, uris);
    }

    public void setQuickDetectListener(IQuickDetectListener listener) {
        mConnectManager.setQuickDetectListener(listener);
    }

    //sdk内部callback，方便sdk内各模块对消息的监听
    public void setCallbackForSDK(ILoginInnerListener listener, HashSet<Integer> uris) {
        if (mSDKCallbacksMap.containsKey(listener)) {
            mSDKCallbacksMap.remove(listener);
        }
        mSDKCallbacksMap.put(listener, uris);
    }

    /**
     * A forced connect happens only when the uid or cookie differ from the stored ones. For
     * example, stored uid 100 with cookie "a": login(100, "a") calls connect(false), while
     * login(101, "a") calls connect(true).
     */
    public synchronized void login(long uid, String cookie) {
        LoginLog.d("uid=" + uid);
        boolean force = false;
        if (uid != AccountManager.getInstance().getUid()
                || !TextUtils.equals(cookie, AccountManager.getInstance().getCookie())) {
            force = true;
        }
        // Read before the possible reset and written back after it, so uInfoReset does not lose
        // the alToken.
        String alToken = AccountManager.getInstance().getAlToken();
        // Account data is reset only when not already authed; an authed session keeps its fields,
        // which are then overwritten below.
        if (!isAuthed()) {
            AccountManager.getInstance().uInfoReset();
        }
        AccountManager.getInstance().setAlToken(alToken);
        AccountManager.getInstance().setUid(uid);
        AccountManager.getInstance().setCookie(cookie);

        // -1 means no corp id is stored for this uid yet; onAuth checks for the same default
        // before recording one.
        int cid = ElephantSharedPreference.getInstance().getInt("CORP_ID_KEY_" + uid, -1);
        AccountManager.getInstance().setCid(cid);

        mConnectManager.connect(force);

        MonitorUtils.setCurrentUid(uid);

        LogRecordUtils.reportActive("value2");//active+登录
    }

    /**
     * Always forces a reconnect; only passport and password are set here, the uid and cookie are
     * left as they were.
     */
    public synchronized void login(String passport, String password) {
        if (!isAuthed()) {
            AccountManager.getInstance().uInfoReset();
        }
        AccountManager.getInstance().setPassword(password);
        AccountManager.getInstance().setPassport(passport);
        mConnectManager.connect(true);

        LogRecordUtils.reportActive("value2");//active+登录
    }

    //以游客身份登录
    public synchronized void loginForVisitor() {
        LogRecordUtils.reportActive("value2");//active+登录

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appId", AccountManager.getInstance().getAppId());
        params.put("deviceType", (byte)1);

        String url = SettingFactory.getInstance().getHttpHost2() + "/crinfo/api/v1/registerTourist";
        HttpJsonCallback callback = new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws Exception {
                JSONObjectWrapper data = new JSONObjectWrapper(result).getJsonObjectWrapper("data");
                if (data != null) {
                    long uid = data.getLong("uid");
                    String xsid = data.getString("xsid");
                    // Both a positive uid and a non-empty xsid are needed; otherwise the values
                    // received are passed on in a failed AuthResult with code 24.
                    if (uid > 0 && !TextUtils.isEmpty(xsid)) {
                        ProtoLog.debug("loginForVisitor, login uid = " + uid);
                        // Clears the previous account before it is marked as a visitor, so no
                        // earlier alToken or cid is carried over; extendAltoken later skips
                        // visitors.
                        AccountManager.getInstance().uInfoReset();
                        AccountManager.getInstance().setUid(uid);
                        AccountManager.getInstance().setCookie(xsid);
                        AccountManager.getInstance().setVisitor(true);
                        mConnectManager.connect(true);
                    } else {
                        AuthResult authResult = AuthResult.obtain(24, uid, xsid, null, null, null);
                        mConnectManager.onAuth(authResult);
                    }
                } else {
                    // A response without a data object is reported with result code 1 and uid 0,
                    // the same as an HTTP failure below.
                    AuthResult authResult = AuthResult.obtain(1, 0, null, null, null, null);
                    mConnectManager.onAuth(authResult);
                }
            }

            @Override
            public void onFailure(int code, String message) throws Exception {
                AuthResult authResult = AuthResult.obtain(1, 0, null, null, null, null);
                mConnectManager.onAuth(authResult);
            }
        };

        HttpJsonRequest request = new HttpJsonRequest(url).setParams(params).setCallBack(callback);
        HttpScheduler.getInstance().post(request, 0);
    }

    /**
     * Always returns true. The account is not reset here; that happens in onLogoff when the
     * connection reports back.
     */
    public synchronized boolean logoff() {
        long uid = AccountManager.getInstance().getUid();
        mConnectManager.logoff(uid);

        MonitorUtils.setCurrentUid(0);

        return true;
    }

    public synchronized void disconnect() {
        mConnectManager.disconnect(true);
    }

    /**
     * Tears down the connection, account data and both listener registries. A LogReportException
     * from the monitor release is printed and not rethrown. mIsInit stays true.
     */
    public synchronized void release() {
        mConnectManager.unInit();
        AccountManager.getInstance().uInfoReset();
        if (mSDKCallbacksMap != null) {
            mSDKCallbacksMap.clear();
        }

        if (mCallbacksMap != null) {
            mCallbacksMap.clear();
        }

        try {
            ElephantMonitorService.getInstance().release();
        } catch (LogReportException e) {
            e.printStackTrace();
        }
    }

    public synchronized void send(byte[] buf) {
        mConnectManager.send(buf);
    }

    /**
     * A null or empty token is ignored. A valid token is always stored, but it is pushed through
     * the token plugin only while authed; before init the plugin is null.
     */
    public void setAppToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            AccountManager.getInstance().setToken(token);
            if (isAuthed() && mTokenPlugin != null) {
                mTokenPlugin.updateAppToken();
            }
        }
    }
    /**
     * 返回服务器时戳
     * @param lstamp 本地时戳
     * @return 服务器时戳
     */
    public synchronized long adjustByServerStamp(long lstamp) {
        return mStampPlugin.getServerStamp(lstamp);
    }

    public synchronized short getAppid() {
        return AccountManager.getInstance().getAppId();
    }

    public synchronized String getCookie() {
        return AccountManager.getInstance().getCookie();
    }

    public synchronized String getCurrentDeviceData() {
        return AccountManager.getInstance().getCurrentDeviceData();
    }

    public synchronized void setMyNick(String nick) {
        AccountManager.getInstance().setNick(nick);
    }

    public synchronized void notifyNetworkChange(int net) {
        mConnectManager.notifyNetworkStateChanged();
    }

    public synchronized void notifySystemTimeChange() {
        mStampPlugin.notifySystemTimeChanged();
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized int getStatus() {
        return mConnectManager.getStatus();
    }

    /**
     * Does nothing unless the connection is open.
     */
    public void sendFastPing() {
        if (mConnectManager.isOpened()) {
            mConnectManager.quickDetect();
        }
    }

    public synchronized int getNetType() {
        return mConnectManager.getNetType();
    }

    /**
     * Passes false to checkAndConnect; it is also called each time the app comes to the
     * foreground.
     */
    public boolean testLogin() {
        return mConnectManager.checkAndConnect(false);
    }

    /**
     * 记录本地数据缓存的清除配置，供corp变化时清除对应corp数据使用。
     */
    public void clearLocalDataCache(final int clearConfig) {
        CorpConfig.setCleanConfig(clearConfig);
    }

    /**
     * 清除SDK内corp相关数据，由SDK内部注册监听，收到这个回调后，清除SDK内与corp相关的数据。
     */
    public void clearLocalDataCacheSDK(int clearConfig) {
        Iterator<ILoginInnerListener> it_in = mSDKCallbacksMap.keySet().iterator();
        while (it_in.hasNext()) {
            ILoginInnerListener cb = it_in.next();
            if (cb != null) {
                cb.onClearSDKData(clearConfig);
            }
        }
    }

    /**
     * 获取上次登录成功的校准后时戳
     *
     * @return 上次登录成功的校准后时戳
     */
    public long getLastLoginStamp() {
        return adjustByServerStamp(mStampPlugin.getLastLoginStamp());
    }

    // 是否被其他设备踢下线
    public boolean isKickOff() {
        return mConnectManager.getStatus() == -2;
    }

    // 是否被退出登录
    public boolean isLogOut() {
        return mConnectManager.getStatus() == -3;
    }

    // 授权是否完成
    public boolean isAuthed() {
        return mConnectManager.getStatus() == 4;
    }

    /**
     * Statuses 1, 2 and 3 count as logging in; 4 counts as authed in isAuthed.
     */
    public boolean isLogining() {
        return mConnectManager.getStatus() == 1
                || mConnectManager.getStatus() == 2
                || mConnectManager.getStatus() == 3;
    }

    // appState: 0 前台，1 后台
    private void notifyAppStateChange(int appState) {
        mConnectManager.notifyAppStateChanged(appState);
        if (appState == 0) {
            testLogin();
        }
    }

    /**
     * The context passed to init must be an Application; any other Context fails here with a
     * ClassCastException.
     */
    private void registerActivityLiftCycleCallback() {
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (0 to 1, foreground notice), B starts (1 to 2), A stops (2 to
                // 1, no notice), B stops (1 to 0, background notice).
                if (mActivityCount == 0) {
                    LoginLog.d(">>>>>>>>>>>>>>>>>>>切换到前台");
                    notifyAppStateChange(0);
                }

                mActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented before the check, so the background notice fires when the last
                // started activity stops.
                mActivityCount--;
                if (mActivityCount == 0) {
                    LoginLog.d( ">>>>>>>>>>>>>>>>>>>切换到后台");
                    notifyAppStateChange(1);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Runs synchronously on the calling thread. The same URI may go to SDK listeners whose sets
     * contain it and also to the login handler when it is in mUris; serverStamp reaches only the
     * handler.
     */
    public void onProto(long serverStamp, int uri, byte[] data) {
        /**
         * sdk内部消息实时通知，同步调用
         */
        Iterator<ILoginInnerListener> it = mSDKCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginInnerListener cb = it.next();
            if (cb != null) {
                HashSet<Integer> uris = mSDKCallbacksMap.get(cb);
                if (uris != null && uris.contains(uri)) {
                    cb.onProto(uri, data);
                }
            }
        }

        /**
         * 登录模块关注的协议交给协议处理器处理
         */
        if (mUris.contains(uri)) {
            mProtoHandler.onProto(serverStamp, uri, data);
        }
    }

    /**
     * App-facing callbacks; unlike the inner interface it has no raw protocol callback, and its
     * onLoginRes also carries the alToken.
     */
    public interface ILoginListener {

        void onConnecting();
        //可能有data（如用于刷token），尽快处理
        void onConnected();

        void onDisconnected();

        void onLoginRes(int resultCode, long uid, int cid, String xsid, String lastDeviceData, String alToken);

        void onLogoff(boolean send);

        void onKickoff(long uid, int reason);

        void onOfflineCorpChanged(long uid, int oldCid, int newCid);
        void onBoundCorp(long uid, int newCorpCid, String cname);
        void onUnboundCorp(long uid, int lastCorpCid, String cname);
        void onSStampDelta(long diff);
        void onAlTokenChanged(String al);
        void onCorpChangedCleared(boolean changeInOffline);
    }

    /**
     * SDK-internal callbacks; adds raw protocol delivery, corp-change and data-clear notices.
     */
    public interface ILoginInnerListener {
        void onConnecting();
        //可能有data（如用于刷token），尽快处理
        void onConnected();

        void onDisconnected();

        void onProto(int uri, byte[] data);

        void onLoginRes(int resultCode, long uid, int cid, String xsid, String lastDeviceData);

        void onLogoff(boolean send);

        void onKickoff(long uid, int reason);

        void onCorpChanged(boolean changeInOffline);

        void onClearSDKData(int clearConfig);

        void onSStampDelta(long diff);
    }

    public interface INotifyAppStateInnerListener {
        void onAppStateNotify(int appState);
    }

    public interface IQuickDetectListener {
        void onQuickDetectResult(boolean connected);
    }

    /**
     * The device id uses the appId set in init before this task was queued. Monitoring services
     * are created here, after init has returned.
     */
    private void asyncInit() {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {

            @Override
            public void run() {
                //初始化devicedata
                AccountManager.getInstance().setDevice(PhoneHelper.getDXDeviceId(mContext, AccountManager.getInstance().getAppId()));
                AccountManager.getInstance().setDeviceModel(PhoneHelper.getDeviceModel());
                AccountManager.getInstance().setAppVersion(PhoneHelper.getAppVersionName(mContext));

                SDKCatMonitorService.create(mContext, AccountManager.getInstance().getAppId());
                ElephantMonitorService.create(mContext, AccountManager.getInstance().getAppId(), "3.2.25");

                LogRecordUtils.reportActive("value1");//进程初始化
            }
        });
    }

    /**
     * Only -1, 1 and 2 trigger listener fan-outs; every status, including any other value, is then
     * passed to both plugins, after the listeners.
     */
    @Override
    public void onStatusChanged(int status) {
        switch (status) {
            case -1:
                onDisconnected();
                break;

            case 1:
                onConnecting();
                break;

            case 2:
                onConnected();
                break;

            default:
                break;
        }

        mStampPlugin.onStatusChanged(status);
        mTokenPlugin.onStatusChanged(status);
    }

    public void onConnecting() {
        Iterator<ILoginInnerListener> it_sdk = mSDKCallbacksMap.keySet().iterator();
        while (it_sdk.hasNext()) {
            ILoginInnerListener cb = it_sdk.next();
            if (cb != null) {
                cb.onConnecting();
            }
        }

        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onConnecting();
            }
        }
    }

    private void onConnected() {
        Iterator<ILoginInnerListener> it_sdk = mSDKCallbacksMap.keySet().iterator();
        while (it_sdk.hasNext()) {
            ILoginInnerListener cb = it_sdk.next();
            if (cb != null) {
                cb.onConnected();
            }
        }

        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onConnected();
            }
        }
    }

    public void onDisconnected() {
        Iterator<ILoginInnerListener> it_sdk = mSDKCallbacksMap.keySet().iterator();
        while (it_sdk.hasNext()) {
            ILoginInnerListener cb = it_sdk.next();
            if (cb != null) {
                cb.onDisconnected();
            }
        }

        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onDisconnected();
            }
        }
    }

    @Override
    public void onAuth(AuthResult result) {
        mStampPlugin.onAuth(result);
        mTokenPlugin.onAuth(result);

        // The cid comes from the last-device data in the result, not from the stored value, and is
        // passed to both listener groups.
        int cid = AccountManager.getInstance().parseCid(result.getLastDeviceData());

        //notify result inner
        if (mSDKCallbacksMap != null && !mSDKCallbacksMap.isEmpty()) {
            Iterator<ILoginInnerListener> it_in = mSDKCallbacksMap.keySet().iterator();
            while (it_in.hasNext()) {
                ILoginInnerListener cb = it_in.next();
                if (cb != null) {
                    cb.onLoginRes(result.getResultCode(), result.getUid(), cid, result.getXsid(), result.getLastDeviceData());
                }
            }
        }
        if (result.getResultCode() == 0) {
            // 校验授权成功后的cid与SDK中需要记录的cid是否相同
            if (AccountManager.getInstance().checkCidChange(cid)) {
                onCidChange(result.getUid(), AccountManager.getInstance().getCid(), cid);
                return;
            }

            int oldCid = ElephantSharedPreference.getInstance().getInt("CORP_ID_KEY_" + result.getUid(), -1);
            // The -1 default means nothing is stored for this uid, so the cid from this login
            // becomes the baseline for later change checks.
            if (oldCid == -1) {
                //如果存储的cid为-1，这里把corpId记录下来
                setCorpID(result.getUid(), cid);
            }
            
            extendAltoken(result.getUid(), result.getAlToken());
        }

        //notify result
        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onLoginRes(result.getResultCode(), result.getUid(), cid, result.getXsid(), result.getLastDeviceData(), result.getAlToken());
            }
        }
    }

    @Override
    public void onLogoff(boolean offline) {
        boolean send = offline ? false : true;
        ProtoLog.log("LoginMgr.onLogoff, send=" + send);
        Iterator<ILoginInnerListener> it_sdk = mSDKCallbacksMap.keySet().iterator();
        while (it_sdk.hasNext()) {
            ILoginInnerListener cb = it_sdk.next();
            if (cb != null) {
                cb.onLogoff(send);
            }
        }

        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onLogoff(send);
            }
        }

        AccountManager.getInstance().uInfoReset();
    }

    @Override
    public void onKickedOut(long uid, int reason) {
        onKick(uid, reason);
    }

    @Override
    public void onData(int uri, byte[] data) {
        mStampPlugin.onData(uri, data);
        mTokenPlugin.onData(uri, data);

        onProto(Calendar.getInstance().getTimeInMillis(), uri, data);
    }

    @Override
    public void onTimeout(int type) {
        mStampPlugin.onTimeout(type);
        mTokenPlugin.onTimeout(type);
    }

    /**
     * Unlike the other fan-outs, app listeners are called here before SDK listeners.
     */
    @Override
    public void onServerStampDelta(long diff) {
        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onSStampDelta(diff);
            }
        }

        Iterator<ILoginInnerListener> it_in = mSDKCallbacksMap.keySet().iterator();
        while (it_in.hasNext()) {
            ILoginInnerListener cb = it_in.next();
            if (cb != null) {
                cb.onSStampDelta(diff);
            }
        }
    }

    /**
     * The account is reset before any listener is called, so listeners read an already cleared
     * account, unlike onLogoff.
     */
    public void onKick(long uid, int reason) {
        ProtoLog.log("LoginMgr.onKick, uid=" + uid + ", reason=" + reason);
        AccountManager.getInstance().uInfoReset();

        Iterator<ILoginInnerListener> it_sdk = mSDKCallbacksMap.keySet().iterator();
        while (it_sdk.hasNext()) {
            ILoginInnerListener cb = it_sdk.next();
            if (cb != null) {
                cb.onKickoff(uid, reason);
            }
        }

        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onKickoff(uid, reason);
            }
        }
    }

    /**
     * App listeners hear of the change at once; the rest runs on the ProtoLPWorker in a fixed
     * order. Example: oldCid 0 and newCid 5 skips clearing, sends onCorpChanged(true) and a
     * synthetic onLoginRes with cid 5, may extend the alToken, then stores 5 under CORP_ID_KEY_
     * plus the uid.
     */
    public void onCidChange(final long uid, final int oldCid, final int newCid) {
        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onOfflineCorpChanged(uid, oldCid, newCid);
            }
        }

        ProtoLPWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //先清corp数据（sdk），再刷新corp数据、延长altoken，最后更新corpid
                if (oldCid != 0) {
                    clearLocalDataCacheSDK(CorpConfig.getCleanConfig());
                }

                corpChangeDataUpdate(true, newCid);
                // Uses the alToken held now, not the one from the auth result that found the
                // change.
                extendAltoken(uid, AccountManager.getInstance().getAlToken());

                setCorpID(uid, newCid);
            }
        });
    }

    //延长altoken失效期
    private void extendAltoken(final long uid, final String alToken) {
        //游客模式不需要检查altoken过期问题
        if (AccountManager.getInstance().isVisitor()) {
            return;
        }

        //检查存储的altoken延长时间：
        long lastUpdateTime = ElephantSharedPreference.getInstance().getLong("ALTOKEN_EXTEND_TIME_"
                + uid + "_" + SettingFactory.getSetting().getType(), 0);

        //altoken有效且没过刷新间隔时间则无需刷新
        if (!TextUtils.isEmpty(alToken) && System.currentTimeMillis() - lastUpdateTime < EXTEND_ALTOKEN_INTERVAL) {
            return;
        }

        String url = SettingFactory.getSetting().getHttpHost(false) + "/account/api/v3/login/extend";

        HttpJsonRequest request = new ElephantAuthRequest(url, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws Exception {
                // A new token is stored and announced only if it is non-empty and differs from the
                // current one. The extend time is saved whenever a data object is present, even if
                // the token is unchanged.
                JSONObjectWrapper data = new JSONObjectWrapper(jsonObject).
                        getJsonObjectWrapper("data");
                if (data != null) {
                    String newAlToken = data.getString("alToken");
                    if (!TextUtils.isEmpty(newAlToken) && !newAlToken.equals(AccountManager.getInstance().getAlToken())) {
                        AccountManager.getInstance().setAlToken(newAlToken);
                        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
                        while (it.hasNext()) {
                            ILoginListener cb = it.next();
                            if (cb != null) {
                                cb.onAlTokenChanged(newAlToken);
                            }
                        }
                    }
                    //更新altoken刷新时间
                    ElephantSharedPreference.apply(ElephantSharedPreference.getInstance()
                            .edit().putLong("ALTOKEN_EXTEND_TIME_"
                                    + uid + "_" + SettingFactory.getSetting().getType(), System.currentTimeMillis()));
                }
            }

            // A failure stores no extend time, so the next successful auth tries again.
            @Override
            public void onFailure(int code, String message) throws Exception {

            }
        }).addHeader("al", alToken).addHeader("ck", AccountManager.getInstance().getCookie());

        HttpScheduler.getInstance().post(request, 0);
    }

    /**
     * corp变更后的各模块业务数据刷新，先通知sdk内部，再回调上层应用
     *
     * @param changeInOffline 是否为上下线时的corp变更
     * @param newCid 新的corpId
     */
    public void corpChangeDataUpdate(final boolean changeInOffline, final int newCid) {
        //1. 通知SDK内部corp变更
        //2. 通知上层corp相关数据已清除
        Iterator<ILoginInnerListener> it_sdk = mSDKCallbacksMap.keySet().iterator();
        while (it_sdk.hasNext()) {
            ILoginInnerListener cb = it_sdk.next();
            if (cb != null) {
                cb.onCorpChanged(changeInOffline);
            }
        }

        Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
        while (it.hasNext()) {
            ILoginListener cb = it.next();
            if (cb != null) {
                cb.onCorpChangedCleared(changeInOffline);
                if (changeInOffline) {//renew调用登录
                    cb.onLoginRes(0, AccountManager.getInstance().getUid(), newCid, AccountManager.getInstance().getCookie(), AccountManager.getInstance().getLastDeviceData(), AccountManager.getInstance().getAlToken());
                }
            }
        }

    }

    /**
     * 设置corpId
     *
     * @param uid
     * @param cid
     */
    public void setCorpID(long uid, int cid) {
        ProtoLog.log("setCorpID uid: " + uid + " cid: " + cid);
        if (uid == AccountManager.getInstance().getUid()) {
            AccountManager.getInstance().setCid(cid);
        } else {
            ProtoLog.error("current SDK uid and uid is not equal.");
        }

        ElephantSharedPreference.apply(ElephantSharedPreference.getInstance().edit()
                .putInt("CORP_ID_KEY_" + uid, cid));
    }

    /**
     * Ignored, apart from a log entry, for any uid other than the current one. No local data is
     * cleared; SDK listeners get onCorpChanged(false), app listeners get onBoundCorp, and the new
     * cid is stored last.
     */
    public void onBindCorp(final long uid, final int newCorpCid, final String cname) {
        ProtoLog.log("onBindCorp uid: " + uid + "  newCorpCid: " + newCorpCid + " cname: " + cname);
        if (uid != AccountManager.getInstance().getUid()) {
            ProtoLog.error("bind corp, uid is not current uid");
        } else {
            Iterator<ILoginInnerListener> it_inner = mSDKCallbacksMap.keySet().iterator();
            while (it_inner.hasNext()) {
                ILoginInnerListener cb = it_inner.next();
                if (cb != null) {
                    cb.onCorpChanged(false);
                }
            }

            Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
            while (it.hasNext()) {
                ILoginListener cb = it.next();
                if (cb != null) {
                    cb.onBoundCorp(uid, newCorpCid, cname);
                }
            }

            setCorpID(uid, newCorpCid);
        }
    }

    /**
     * For the current uid, the last corp cid is stored and app listeners are told at once. The
     * posted task clears SDK data with the stored clean config, refreshes without a synthetic
     * login result (false), and finally stores cid 0.
     */
    public void onUnbindCorp(final long uid, final int lastCorpCid, final String cname) {
        ProtoLog.log("onUnbindCorp uid: " + uid + " lastCorpCid: " + lastCorpCid + " cname: " + cname);
        if (uid != AccountManager.getInstance().getUid()) {
            ProtoLog.error("bind corp, uid is not current uid");
        } else {
            // The last corp's cid stays stored while the posted clearing runs and is replaced with
            // 0 only at the end of that task.
            setCorpID(uid, lastCorpCid);

            Iterator<ILoginListener> it = mCallbacksMap.keySet().iterator();
            while (it.hasNext()) {
                ILoginListener cb = it.next();
                if (cb != null) {
                    cb.onUnboundCorp(uid, lastCorpCid, cname);
                }
            }

            ProtoLPWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    clearLocalDataCacheSDK(CorpConfig.getCleanConfig());
                    corpChangeDataUpdate(false, 0);
                    //离开corp，缓存corpid=0
                    setCorpID(uid, 0);
                }
            });

        }
    }
}
