package com.dianping.nvnetwork;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Switches and limits of the long-connection tunnels. The request tunnel and idle shark are off,
 * so requests go over HTTP; the push tunnel runs while a tunnel server is set.
 */
public class NVGlobalConfig {

    private static volatile NVGlobalConfig instance;

    public interface TunnelSwitchChangeListener {
        void tunnelSwitchChange(boolean closeTcpTunnel);
    }

    private final CopyOnWriteArrayList<TunnelSwitchChangeListener> tunnelSwitchChangeListeners = new CopyOnWriteArrayList<>();
    private TunnelSwitchChangeListener sharkPushTunnelSwitchChangeListener;

    private boolean closeTcpTunnel;

    public static NVGlobalConfig instance() {
        if (instance == null) {
            synchronized (NVGlobalConfig.class) {
                if (instance == null) {
                    instance = new NVGlobalConfig();
                }
            }
        }
        return instance;
    }

    public void addTunnelSwitchChangeListener(TunnelSwitchChangeListener listener) {
        if (listener != null && !tunnelSwitchChangeListeners.contains(listener)) {
            tunnelSwitchChangeListeners.add(listener);
        }
    }

    public void setSharkPushTunnelSwitchChangeListener(TunnelSwitchChangeListener listener) {
        sharkPushTunnelSwitchChangeListener = listener;
    }

    /**
     * Tells every tunnel, the push tunnel included, when the switch changes.
     */
    public void setCloseTcpTunnel(boolean close) {
        if (closeTcpTunnel != close) {
            closeTcpTunnel = close;
            for (TunnelSwitchChangeListener listener : tunnelSwitchChangeListeners) {
                listener.tunnelSwitchChange(close);
            }
            if (sharkPushTunnelSwitchChangeListener != null) {
                sharkPushTunnelSwitchChangeListener.tunnelSwitchChange(close);
            }
        }
    }

    public boolean isCloseSharkPushTunnel() {
        return closeTcpTunnel;
    }

    public boolean isCloseSharkPushTunnelInBackground() {
        return true;
    }

    public boolean isCloseTCPInBackground() {
        return true;
    }

    /**
     * The push tunnel connects only to a tunnel server set for this machine
     * (NVGlobal.debugTunnelAddress): the built-in addresses are out of reach here.
     */
    public boolean isUseNioTunnel() {
        return NVGlobal.debugTunnelIp() != null;
    }

    public boolean isEnableIdleShark() {
        return false;
    }

    public boolean isDegradeSharkpush() {
        return false;
    }

    public boolean isUseSmartRoutingLogic() {
        return true;
    }

    /**
     * Milliseconds.
     */
    public int getCipTimeout() {
        return 15000;
    }

    public int getAckTimeoutTimes() {
        return 3;
    }

    public int getHttpHold() {
        return 5000;
    }

    public int getMaxbodylength() {
        return 1024 * 1024;
    }

    public int getRttSPThreshold() {
        return 50;
    }

    public int getWaitTunnelTime() {
        return 1000;
    }

    public int getWaitEncryptTime() {
        return 3000;
    }

    /**
     * The tunnel the idle IP list is fetched through; 3 is HTTP.
     */
    public int getDefaultTunnel() {
        return Response.TUNNEL_HTTP;
    }
}
