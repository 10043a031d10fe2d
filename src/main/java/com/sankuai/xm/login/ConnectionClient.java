/*
 * Keeps one login connection and the account state that goes with it. The constructor builds a
 * ConnectionManager and three plugins (stamp, token, corporation) that share it, and writes app
 * and device details into the AccountManager singleton. init() must then register this client and
 * the plugins as manager listeners before events reach them, and unInit() reverses that. Each
 * connect variant resets AccountManager and then fills it with the credentials for one login path
 * (uid/cookie, passport, or visitor details fetched over HTTP) before the manager connects. Detect
 * packets from the server are answered with an ack that echoes their stamp.
 */
package com.sankuai.xm.login;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.beans.Corporation;
import com.sankuai.xm.login.manager.BaseConnectionListener;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.login.manager.ConnectionManager;
import com.sankuai.xm.login.plugins.CorpPlugin;
import com.sankuai.xm.login.plugins.StampPlugin;
import com.sankuai.xm.login.plugins.TokenPlugin;
import com.sankuai.xm.login.proto.PDetectClient;
import com.sankuai.xm.login.proto.PDetectClientAck;
import com.sankuai.xm.login.setting.EnvType;
import com.sankuai.xm.login.setting.SettingFactory;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpJsonRequest;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.protobase.ProtoLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录管理
 */
public class ConnectionClient extends BaseConnectionListener {
    private Context mContext = null;
    private ConnectionManager mConnectManager;
    private StampPlugin mStampPlugin;              // 时间戳插件
    private TokenPlugin mTokenPlugin;              // 令牌操作插件
    private CorpPlugin mCorpPlugin;                // 商户插件

    /**
     * The three plugins get the same ConnectionManager instance, so they all see one connection.
     * mContext is assigned before initAccountManager runs because the device id and app version
     * are read from it.
     */
    public ConnectionClient(short appId, Context context, EnvType envType) {
        mContext = context;

        mConnectManager = new ConnectionManager(mContext, envType);
        mStampPlugin = new StampPlugin(context, mConnectManager);
        mTokenPlugin = new TokenPlugin(context, mConnectManager);
        mCorpPlugin = new CorpPlugin(context, mConnectManager);

        initAccountManager(appId);
    }

    // 初始化，注册监听
    public void init() {
        // The manager is initialised first. This client and the plugins are then registered, so
        // connection events reach onData here and the plugin callbacks.
        mConnectManager.init();

        // 注册默认的ConnectionManager监听
        mConnectManager.registerListener(this);
        // 注册该功能提供的监听
        mConnectManager.registerListener(mStampPlugin);
        mConnectManager.registerListener(mTokenPlugin);
        mConnectManager.registerListener(mCorpPlugin);
    }

    // 反初始化，清理环境
    public void unInit() {
        // Listeners are removed before the manager is torn down. After that the account fields are
        // reset, so a later connect starts from an empty AccountManager.
        mConnectManager.unregisterListener(this);
        mConnectManager.unregisterListener(mStampPlugin);
        mConnectManager.unregisterListener(mTokenPlugin);
        mConnectManager.unregisterListener(mCorpPlugin);

        mConnectManager.unInit();
        AccountManager.getInstance().uInfoReset();
    }

    public Context getContext() {
        return mContext;
    }

    public EnvType getEnvironment() {
        return mConnectManager.getEnvironment();
    }

    public void setEnvironment(EnvType env) {
        mConnectManager.setEnvironment(env);
    }

    public void registerStampListener(StampListener stampListener) {
        mStampPlugin.registerListener(stampListener);
    }

    public void unregisterStampListener(StampListener stampListener) {
        mStampPlugin.unregisterListener(stampListener);
    }

    public void registerCorporationListener(CorporationListener corporationListener) {
        mCorpPlugin.registerListener(corporationListener);
    }

    public void unregisterCorporationListener(CorporationListener corporationListener) {
        mCorpPlugin.unregisterListener(corporationListener);
    }

    public void registerTokenListener(TokenListener tokenListener) {
        mTokenPlugin.registerListener(tokenListener);
    }

    public void unregisterTokenListener(TokenListener tokenListener) {
        mTokenPlugin.unregisterListener(tokenListener);
    }

