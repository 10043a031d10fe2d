// Stand-in for the SDK's connection manager library: a ConnectionListener that ignores everything, to extend.
package com.sankuai.xm.login.manager;

import com.sankuai.xm.login.beans.AuthResult;

public class BaseConnectionListener implements ConnectionListener {
    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onData(int uri, byte[] data) {
    }

    @Override
    public void onTimeout(int id) {
    }

    @Override
    public void onAuth(AuthResult result) {
    }

    @Override
    public void onLogoff(boolean offline) {
    }

    @Override
    public void onKickedOut(long uid, int reason) {
    }
}
