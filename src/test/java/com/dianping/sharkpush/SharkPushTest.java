/*
 * Checks that, with no init call made, SharkPush reports the tunnel status
 * TUNNEL_STATUS_DISCONNECT.
 */
package com.dianping.sharkpush;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SharkPushTest {

    @Test
    public void tunnelIsDisconnectedBeforeInit() {
        assertEquals(SharkPushTunnel.TUNNEL_STATUS_DISCONNECT, SharkPush.tunnelStatus());
    }
}
