/*
 * Round-trips a PMsgStatusAddGroup through marshall and unmarshall and compares every field it
 * sets, the long array of recipient uids included.
 */
package com.sankuai.xm.proto.msgbox.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PMsgStatusAddGroupTest {

    @Test
    public void recipientsSurviveTheWire() {
        PMsgStatusAddGroup out = new PMsgStatusAddGroup();
        out.setGid(22L);
        out.setUidArray(new long[]{11L, 12L});
        out.setMid(1001L);
        out.setSvid((short) 4);
        out.setDeviceType((byte) 1);
        // addCount is set by hand to match the two uids; the check below reads it back as its own
        // field.
        out.setAddCount(2);

        PMsgStatusAddGroup in = new PMsgStatusAddGroup();
        in.unmarshall(out.marshall());

        assertEquals(22L, in.getGid());
        // Both uids must come back in the order they were pushed.
        assertArrayEquals(new long[]{11L, 12L}, in.getUidArray());
        assertEquals(1001L, in.getMid());
        assertEquals(4, in.getSvid());
        assertEquals(1, in.getDeviceType());
        assertEquals(2, in.getAddCount());
    }
}
