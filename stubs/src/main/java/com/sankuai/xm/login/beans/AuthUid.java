// Stand-in for the SDK's login beans: sign-in with uid and cookie.
package com.sankuai.xm.login.beans;

public class AuthUid extends AuthContext {
    private final long mUid;
    private final String mCookie;

    public AuthUid(long uid, String cookie) {
        super(TYPE_UID);
        mUid = uid;
        mCookie = cookie;
    }

    public long getUid() {
        return mUid;
    }

    public String getCookie() {
        return mCookie;
    }
}
