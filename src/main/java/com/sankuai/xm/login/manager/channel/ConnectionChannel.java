/*
 * Runs one TCP login channel as a state machine: connect, then key exchange, then authentication,
 * then open. Each step is started by the previous step's completion callback. Socket events from
 * Connector and the shared SocketQueue arrive through the INetLinkHandler and Connector.Callback
 * methods. Incoming bytes are decrypted and split into frames by the inner ProtoEncrypt, then
 * dispatched by uri to handshake handlers or to the listener. mLinkId, mStatus and
 * mConnectTaskCanceling together decide whether a late callback or timer still applies to the
 * current attempt. Timeouts, traffic counters and connect statistics are recorded along each
 * phase.
 */
package com.sankuai.xm.login.manager.channel;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.ConnectStatisticsContext;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.ConnectionCatStatics;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.login.beans.AuthContext;
import com.sankuai.xm.login.beans.AuthPassport;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.beans.AuthUid;
import com.sankuai.xm.login.beans.AuthVisitor;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.manager.lvs.IPSelector;
import com.sankuai.xm.login.net.INetLinkHandler;
import com.sankuai.xm.login.net.SocketQueue;
import com.sankuai.xm.login.proto.PKickoff;
import com.sankuai.xm.login.proto.PLoginByPassport;
import com.sankuai.xm.login.proto.PLoginByPassportRes;
import com.sankuai.xm.login.proto.PLoginByUid;
import com.sankuai.xm.login.proto.PLoginByUidRes;
import com.sankuai.xm.login.proto.PLoginVisitor;
import com.sankuai.xm.login.proto.PLoginVisitorRes;
import com.sankuai.xm.login.proto.PLogout;
import com.sankuai.xm.login.proto.PLogoutRes;
import com.sankuai.xm.monitor.elephant.LRConst;
import com.sankuai.xm.monitor.elephant.TrafficStatisticsContext;
import com.sankuai.xm.proto.login.PExchangeReq;
import com.sankuai.xm.proto.login.PExchangeRes;
import com.sankuai.xm.protobase.utils.RC4;
import com.sankuai.xm.protobase.utils.RSAUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 负责tcp连接相关操作
 */
public class ConnectionChannel implements INetLinkHandler, Connector.Callback {
    //tcp 包解析错误
    public static int PACKET_PARSE_ERROR = -2;

    /* 通道状态信息 */
    /**
     * 通路连接失败
     */
    public static final int CHANNEL_BROKEN = -1;

    /**
     * 通路被关闭
     */
    public static final int CHANNEL_KICK = -2;

    /**
     * 通路登出
     */
    public static final int CHANNEL_LOGOFF = -3;

    /**
     * 鉴权失败
     */
    public static final int CHANNEL_AUTH_FAILED = -4;

    /**
     * 服务器错误
     */
    public static final int CHANNEL_AUTH_SERVER_ERROR = -5;

    /**
     * 初始状态
     */
    public static final int CHANNEL_INIT = 0;

    /**
     * 正在连接
     */
    public static final int CHANNEL_CONNECT = 1;

    /**
     * 正在交换密钥
     */
    public static final int CHANNEL_EXCHANGE = 2;

    /**
     * 正在鉴权
     */
    public static final int CHANNEL_AUTH = 3;

    /**
     * 通道打开
     */
    public static final int CHANNEL_OPEN = 4;

    /**
     * -1 means no live socket. send, addTimeout and removeTimeout refuse to act while it is -1,
     * and socket callbacks carrying any other link id are ignored.
     */
    private int mLinkId;                                    // 链路标识

    private Connector mConnector;

    private Context mContext;

    private ConnectionListener mConnectionListener;

    /**
     * Holds one of the CHANNEL_* values. The negative values end an attempt; 1 to 4 mark an
     * attempt in progress, and connect refuses to start while one of those is set.
     */
    private int mStatus;                                    // 当前通道状态

    private AuthContext mAuthContext;                       // 鉴权相关信息

    /**
     * Owns the RC4 key and the frame reassembly buffer. doConnect re-initialises it, so every
     * attempt gets a fresh key and an empty buffer.
     */
    private ProtoEncrypt mProtoEncrypt;                     // 协议编解码类

    private ConnectStatisticsContext mConnectStatisticsContext;

    /**
     * Set by every disconnect and cleared only by a connect that finds a network. It is volatile
     * because onStop reads it without the channel lock. The handshake steps check it so that
     * callbacks from a stopped attempt change nothing.
     */
    private volatile boolean mConnectTaskCanceling;

