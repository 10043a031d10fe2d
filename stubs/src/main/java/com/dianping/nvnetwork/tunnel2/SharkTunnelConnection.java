// Stand-in for the shark tunnel connection; its score is its connect time, the worst one until it connects.
package com.dianping.nvnetwork.tunnel2;

import java.net.SocketAddress;

public class SharkTunnelConnection extends BaseTunnelConnection {

    public SharkTunnelConnection(SocketAddress address) {
        super(address);
    }

    public int score() {
        return getFakeRtt();
    }
}
