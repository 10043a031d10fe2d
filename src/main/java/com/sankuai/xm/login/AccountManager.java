package com.sankuai.xm.login;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.PhoneHelper;

import org.json.JSONObject;

/**
 * The signed-in account of the SDK: uid and credentials, device facts and the corporation id
 * (cid). Device data sent at login and returned as lastDeviceData is JSON carrying the cid.
 */
public class AccountManager {

    public static final int CID_UNKNOWN = -1;

    private static final AccountManager sInstance = new AccountManager();

    private long mUid;
    private short mAppId;
    private String mPassport;
    private String mPassword;
    private String mToken;
    private String mCookie;
    private String mAlToken;
    private String mNick;
    private boolean mVisitor;
    private int mCid = CID_UNKNOWN;
    private short mMainChannel;
    private String mDevice;
    private String mDeviceModel;
    private String mAppVersion;
    private String mLastDeviceData;

    public static AccountManager getInstance() {
        return sInstance;
    }

    /**
     * Forgets the signed-in user (uid, credentials, nick, visitor flag, cid); app and device facts
     * stay.
     */
    public synchronized void uInfoReset() {
        mUid = 0;
        mPassport = null;
        mPassword = null;
        mToken = null;
        mCookie = null;
        mAlToken = null;
        mNick = null;
        mVisitor = false;
        mCid = CID_UNKNOWN;
        mLastDeviceData = null;
    }

    public synchronized long getUid() {
        return mUid;
    }

    public synchronized void setUid(long uid) {
        mUid = uid;
    }

    public synchronized short getAppId() {
        return mAppId;
    }

    public synchronized void setAppId(short appId) {
        mAppId = appId;
    }

    public synchronized String getPassport() {
        return mPassport;
    }

    public synchronized void setPassport(String passport) {
        mPassport = passport;
    }

    public synchronized String getPassword() {
        return mPassword;
    }

    public synchronized void setPassword(String password) {
        mPassword = password;
    }

    public synchronized String getToken() {
        return mToken;
    }

    public synchronized void setToken(String token) {
        mToken = token;
    }

    public synchronized String getCookie() {
        return mCookie;
    }

    public synchronized void setCookie(String cookie) {
        mCookie = cookie;
    }

    public synchronized String getAlToken() {
        return mAlToken;
    }

    public synchronized void setAlToken(String alToken) {
        mAlToken = alToken;
    }

    public synchronized String getNick() {
        return mNick;
    }

    public synchronized void setNick(String nick) {
        mNick = nick;
    }

    public synchronized boolean isVisitor() {
        return mVisitor;
    }

    public synchronized void setVisitor(boolean visitor) {
        mVisitor = visitor;
    }

    public synchronized int getCid() {
        return mCid;
    }

    public synchronized void setCid(int cid) {
        mCid = cid;
    }

    public synchronized short getMainChannel() {
        return mMainChannel;
    }

    public synchronized void setMainChannel(short mainChannel) {
        mMainChannel = mainChannel;
    }

    public synchronized String getDevice() {
        return mDevice;
    }

    /**
     * The device id, made from context when none is set yet.
     */
    public synchronized String getDevice(Context context) {
        if (TextUtils.isEmpty(mDevice) && context != null) {
            mDevice = PhoneHelper.getDXDeviceId(context, mAppId);
        }
        return mDevice;
    }

    public synchronized void setDevice(String device) {
        mDevice = device;
    }

    public synchronized String getDeviceModel() {
        return mDeviceModel;
    }

    public synchronized void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    public synchronized String getAppVersion() {
        return mAppVersion;
    }

    public synchronized void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public synchronized String getLastDeviceData() {
        return mLastDeviceData;
    }

    public synchronized void setLastDeviceData(String lastDeviceData) {
        mLastDeviceData = lastDeviceData;
    }

    /**
     * The device data sent with a login: {"cid": current cid}.
     */
    public synchronized String getCurrentDeviceData() {
        try {
            JSONObject json = new JSONObject();
            json.put("cid", mCid);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The cid in device data; 0 when there is none.
     */
    public int parseCid(String deviceData) {
        if (TextUtils.isEmpty(deviceData)) {
            return 0;
        }
        try {
            return new JSONObject(deviceData).optInt("cid", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether cid differs from the one recorded for this account (never while none is recorded).
     */
    public synchronized boolean checkCidChange(int cid) {
        return mCid != CID_UNKNOWN && mCid != cid;
    }

    /**
     * The SDK's data must be cleared at once when the login's cid is not the recorded one.
     */
    public boolean isCleanSDKDataNow(int cid) {
        return checkCidChange(cid);
    }
}
