// Stand-in for the SDK's login beans: sign-in with passport and password.
package com.sankuai.xm.login.beans;

public class AuthPassport extends AuthContext {
    private final String mPassport;
    private final String mPassword;

    public AuthPassport(String passport, String password) {
        super(TYPE_PASSPORT);
        mPassport = passport;
        mPassword = password;
    }

    public String getPassport() {
        return mPassport;
    }

    public String getPassword() {
        return mPassword;
    }
}
