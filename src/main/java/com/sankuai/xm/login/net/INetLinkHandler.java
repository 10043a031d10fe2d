package com.sankuai.xm.login.net;

import java.nio.ByteBuffer;

/**
 * Event callbacks from a link. Each call carries the link id, so one handler can serve several
 * links.
 */
public interface INetLinkHandler {

    /**
     * Called when the link has been connected
     * @param id
     */
    public void onConnected(int id);

    /**
     * Called when the link has been disconnected
     * @param id
     * @param reason
     */
    public void onDisconnected(int id, int reason);

    /**
     * Called when data has been read from the link
     * @param id
     * @param data
     */
    public void onData(int id, ByteBuffer data);

    /**
     * Called when the link has timed out
     * @param id
     * @param type
     */
    public void onTimeout(int id, int type);

}
