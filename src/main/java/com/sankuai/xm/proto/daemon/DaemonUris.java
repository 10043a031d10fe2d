/*
 * URI constants for daemon and console packets, from 0x10001 to 0x1000E. The trailing notes give
 * the direction between daemon and center. Responses follow their requests: REG_FIRST 0x10001 is
 * answered by 0x10003, and REG_AGAIN 0x10002 by 0x10004.
 */
package com.sankuai.xm.proto.daemon;

public class DaemonUris {
    public static final int URI_DAE_REG_FIRST       = 0x10001;   // Daemon->Center
    public static final int URI_DAE_REG_AGAIN       = 0x10002;   // Daemon->Center
    public static final int URI_DAE_REG_FIRST_RES   = 0x10003;   // Center->Daemon
    public static final int URI_DAE_REG_AGAIN_RES   = 0x10004;   // Center->Daemon
    public static final int URI_DAE_ADD_NODE        = 0x10007;   // Center->Daemon
    public static final int URI_DAE_DEL_NODE        = 0x10008;   // Center->Daemon
    public static final int URI_DAE_PING            = 0x10009;   // Daemon->Center
    public static final int URI_DAE_HEALTH_CHANGE   = 0x1000A;   // Daemon->Center
    /**
     * Console request and response are an adjacent pair; PSignalConsoleReq sets URI_CONSOLE_REQ in
     * its marshall.
     */
    public static final int URI_CONSOLE_REQ         = 0x1000B;
    public static final int URI_CONSOLE_RES         = 0x1000C;

    /**
     * The node-stop request and response are another adjacent pair; PDaemonStopNodeRes uses
     * URI_DAE_NODE_STOP_RES.
     */
    public static final int URI_DAE_NODE_STOP_REQ   = 0x1000D;
    public static final int URI_DAE_NODE_STOP_RES   = 0x1000E;
}