    public void registerConnectionListener(ConnectionListener connectionListener) {
        mConnectManager.registerListener(connectionListener);
    }

    public void unregisterConnectionListener(ConnectionListener connectionListener) {
        mConnectManager.unregisterListener(connectionListener);
    }

    // uid或cookie发生变化时，需要强制重新走登陆流程
    public void connect(long uid, String cookie) {
        // A reconnect is forced unless both uid and cookie match the stored values. For example,
        // the same uid 42 with a new cookie gives forceConnect = true. TextUtils.equals treats two
        // nulls as equal, so a null cookie matching a null stored cookie counts as unchanged.
        boolean forceConnect = true;
        if (uid == AccountManager.getInstance().getUid()                   // uid一致
                && TextUtils.equals(cookie, AccountManager.getInstance().getCookie())) { // cookie一致
            forceConnect = false;
        }

        // The alToken is read before uInfoReset and written back afterwards. This way it survives
        // the reset while every other account field is cleared.
        String alToken = AccountManager.getInstance().getAlToken();
        AccountManager.getInstance().uInfoReset();
        AccountManager.getInstance().setAlToken(alToken);
        AccountManager.getInstance().setUid(uid);
        AccountManager.getInstance().setCookie(cookie);
        // The corporation id for this uid comes from the corp plugin and must be stored before the
        // manager connects, because the connect path reads account state from AccountManager.
        int cid = mCorpPlugin.getCorporationId(uid);
        AccountManager.getInstance().setCid(cid);
        mConnectManager.connect(forceConnect);
    }

    /**
     * Unlike the uid/cookie variant, this path keeps no alToken across the reset and always forces
     * a new connection.
     */
    public void connect(String passport, String passportToken) {
        AccountManager.getInstance().uInfoReset();
        AccountManager.getInstance().setPassword(passportToken);
        AccountManager.getInstance().setPassport(passport);
        mConnectManager.connect(true);
    }

    public void connect() {
        // The request body carries the stored appId and a fixed deviceType of byte 1.
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", AccountManager.getInstance().getAppId());
        params.put("deviceType", (byte) 1);

        String url = SettingFactory.getInstance().getHttpHost2() + LoginConst.URL_VISITOR_FETCH_LOGIN_INFO;
        HttpJsonCallback httpJsonCallback = new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws Exception {
                // The "data" object holds the visitor credentials. If it is missing, the else
                // branch reports auth result code 1.
                JSONObjectWrapper data = new JSONObjectWrapper(result).getJsonObjectWrapper("data");
                if (data != null) {
                    long uid = data.getLong("uid");
                    String xsid = data.getString("xsid");
                    // Both a positive uid and a non-empty xsid are required. A response with uid
                    // 0, or with a uid but an empty xsid, falls to code 24 and passes the received
                    // values into the AuthResult.
                    if (uid > 0 && !TextUtils.isEmpty(xsid)) {
                        ProtoLog.debug("loginForVisitor, login uid = " + uid);
                        AccountManager.getInstance().uInfoReset();
                        AccountManager.getInstance().setUid(uid);
                        AccountManager.getInstance().setCookie(xsid);
                        // The visitor flag is set after the reset so that it is not cleared. The
                        // xsid is stored as the cookie, so getXsid() returns it afterwards.
                        AccountManager.getInstance().setVisitor(true);
                        mConnectManager.connect(true);
                    } else {
                        AuthResult authResult = AuthResult.obtain(24, uid, xsid, null, null, null); // 24 游客信息为空
                        mConnectManager.onAuth(authResult);
                    }
                } else {
                    AuthResult authResult = AuthResult.obtain(1, 0, null, null, null, null); // 1 获取游客登录信息失败
                    mConnectManager.onAuth(authResult);
                }
            }

            @Override
            public void onFailure(int code, String message) throws Exception {
                // An HTTP failure is reported exactly like a response with no "data", and code and
                // message are not passed on.
                AuthResult result = AuthResult.obtain(1, 0, null, null, null, null); // 1 获取游客登录信息失败
                mConnectManager.onAuth(result);
            }
        };