    public ConnectionChannel(Context context, ConnectionListener listener) {
        mContext = context;
        // Every listener notification in this class goes through this wrapper rather than the raw
        // listener.
        mConnectionListener = new ConnectionListenerAsyncDecorator(listener);
        // The channel is passed twice, as the link handler for socket events and as the callback
        // for connect progress.
        mConnector = new Connector(this, this);
        mConnectStatisticsContext = new ConnectStatisticsContext();
        mStatus = CHANNEL_INIT;
        mLinkId = -1;
        mAuthContext = null;
        mProtoEncrypt = new ProtoEncrypt(true);
    }

    public void init() {
        // Starts the shared SocketQueue that carries every send and timer used here, so it must
        // run before connect.
        SocketQueue.getInstance().start();
    }

    public void unInit() {
        SocketQueue.getInstance().stop();
    }

    /**
     * Starts an attempt only from CHANNEL_INIT or a negative status. With no network it moves to
     * CHANNEL_BROKEN with reason 12 and returns false. Returning true means only that the attempt
     * was started; the outcome arrives later through status changes and onAuth.
     */
    public synchronized boolean connect(AuthContext auth) {
        boolean ret = false;
        int status = getStatus();
        LoginLog.i("ConnectionChannel::connect => status: " + status);
        if (status != CHANNEL_CONNECT && status != CHANNEL_EXCHANGE && status != CHANNEL_AUTH
                && status != CHANNEL_OPEN) {
            boolean isNetworkAvailable = NetMonitor.hasNetwork(mContext);
            if (!isNetworkAvailable) {
                disconnect(CHANNEL_BROKEN, 12);
                LoginLog.w("ConnectionChannel::connect => NET_NONE");
            } else {
                mConnectTaskCanceling = false;
                mAuthContext = auth;
                doConnect();
                ret = true;
            }
        } else {
            LoginLog.w("ConnectionChannel::connect => do nothing for status " + status);
        }
        return ret;
    }

    public synchronized void disconnect(int status) {
        LoginLog.i("ConnectionChannel::disconnect => status: " + status);
        disconnect(status, 6);
    }

    /**
     * The order matters. Raising the cancel flag and dropping the link id first makes callbacks
     * fired while the connector stops find nothing to act on. The status is set, which notifies
     * the listener, before the connector stops. The auth context is cleared last.
     */
    public synchronized void disconnect(int status, int reason) {
        mConnectTaskCanceling = true;
        mLinkId = -1;
        setStatus(status);
        mConnector.stop();
        mAuthContext = null;
    }

    /**
     * If the channel is not open, it ends locally and reports onLogoff(true). Otherwise it sends
     * PLogout and arms a timer. Either onLogoutRes reports onLogoff(false), or the timer reports
     * onLogoff(true); both paths then disconnect with CHANNEL_LOGOFF.
     */
    public synchronized void logoff(long uid) {
        LoginLog.i("ConnectionChannel::logoff");
        if (mLinkId == -1 || getStatus() != CHANNEL_OPEN) {
            disconnect(CHANNEL_LOGOFF, 13);
            mConnectionListener.onLogoff(true);
        } else {
            PLogout pack = new PLogout();
            pack.uid = uid;
            send(pack.marshall());
            addTimeout(TimeoutConst.TIMEOUT_LOGOFF, TimeoutConst.TIMEOUT_LOGOFF_INTERVAL);
        }
    }

    /**
     * Returns false when there is no link, the data is null, or encryption yields null. Otherwise
     * the bytes are queued on the current link, RC4-encrypted only after the key exchange has
     * turned the cipher on.
     */
    public synchronized boolean send(byte[] data) {
        boolean ret = false;
        if (mLinkId != -1 && data != null) {
            byte[] encodeBuf = mProtoEncrypt.encrypt(data);
            if (null == encodeBuf) {
                LoginLog.w("ConnectionChannel::send => encodeBuf is null.");
            } else {
                SocketQueue.getInstance().send(mLinkId, encodeBuf, 0, encodeBuf.length);
                // Counts the plaintext length as sent traffic, not the encrypted length.
                TrafficStatisticsContext.getInstance().updateTrafficSize(data != null ? data.length : 0L, 0L);
                ret = true;
            }
        } else {
            LoginLog.w("ConnectionChannel::send => link id is -1 or buf is null, link id = " + mLinkId);
        }
        return ret;
    }

    public synchronized int getStatus() {
        return mStatus;
    }

    /**
     * Notifies the listener on every call, even when the value does not change.
     */
    public synchronized void setStatus(int status) {
        mStatus = status;
        mConnectionListener.onStatusChanged(status);
    }

    public synchronized void removeTimeout(int uri) {
        if (mLinkId != -1) {
            SocketQueue.getInstance().removeTimeout(mLinkId, uri);
        } else {
            LoginLog.w("ConnectionChannel::removeTimeout => link id is -1.");
        }
    }

    public synchronized void addTimeout(int uri, int timeout) {
        if (mLinkId != -1) {
            SocketQueue.getInstance().addTimeout(mLinkId, uri, timeout);
        } else {
            LoginLog.w("ConnectionChannel::addTimeout => link id is -1.");
        }
    }

