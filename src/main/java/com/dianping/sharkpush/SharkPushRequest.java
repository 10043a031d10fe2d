/*
 * Value object for one push subscription: a command name, a timeout, a callback and two flags. The
 * shorter constructors default globalCmd to false and callbackOnMainThread to true. Equality uses
 * the command, the timeout and the callback instance, and ignores both flags.
 */
package com.dianping.sharkpush;

import dianping.com.nvlinker.stub.ISharkPushReceiver;

public class SharkPushRequest {
    private String cmd;
    private int timeout;
    private SharkPushRequest.PushCallback callback;
    private boolean globalCmd;
    private boolean callbackOnMainThread;

    public SharkPushRequest(String cmd, int timeout, PushCallback callback) {
        this(cmd, timeout, false, callback);
    }

    public SharkPushRequest(String cmd, int timeout, boolean globalCmd, PushCallback callback) {
        this(cmd, timeout, globalCmd, true, callback);
    }

    public SharkPushRequest(String cmd, int timeout, boolean globalCmd, boolean callbackOnMainThread, PushCallback callback) {
        this.cmd = cmd;
        this.timeout = timeout;
        this.callback = callback;
        this.globalCmd = globalCmd;
        this.callbackOnMainThread = callbackOnMainThread;
    }

    public String cmd() {
        return cmd;
    }

    public int timeout() {
        return timeout;
    }

    public PushCallback callback() {
        return callback;
    }

    public boolean globalCmd() {
        return globalCmd;
    }

    public boolean callbackOnMainThread() {
        return callbackOnMainThread;
    }

    /**
     * Redeclares the two receiver methods, so a PushCallback can be passed wherever an
     * ISharkPushReceiver is expected.
     */
    public interface PushCallback extends ISharkPushReceiver {
        void onReceive(String cmd, byte[] data);

        void onError(String cmd, int code, String msg);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof SharkPushRequest) {
            SharkPushRequest req = (SharkPushRequest) obj;
            // The callback must be the same instance, and a null cmd never matches, not even
            // another request whose cmd is null.
            if (callback == req.callback() && cmd != null && cmd.equals(req.cmd) && timeout == req.timeout) {
                result = true;
            }
        }
        return result;
    }


}