        HttpJsonRequest request = new HttpJsonRequest(url);
        request.setParams(params);
        request.setCallBack(httpJsonCallback);
        // The request is only posted here. The outcome arrives later through the callback, which
        // ends in either connect(true) or onAuth.
        HttpScheduler.getInstance().post(request, 0);
    }

    /**
     * The uid is read before calling the manager. The method returns true whatever happens to the
     * logoff request.
     */
    public boolean logoff() {
        long uid = AccountManager.getInstance().getUid();
        mConnectManager.logoff(uid);
        return true;
    }

    public void send(byte[] data) {
        mConnectManager.send(data);
    }

    public void setAppToken(String token) {
        AccountManager.getInstance().setToken(token);
    }

    /**
     * Converts a local stamp through the stamp plugin's server-time adjustment.
     */
    public long adjustByServerStamp(long stamp) {
        return mStampPlugin.getServerStamp(stamp);
    }

    public short getAppId() {
        return AccountManager.getInstance().getAppId();
    }

    public String getXsid() {
        return AccountManager.getInstance().getCookie();
    }

    public String getCurrentDeviceData() {
        return AccountManager.getInstance().getCurrentDeviceData();
    }

    public void setNickName(String nickName) {
        AccountManager.getInstance().setNick(nickName);
    }

    public void notifyNetworkStateChanged() {
        mConnectManager.notifyNetworkStateChanged();
    }

    public void notifySystemTimeChanged() {
        mStampPlugin.notifySystemTimeChanged();
    }

    public int getStatus() {
        return mConnectManager.getStatus();
    }

    /**
     * A detect is requested only while the manager reports the connection as opened. Otherwise the
     * call does nothing.
     */
    public void quickDetect() {
        if (mConnectManager.isOpened()) {
            mConnectManager.quickDetect();
        }
    }

    public int getNetType() {
        return mConnectManager.getNetType();
    }

    public void checkAndConnect() {
        mConnectManager.checkAndConnect(false);
    }


    /**
     * Detect packets are answered here first. Every uri, detect included, is then passed on to the
     * base listener.
     */
    @Override
    public void onData(int uri, byte[] data) {
        if (uri == LoginUris.URI_DETECT) {
            onDetect(data);
        }
        super.onData(uri, data);
    }

    /**
     * The appId is stored first because the device id is derived from the context together with
     * that same appId.
     */
    private void initAccountManager(short appId) {
        AccountManager.getInstance().setAppId(appId);
        // 初始化设备id
        AccountManager.getInstance().setDevice(PhoneHelper.getDXDeviceId(mContext, appId));
        // 设置设备型号
        AccountManager.getInstance().setDeviceModel(PhoneHelper.getDeviceModel());
        // 设置AppVersion
        AccountManager.getInstance().setAppVersion(PhoneHelper.getAppVersionName(mContext));
    }

    /**
     * The ack echoes the request's stamp and carries the current uid, so the server can match the
     * reply to its probe.
     */
    private void onDetect(byte[] data) {
        PDetectClient req = new PDetectClient();
        req.unmarshall(data);

        PDetectClientAck res = new PDetectClientAck();
        res.uid = AccountManager.getInstance().getUid();
        res.stamp = req.stamp;
        mConnectManager.send(res.marshall());
    }

    /**
     * The plugin's last login stamp is returned after the same server-time adjustment as
     * adjustByServerStamp.
     */
    public long getLastLoginStamp() {
        return adjustByServerStamp(mStampPlugin.getLastLoginStamp());
    }

    public void notifyAppStateChanged(int appState) {
        mConnectManager.notifyAppStateChanged(appState);
    }

    /**
     * Implemented by callers and registered through registerTokenListener. The token plugin holds
     * the registrations.
     */
    public interface TokenListener {
        void onTokenChanged(String token);
    }

    /**
     * Registered through registerCorporationListener. It receives the new and the previous
     * corporation for a uid, plus a kick-out flag.
     */
    public interface CorporationListener {
        void onCorporationChanged(long uid, Corporation corp, Corporation old, boolean isKickOut);
    }

    /**
     * Registered through registerStampListener and handed to the stamp plugin, which reports the
     * delta.
     */
    public interface StampListener {
        void onServerStampDelta(long delta);
    }
}
