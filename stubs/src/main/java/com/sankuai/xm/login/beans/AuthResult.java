// Stand-in for the SDK's login beans: the answer to a sign-in (code 0 = signed in) with the account's uid, cookie (xsid), device data, token and channels.
package com.sankuai.xm.login.beans;

import java.util.Map;

public class AuthResult {
    private int mResultCode;
    private long mUid;
    private String mXsid;
    private String mLastDeviceData;
    private String mAlToken;
    private Map<Short, Integer> mChannelMap;
    private AuthContext mAuthContext;

    public static AuthResult obtain(int resultCode) {
        return obtain(resultCode, 0, null, null, null, null);
    }

    public static AuthResult obtain(int resultCode, long uid, String xsid, String lastDeviceData, String alToken,
                                    Map<Short, Integer> channelMap) {
        AuthResult result = new AuthResult();
        result.mResultCode = resultCode;
        result.mUid = uid;
        result.mXsid = xsid;
        result.mLastDeviceData = lastDeviceData;
        result.mAlToken = alToken;
        result.mChannelMap = channelMap;
        return result;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public long getUid() {
        return mUid;
    }

    public String getXsid() {
        return mXsid;
    }

    public String getLastDeviceData() {
        return mLastDeviceData;
    }

    public String getAlToken() {
        return mAlToken;
    }

    public Map<Short, Integer> getChannelMap() {
        return mChannelMap;
    }

    public AuthContext getAuthContext() {
        return mAuthContext;
    }

    public void setAuthContext(AuthContext authContext) {
        mAuthContext = authContext;
    }

    @Override
    public String toString() {
        return "AuthResult{code=" + mResultCode + ", uid=" + mUid + "}";
    }
}
