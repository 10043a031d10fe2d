/*
 * Holds the current user's identity and session values in one lazily created, process-wide
 * instance. Each getter returns the last value passed to its setter, and nothing here checks or
 * converts the values. clear puts every field back to its default of 0, 0.0, false or null.
 */
package com.sankuai.xm.protobase;

public class ProtoMyInfo {
    /**
     * volatile lets the unlocked first check in getInstance see a fully built object. The
     * double-checked locking below depends on it.
     */
    private static volatile ProtoMyInfo sInstance = null;

    private long mUid = 0;
    private String mPassport = null;
    private int mSid = 0;
    private boolean mMicJoined = false;
    private String mPassword = null;
    private String mCookie = null;
    private String mDevice = null;
    private String mAddr = null;
    private double mLat = 0.0;
    private double mlot = 0.0;
    private boolean mQueryUinfo = false;

    private ProtoMyInfo () {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance. Only the first thread to take the lock constructs one.
     */
    public static ProtoMyInfo getInstance() {
        if (sInstance == null) {
            synchronized (ProtoMyInfo.class) {
                if (sInstance == null) {
                    sInstance = new ProtoMyInfo ();
                }
            }
        }

        return sInstance;
    }

    /**
     * Only the field values are reset. The instance itself stays, so references held elsewhere
     * remain valid and see the cleared values.
     */
    public void clear() {
        mUid = 0;
        mPassport = null;
        mSid = 0;
        mMicJoined = false;
        mPassword = null;
        mCookie = null;
        mDevice = null;
        mAddr = null;
        mLat = 0.0;
        mlot = 0.0;
        mQueryUinfo = false;
    }

    public long getUid() {
        return mUid;
    }
    public void setUid(long uid) {
        mUid = uid;
    }

    public String getPassport() {
        return mPassport;
    }
    public void setPassport(String passport) {
        mPassport = passport;
    }

    public int getSid() {
        return mSid;
    }
    public void setSid(int sid) {
        mSid = sid;
    }

    public boolean getMicJoined() {
        return mMicJoined;
    }
    public void setMicJoined(boolean micJoined) {
        mMicJoined = micJoined;
    }

    public String getPassword() {
        return mPassword;
    }
    public void setPassword(String password) {
        mPassword = password;
    }

    public String getCookie() {
        return mCookie;
    }
    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public String getDevice() {
        return mDevice;
    }
    public void setDevice(String device) {
        mDevice = device;
    }

    public String getAddr() {
        return mAddr;
    }
    public void setAddr(String addr) {
        mAddr = addr;
    }

    public double getLat() {
        return mLat;
    }
    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLot() {
        return mlot;
    }
    public void setLot(double lot) {
        mlot = lot;
    }

    public boolean getQueryUinfo() {
        return mQueryUinfo;
    }
    public void setQueryUinfo(boolean queryUinfo) {
        mQueryUinfo = queryUinfo;
    }
}
