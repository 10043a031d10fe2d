// Stand-in for the SDK's login beans: sign-in of a visitor with its uid and xsid.
package com.sankuai.xm.login.beans;

public class AuthVisitor extends AuthContext {
    private final long mUid;
    private final String mXsid;

    public AuthVisitor(long uid, String xsid) {
        super(TYPE_VISITOR);
        mUid = uid;
        mXsid = xsid;
    }

    public long getUid() {
        return mUid;
    }

    public String getXsid() {
        return mXsid;
    }
}
