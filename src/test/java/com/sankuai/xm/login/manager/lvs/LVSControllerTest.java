/*
 * Checks the IP string and int conversions shared by LVSController and Address, and that sorting
 * the candidate list in IPSelector keeps its size.
 */
package com.sankuai.xm.login.manager.lvs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LVSControllerTest {

    @Test
    public void ipRoundTripsThroughAddress() {
        int ip = LVSController.ipToInt("10.1.2.3");
        // Address.intToIp must reverse ipToInt exactly, octet order included.
        assertEquals("10.1.2.3", Address.intToIp(ip));
    }

    @Test
    public void invalidIpsGiveZero() {
        // Each input below is rejected in a different way: only three octets, an octet over 255,
        // letters, and null; every one must give 0.
        assertEquals(0, LVSController.ipToInt("10.1.2"));
        assertEquals(0, LVSController.ipToInt("10.1.2.300"));
        assertEquals(0, LVSController.ipToInt("a.b.c.d"));
        assertEquals(0, LVSController.ipToInt(null));
    }

    @Test
    public void sortingKeepsEveryLvsAddress() {
        // Five LVS addresses and one fallback: [L0,L1,F0] then [L2,L3,L4].
        IPSelector selector = IPSelector.createInstance(RuntimeEnvironment.getApplication());
        List<Address> list = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            list.add(Address.obtain(LVSController.ipToInt("10.0.0." + i), (short) 80));
        }
        Address fallback = Address.obtain(LVSController.ipToInt("10.0.1.1"), (short) 80);
        // Marks the sixth address as the single fallback entry among the candidates.
        fallback.setFallback(true);
        list.add(fallback);
        selector.setAddressCandidates(list);

        selector.sortAddressCandidates();

        // Six go in and six must come out, so sorting neither drops nor adds an address.
        assertEquals(6, selector.getAddressCandidatesCount());
    }
}
