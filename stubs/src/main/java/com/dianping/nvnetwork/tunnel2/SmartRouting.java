// Stand-in for the shark tunnel's smart routing: only the route entry it reports is kept.
package com.dianping.nvnetwork.tunnel2;

import java.net.SocketAddress;

public class SmartRouting {

    public static class RountingBean {
        public SocketAddress address;
        private int fakeRtt;

        public RountingBean(SocketAddress address, int fakeRtt) {
            this.address = address;
            this.fakeRtt = fakeRtt;
        }

        public int getFakeRtt() {
            return fakeRtt;
        }
    }
}
