package com.sankuai.xm.login.manager.lvs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LVSControllerTest {

    @Test
    public void ipRoundTripsThroughAddress() {
        int ip = LVSController.ipToInt("10.1.2.3");
        assertEquals("10.1.2.3", Address.intToIp(ip));
    }

    @Test
    public void invalidIpsGiveZero() {
        assertEquals(0, LVSController.ipToInt("10.1.2"));
        assertEquals(0, LVSController.ipToInt("10.1.2.300"));
        assertEquals(0, LVSController.ipToInt("a.b.c.d"));
        assertEquals(0, LVSController.ipToInt(null));
    }
}