    @Override
    public synchronized void onConnected(int linkId) {
        LoginLog.i("ConnectionChannel::handleConnected => linkId = " + linkId + ", mLinkId = " + mLinkId +
                ", connect canceled =" + mConnectTaskCanceling);
        // For a cancelled attempt the new link id is not adopted, so the id checks drop all later
        // data and timers from that socket.
        if (!mConnectTaskCanceling) {
            this.mLinkId = linkId;
            // Remembers which server address this link reached, so a parse error during the
            // handshake can demote that address.
            mAuthContext.setAddress(mConnector.getAddress(linkId));
            onConnected();
        }
    }

    @Override
    public synchronized void onData(int linkId, ByteBuffer data) {
        // A chunk may hold part of a frame or several frames; ProtoEncrypt keeps the leftover
        // bytes between calls and dispatches each complete frame to the private onData.
        if (mLinkId == linkId) {
            ByteBuffer result = mProtoEncrypt.decrypt(data);
            int ret = mProtoEncrypt.parseBuffer(result);
            // A malformed frame during the handshake lowers the address's rank in IPSelector and
            // saves the ranking. The channel itself is not closed here.
            if (ret == PACKET_PARSE_ERROR && (mStatus == ConnectionChannel.CHANNEL_CONNECT
                    || mStatus == ConnectionChannel.CHANNEL_EXCHANGE || mStatus == ConnectionChannel.CHANNEL_AUTH)) {
                Address address = mAuthContext.getAddress();
                if (address != null) {
                    IPSelector.getInstance().updateAddressCandidateRank(address, false);
                    IPSelector.getInstance().saveAddressCandidates();
                }
            }
        } else {
            LoginLog.w("ConnectionChannel::handleData => linkId is wrong.");
        }
    }

    @Override
    public synchronized void onDisconnected(int linkId, int reason) {
        LoginLog.i("ConnectionChannel::handleDisconnected => linkId=" + linkId + ", mLinkId=" + mLinkId + " reason: " + reason);
        if (linkId == mLinkId) {
            // Only a live state becomes CHANNEL_BROKEN, so a disconnect reported after the channel
            // has already ended does not overwrite the earlier final status.
            if (mStatus == ConnectionChannel.CHANNEL_CONNECT || mStatus == ConnectionChannel.CHANNEL_EXCHANGE || mStatus == ConnectionChannel.CHANNEL_AUTH
                    || mStatus == ConnectionChannel.CHANNEL_OPEN) {
                disconnect(CHANNEL_BROKEN, reason);
            }
        } else {
            LoginLog.w("ConnectionChannel::handleDisconnected => linkId is wrong.");
        }
    }

    @Override
    public synchronized void onTimeout(int linkId, int timerId) {
        if (linkId == mLinkId) {
            onTimeout(timerId);
        } else {
            LoginLog.w("ConnectionChannel::handleTimeout => linkId is wrong.");
        }
    }

    @Override
    public void onStart() {
        LoginLog.i("ConnectionChannel::onStart");
    }

    @Override
    public void onAddressStart(Address address) {
        if (null != address) {
            LoginLog.i("ConnectionChannel::onAddressStart => start connect, address = " + address.toString());
        }
    }

    @Override
    public void onAddressStop(Address address, boolean result) {
        if (null == address) {
            LoginLog.w("ConnectionChannel::onAddressStop => finish connect, result = " + result + ", address = null");
        } else {
            LoginLog.i("ConnectionChannel::onAddressStop => finish connect, result = " + result + ", address = " + address.toString());
            int netType = NetMonitor.detectNetwork(mContext);
            if (result) {
                // On success it records the IP, port and network type for the connect statistics.
                mConnectStatisticsContext.dotBase(address.getIpString(), address.getPort(), netType);
            } else {
                // On failure it only counts one more tried address and the current network type.
                mConnectStatisticsContext.ipIndex++;
                mConnectStatisticsContext.nettype = netType;
            }
        }
    }

    @Override
    public void onStop(boolean result, int reason) {
        // Not synchronized; it relies on the volatile flag so that a stop caused by disconnect is
        // not treated as a connect failure.
        if (mConnectTaskCanceling) {
            LoginLog.i("ConnectionChannel::onStop => mConnectTaskCanceling = true, result = " + result);
        } else {
            LoginLog.i("ConnectionChannel::onStop => result = " + result);

            if (!result) {
                // Reason 1 from the connector is logged as socket error event 2 and any other
                // reason as event 1. Either way the channel becomes CHANNEL_BROKEN with reason 1.
                if (reason == 1) {
                    mConnectStatisticsContext.logSocketErrorEvent(2, "");
                } else {
                    mConnectStatisticsContext.logSocketErrorEvent(1, "");
                }

                disconnect(CHANNEL_BROKEN, 1);
            }
            //CAT statistic
            ConnectionCatStatics.receive(30, result);
        }
    }

