package com.sankuai.xm.im.connection;

/**
 * The states of the IM connection that listeners are told of.
 */
public enum ConnectStatus {
    NONE_NET, CONNECTING, CONNECTED, DISCONNECTED, KICKOFF, LOGOFF, AUTH_FAILURE
}
