// Stand-in for the SDK's connection manager library: what the long connection tells its listeners.
package com.sankuai.xm.login.manager;

import com.sankuai.xm.login.beans.AuthResult;

public interface ConnectionListener {
    void onStatusChanged(int status);

    void onData(int uri, byte[] data);

    void onTimeout(int id);

    void onAuth(AuthResult result);

    void onLogoff(boolean offline);

    void onKickedOut(long uid, int reason);
}