    public void notifyAppStateChange(int state) {
        mConnectStatisticsContext.notifyStateChange(state);
        mConnector.notifyStateChange(state);
    }

    /**
     * Timer ids are uris. The exchange and login timeouts act only while the matching phase is
     * still current and not cancelled, so a timer that fires after its response has arrived does
     * nothing.
     */
    private void onTimeout(int uri) {
        try {
            statisticToTimeOut(uri);
            switch (uri) {
                case TimeoutConst.TIMEOUT_EXCHANGE:
                    LoginLog.i("ConnectionChannel::onTimeout => mConnectTaskCanceling = " + mConnectTaskCanceling +
                            ",TIMEOUT_EXCHANGE timeout! ");
                    if (getStatus() == CHANNEL_EXCHANGE && !mConnectTaskCanceling) {
                        disconnect(CHANNEL_BROKEN, 2);
                        mConnectStatisticsContext.logExchangeKeyErrorEvent(5, "");
                    }
                    break;
                case TimeoutConst.TIMEOUT_LOGIN:
                    LoginLog.i("ConnectionChannel::onTimeout => mConnectTaskCanceling = " + mConnectTaskCanceling +
                            ",TIMEOUT_LOGIN timeout!");
                    if (getStatus() == CHANNEL_AUTH && !mConnectTaskCanceling) {
                        disconnect(CHANNEL_BROKEN, 4);
                        mConnectStatisticsContext.logAuthErrorEvent(8, "");
                    }
                    break;
                // Mirrors the no-link branch of logoff: the listener hears onLogoff(true) before
                // the status changes to CHANNEL_LOGOFF.
                case TimeoutConst.TIMEOUT_LOGOFF:
                    LoginLog.i("ConnectionChannel::onTimeout => TIMEOUT_LOGOFF timeout! uid = " + AccountManager.getInstance().getUid());
                    mConnectionListener.onLogoff(true);
                    disconnect(CHANNEL_LOGOFF, 13);
                    break;
                default:
                    // Timer ids this class does not own are passed to the listener.
                    mConnectionListener.onTimeout(uri);
            }
        } catch (Exception e) {
            LoginLog.e(e, "ConnectionChannel::onTimeout => exception, msg:" + e.getMessage());
        }
    }

    /**
     * Receives one whole frame, including its 8-byte length and uri header, from parseBuffer. It
     * runs inside the synchronized socket onData, so it holds the channel lock. Received traffic
     * is counted only when dispatch did not throw.
     */
    private void onData(int uri, byte[] data) {
        try {
            switch (uri) {
                case LoginUris.URI_LOGIN_BY_PASSPORT_RES:
                    onLoginByPassportRes(data);
                    break;
                case LoginUris.URI_LOGIN_BY_UID_RES:
                    onLoginByUidRes(data);
                    break;
                case LoginUris.URI_LOGIN_VISITOR_RES:
                    onLoginForVisitorRes(data);
                    break;
                case LoginUris.URI_KICK:
                    onKick(data);
                    break;
                case LoginUris.URI_LOGOUTRES:
                    onLogoutRes(data);
                    break;
                case LoginUris.URI_PEXCHANGRES:
                    onExchangeKeyRes(data);
                    break;
                default:
                    // Any uri not used by the handshake, logout or kick goes to the listener with
                    // the raw frame.
                    mConnectionListener.onData(uri, data);
            }
            TrafficStatisticsContext.getInstance().updateTrafficSize(0L, data != null ? data.length : 0L);
        } catch (Exception e) {
            LoginLog.e(e, "ConnectionChannel::onData => exception, msg:" + e.getMessage());
        }
    }

    /**
     * Re-initialising ProtoEncrypt leaves the cipher off, so the key exchange request goes out
     * unencrypted. If the connector cannot start, the attempt ends at once with reason 0.
     */
    private void doConnect() {
        setStatus(CHANNEL_CONNECT);
        mProtoEncrypt.init(true);
        mConnectStatisticsContext.socketStartTime = System.currentTimeMillis();
        if (!mConnector.start()) {
            mConnectStatisticsContext.logSocketErrorEvent(1, "");
            disconnect(CHANNEL_BROKEN, 0);
        }
        LoginLog.i("ConnectionChannel::doConnect => link id =" + mLinkId);
    }

    /**
     * Only a channel still in CHANNEL_CONNECT moves on to the key exchange; any other status is
     * logged and ignored.
     */
    private void onConnected() {
        int status = getStatus();
        if (status == CHANNEL_CONNECT) {
            LoginLog.i("ConnectionChannel::onConnected");
            mConnectStatisticsContext.socketEndTime = System.currentTimeMillis();
            doExchangeKey();
        } else {
            LoginLog.w("ConnectionChannel::onConnected => status is wrong, status = " + status);
        }
    }

