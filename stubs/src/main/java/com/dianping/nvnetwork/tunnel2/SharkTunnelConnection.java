// Stand-in for the shark tunnel connection; it never connects, so its score is the worst one.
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
