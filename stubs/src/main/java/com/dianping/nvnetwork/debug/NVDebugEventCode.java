// Stand-in for the nvnetwork debug panel's event codes.
package com.dianping.nvnetwork.debug;

public class NVDebugEventCode {

    public static final int NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE = 20001;
    public static final int NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE = 20002;
    public static final int NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG = 20003;
}