    private void doExchangeKey() {
        if (mConnectTaskCanceling) {
            LoginLog.i("ConnectionChannel::doExchangeKey, mConnectTaskCanceling => true");
        } else {
            setStatus(CHANNEL_EXCHANGE);
            try {
                // The key field carries this attempt's RC4 key, encrypted with the embedded RSA
                // public key, so only the server can recover it.
                PExchangeReq pack = new PExchangeReq();
                pack.keyType = 3;
                //用RSA加密key
                pack.key = RSAUtils.encryptData(mProtoEncrypt.getRc4Key(),
                        RSAUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4" +
                                "GNADCBiQKBgQCkDUifT/SK+x6eeutgOrOzaKnG3GnAog74NSkKsm8" +
                                "smkZXhOSzZa7E7irOxcwB60WawGAQR8BHbO7kosYlz6SJyR8ZIGfV" +
                                "a+jV3uBfylP+uIl/6JvdK8h7yhbLbMSsQkCnMIEWCP9YEtHxjo1cxyU" +
                                "lQL2yIly9eY015EiYp1Z8swIDAQAB"));
                pack.extern = null;
                send(pack.marshall());
                // The exchange timer starts only after the request has been queued. Any exception
                // while building or sending the request ends the attempt with reason 3 instead.
                addTimeout(TimeoutConst.TIMEOUT_EXCHANGE, TimeoutConst.TIMEOUT_EXCHANGE_INTERVAL);
                mConnectStatisticsContext.exchangeStartTime = System.currentTimeMillis();
                LoginLog.i("ConnectionChannel::doExchangeKey");
            } catch (Exception e) {
                mConnectStatisticsContext.logExchangeKeyErrorEvent(6, e.getMessage());
                disconnect(CHANNEL_BROKEN, 3);
                LoginLog.e(e, "ConnectionChannel::doExchangeKey => exception, msg =" + e.getMessage());
            }
        }
    }

    private void onExchangeKeyRes(byte[] data) {
        int status = getStatus();
        // A response that arrives in any other phase is ignored, which also ignores replies to an
        // earlier attempt.
        if (status == CHANNEL_EXCHANGE) {
            removeTimeout(TimeoutConst.TIMEOUT_EXCHANGE);
            PExchangeRes pack = new PExchangeRes();
            pack.unmarshall(data);
            LoginLog.i("LoginChannel::onExchangeKeyRes => code = " + pack.rescode + ", is encrypt = "
                    + (int) pack.isencryed);
            if (pack.rescode == 0) {
                mConnectStatisticsContext.exchangeEndTime = System.currentTimeMillis();
                // The server's isencryed flag decides whether both directions use RC4 from the
                // next packet on. Both cipher instances are built lazily from the key sent in the
                // request.
                if (pack.isencryed != 0) {
                    mProtoEncrypt.setUseCipher(true);
                } else {
                    mProtoEncrypt.setUseCipher(false);
                }
                // doAuth returns false only when the attempt was cancelled or passport login lacks
                // a passport or device id. The cancelled case is skipped by the branch below.
                boolean reqStatus = doAuth();
                if (reqStatus) {
                    addTimeout(TimeoutConst.TIMEOUT_LOGIN, TimeoutConst.TIMEOUT_LOGIN_INTERVAL);//鉴权等待超时8s
                    //CAT statistic
                    ConnectionCatStatics.receive(10, true);
                } else if (!mConnectTaskCanceling) {
                    // The login request was not sent, so the channel becomes CHANNEL_AUTH_FAILED
                    // with reason 5 without waiting for the login timer.
                    mConnectStatisticsContext.logAuthErrorEvent(7, "");
                    disconnect(CHANNEL_AUTH_FAILED, 5);
                    //CAT statistic
                    ConnectionCatStatics.receive(10, false);
                }
            } else if (!mConnectTaskCanceling) {
                mConnectStatisticsContext.logExchangeKeyErrorEvent(4, "");
                disconnect(CHANNEL_BROKEN, 3);
                //CAT statistic
                ConnectionCatStatics.receive(10, false);
            }
        } else {
            LoginLog.w("ConnectionChannel::onExchangeKeyRes => status is wrong, status = " + status);
        }
    }

    /**
     * Builds the login packet that matches the auth context type: 0 is passport, 1 is uid, 2 is
     * visitor. The cast assumes the concrete AuthContext subclass matches its type value.
     */
    private boolean doAuth() {
        boolean ret = false;
        if (mConnectTaskCanceling) {
            LoginLog.i("ConnectionChannel::doAuth, mConnectTaskCanceling => true");
        } else {
            setStatus(CHANNEL_AUTH);
            mConnectStatisticsContext.loginStartTime = System.currentTimeMillis();
            LoginLog.i("ConnectionChannel::doAuth => sdk version =" + LRConst.SDK_VERSION);
            int type = mAuthContext.getType();
            if (type == 0) {
                AuthPassport auth = (AuthPassport) mAuthContext;
                PLoginByPassport pack = new PLoginByPassport();
                pack.setAppId(auth.getAppId());
                pack.passport = auth.getPassport();
                pack.password = auth.getPassword();
                pack.device_id = auth.getDeviceId();
                pack.version = auth.getAppVersion();
                pack.os = 1;
                pack.sdkversion = LRConst.SDK_VERSION;
                pack.deviceType = 1;
                pack.push_token = auth.getPushToken();
                pack.deviceData = auth.getDeviceData();
                // With no passport or device id, the listener gets AuthResult 21 directly and
                // false is returned; the caller then disconnects with CHANNEL_AUTH_FAILED.
                if (TextUtils.isEmpty(pack.passport) || TextUtils.isEmpty(pack.device_id)) {
                    LoginLog.e("ConnectionChannel::doAuth => PLoginByPassport, passport or device==null");
                    AuthResult authRes = AuthResult.obtain(21);
                    authRes.setAuthContext(mAuthContext);
                    mConnectionListener.onAuth(authRes);
                    return ret;
                } else {
                    send(pack.marshall());
                    ret = true;
                    LoginLog.i("ConnectionChannel::doAuth => PLoginByPassport");
                }
            } else if (type == 1) {
                AuthUid auth = (AuthUid) mAuthContext;
                PLoginByUid pack = new PLoginByUid();
                pack.setAppId(auth.getAppId());
                pack.uid = auth.getUid();
                pack.os = 1;
                pack.sdkversion = LRConst.SDK_VERSION;
                pack.deviceType = 1;
                pack.deviceId = auth.getDeviceId();
                pack.cookie = auth.getCookie();
                pack.version = auth.getAppVersion();
                pack.push_token = auth.getPushToken();
                pack.deviceData = auth.getDeviceData();
                LoginLog.i("ConnectionChannel::doAuth => PLoginByUid, uid = " + auth.getUid() +
                        ", device = " + pack.deviceId + ",deviceData = " + pack.deviceData);
                send(pack.marshall());
                ret = true;
            } else if (type == 2) {
                AuthVisitor auth = (AuthVisitor) mAuthContext;
                PLoginVisitor pack = new PLoginVisitor();
                pack.setAppId(auth.getAppId());
                pack.uid = auth.getUid();
                pack.os = 1;
                pack.sdkversion = LRConst.SDK_VERSION;
                pack.deviceType = 1;
                pack.deviceId = auth.getDeviceId();
                pack.xsid = auth.getXsid();
                pack.version = auth.getAppVersion();
                send(pack.marshall());
                ret = true;
                LoginLog.i("ConnectionChannel::doAuth => " +
                        "PLoginVisitor, uid = " + auth.getUid() + ",deviceId = " + pack.deviceId);
            }
            // Reached after types 1 and 2 and after any other type, which sends nothing. The
            // caller still arms the login timer, which ends the attempt if no reply comes.
            ret = true;
        }
        return ret;
    }

    /**
     * Shared by the three login responses. It acts only while not cancelled and in CHANNEL_AUTH,
     * so a duplicate or late response is logged and dropped.
     */
    private void onAuthRes(int resCode, long uid, String cookie, String lastDeviceData, String alToken, HashMap<Short, Integer> channelMap) {

        if (mConnectTaskCanceling) {
            LoginLog.i("ConnectionChannel::onAuthRes, mConnectTaskCanceling => true => code = " + resCode + ", uid = " + uid);
        } else {
            int status = getStatus();
            if (status == CHANNEL_AUTH) {
                removeTimeout(TimeoutConst.TIMEOUT_LOGIN);
                LoginLog.i("ConnectionChannel::onAuthRes => code = " + resCode);
                // The context is captured before the branch because a failed login runs
                // disconnect, which nulls mAuthContext. The result handed to the listener still
                // carries the context.
                AuthContext auth = mAuthContext;
                if (resCode == 0) {
                    mConnectStatisticsContext.loginEndTime = System.currentTimeMillis();
                    mConnectStatisticsContext.logConnectSuccessEvent(0, "");
                    // The status becomes CHANNEL_OPEN before the listener receives onAuth, so send
                    // already works inside that callback.
                    setStatus(CHANNEL_OPEN);
                } else {
                    mConnectStatisticsContext.logAuthErrorEvent(7, "");
                    disconnect(CHANNEL_AUTH_FAILED, 5);
                }
                AuthResult authRes = AuthResult.obtain(resCode, uid, cookie, lastDeviceData, alToken, channelMap);
                authRes.setAuthContext(auth);
                mConnectionListener.onAuth(authRes);
                //CAT statistic
                ConnectionCatStatics.receive(20, authRes.getResultCode() == 0);
            } else {
                LoginLog.w("ConnectionChannel::onAuthRes => status is wrong, status = " + status);
            }
        }
    }

    /**
     * The timer is removed before disconnect, because disconnect drops the link id that
     * removeTimeout needs.
     */
    private void onLogoutRes(byte[] data) {
        removeTimeout(TimeoutConst.TIMEOUT_LOGOFF);
        PLogoutRes pack = new PLogoutRes();
        pack.unmarshall(data);
        LoginLog.i("ConnectionChannel::onLogoutRes => res uid= " + pack.uid);
        mConnectionListener.onLogoff(false);
        disconnect(CHANNEL_LOGOFF, 13);
    }

    private void onKick(byte[] data) {
        PKickoff kick = new PKickoff();
        kick.unmarshall(data);
        LoginLog.i("ConnectionChannel::onKick => uid= " + kick.uid);
        // The listener gets the kicked uid and reason before the status changes to CHANNEL_KICK.
        mConnectionListener.onKickedOut(kick.uid, kick.reason);
        disconnect(ConnectionChannel.CHANNEL_KICK, 14);
    }

    private void onLoginForVisitorRes(byte[] data) {
        PLoginVisitorRes pack = new PLoginVisitorRes();
        pack.unmarshall(data);
        // For visitor login the xsid fills the cookie argument, and the remaining extras are null.
        onAuthRes(pack.rescode, pack.uid, pack.xsid, null, null, null);
    }

    private void onLoginByPassportRes(byte[] data) {
        PLoginByPassportRes pack = new PLoginByPassportRes();
        pack.unmarshall(data);
        onAuthRes(pack.resCode, pack.uid, pack.cookie, pack.lastDeviceData, pack.alToken, pack.channelMap);
    }

    private void onLoginByUidRes(byte[] data) {
        PLoginByUidRes pack = new PLoginByUidRes();
        pack.unmarshall(data);
        // The channel map is only logged here; it is passed on unchanged in the auth result.
        if (pack.channelMap != null) {
            for (Map.Entry<Short, Integer> entry : pack.channelMap.entrySet()) {
                LoginLog.d("res.channelMap: appid = " +
                        String.valueOf(entry.getKey()) + ", channel=" +
                        String.valueOf(entry.getValue()));
            }
        }
        onAuthRes(pack.resCode, pack.uid, pack.cookie, pack.lastDeviceData, pack.alToken, pack.channelMap);
    }

    /**
     * Pairs each phase timeout with a statistics code: connect 30, key exchange 10, login 20. The
     * same codes appear in the ConnectionCatStatics.receive calls. The mark is recorded only if
     * the phase is still current.
     */
    private void statisticToTimeOut(int uri) {
        switch (uri) {
            case TimeoutConst.TIMEOUT_CONNECT:
                if (getStatus() == CHANNEL_CONNECT) {
                    ConnectionCatStatics.timeOut(30);
                }
                break;
            case TimeoutConst.TIMEOUT_EXCHANGE:
                if (getStatus() == CHANNEL_EXCHANGE) {
                    ConnectionCatStatics.timeOut(10);
                }
                break;
            case TimeoutConst.TIMEOUT_LOGIN:
                if (getStatus() == CHANNEL_AUTH) {
                    ConnectionCatStatics.timeOut(20);
                }
        }
    }

    /**
     * Frames on the wire are a 4-byte length, then a 4-byte uri, then the body; the length counts
     * the whole frame. One RC4 stream encrypts and another decrypts, because each keeps its own
     * running state.
     */
    private class ProtoEncrypt {
        private byte[] mRc4Key = null;
        private boolean mUseCipher = false;
        private int mCapacity = 0;
        private ByteBuffer mBuffer = null;
        private RC4 mEncrypt = null;
        private RC4 mDecrypt = null;
        /**
         * Unparsed bytes occupy mBuffer from mStart for mLen bytes. Parsing moves mStart forward,
         * and shuffle copies the window back to index 0.
         */
        private int mStart = 0;
        private int mLen = 0;

        public ProtoEncrypt(boolean isTcp) {
            init(isTcp);
        }

        /**
         * Returns the input array unchanged while the cipher is off.
         */
        public byte[] encrypt(byte[] buffer) {
            byte[] encodeBuf = buffer;
            if (mUseCipher) {
                if (null == mEncrypt) {
                    mEncrypt = new RC4();
                    mEncrypt.init(mRc4Key);
                }
                encodeBuf = mEncrypt.encrypt(encodeBuf);

            }
            return encodeBuf;
        }

        public byte[] getRc4Key() {
            return mRc4Key;
        }

        /**
         * Copies the remaining bytes out, then restores the input's position so the caller's
         * buffer looks unread. The result is a new buffer positioned at 0 whose limit is the
         * decrypted length.
         */
        public ByteBuffer decrypt(ByteBuffer data) {
            ByteBuffer result = data;
            if (mUseCipher) {
                if (null == mDecrypt) {
                    mDecrypt = new RC4();
                    mDecrypt.init(mRc4Key);
                }
                int current = data.position();
                byte[] dataForDecrypt = new byte[data.remaining()];
                data.get(dataForDecrypt);
                ((Buffer) data).position(current);
                byte[] decryBuf = mDecrypt.decrypt(dataForDecrypt);
                ByteBuffer tmp = ByteBuffer.allocate(decryBuf.length);
                ((Buffer) tmp).position(0);
                tmp.put(decryBuf);
                ((Buffer) tmp).position(0);
                result = tmp;
            }
            return result;
        }

        /**
         * Appends the chunk and dispatches every complete frame. Example: with an empty buffer, a
         * 30-byte chunk holding a 20-byte frame and 10 extra bytes dispatches the frame, leaving
         * mStart 20 and mLen 10. The next header is then read; if it says 16, the 10 bytes are
         * compacted to the front to wait for more. Returns 0, or PACKET_PARSE_ERROR after a bad
         * length.
         */
        public int parseBuffer(ByteBuffer data) {
            int ret = 0;
            int newLen = data.remaining();
            // When the free tail is smaller than the chunk, the window is copied into a buffer
            // twice the current capacity.
            if (mBuffer.capacity() - mStart - mLen < data.limit()) {
                shuffle(mBuffer.capacity() * 2);
            }
            ((Buffer) mBuffer).position(mStart + mLen);
            mBuffer.put(data);
            ((Buffer) mBuffer).position(mStart);
            mLen += newLen;

            // At least 9 buffered bytes are needed before a header is read; 8 or fewer stay
            // buffered.
            while (mLen > 8) {
                int len = mBuffer.getInt();
                int uri = mBuffer.getInt();

                // Lengths under 10 or over 65536 bytes are treated as corrupt. All buffered bytes
                // are dropped, because no frame boundary can be trusted after that.
                if (len > 64 * 1024 || len < 10) {
                    LoginLog.i("LoginChannel.onData, len>8M!!!, mLinkId/len=" + mLinkId + "," + len);
                    ((Buffer) mBuffer).clear();
                    ret = ConnectionChannel.PACKET_PARSE_ERROR;
                    mLen = 0;
                    mStart = 0;
                    break;
                }
                // The frame is incomplete. The window moves to the front of a buffer of the
                // current capacity, and parsing resumes when the next chunk arrives.
                if (len > mLen) {
                    ((Buffer) mBuffer).position(mStart);
                    shuffle(mCapacity);
                    break;
                }
                ((Buffer) mBuffer).position(mStart);
                byte[] buf = new byte[len];
                mBuffer.get(buf);
                onData(uri, buf);
                mStart += len;
                mLen -= len;
                if (mLen == 0) {
                    ((Buffer) mBuffer).clear();
                    mStart = 0;
                } else if (mStart > 8 * 1024) {
                    // Once more than 8 KiB has been consumed at the front, the leftover bytes are
                    // moved to index 0. The new size is never smaller than those bytes.
                    shuffle(Math.max(mLen, mCapacity));
                }
            }
            return ret;
        }

        public void setUseCipher(boolean use) {
            mUseCipher = use;
        }

        /**
         * Called for every connect. It makes a new key and new empty state, so nothing from the
         * previous attempt's stream or buffer carries over.
         */
        public void init(boolean isTcp) {
            // The key is the bytes of a random UUID's text form, so each attempt uses a different
            // RC4 key.
            mRc4Key = UUID.randomUUID().toString().getBytes();
            mUseCipher = false;
            if (isTcp) {
                // Both callers in this class pass true, so the buffer starts at 256 KiB.
                mCapacity = 256 * 1024;
            } else {
                mCapacity = 128 * 1024;
            }
            mBuffer = ByteBuffer.allocate(mCapacity);
            mEncrypt = null;
            mDecrypt = null;
            mStart = 0;
            mLen = 0;
        }

        /**
         * Copies the unparsed window to index 0 of a new buffer of the given size and makes that
         * size the new capacity. The caller sets the position before writing or reading again.
         */
        private void shuffle(int size) {
            ByteBuffer buf = ByteBuffer.allocate(size);
            buf.put(mBuffer.array(), mStart, mLen);
            ((Buffer) buf).position(0);
            mStart = 0;
            mBuffer = buf;
            mCapacity = size;
        }
    }
}
