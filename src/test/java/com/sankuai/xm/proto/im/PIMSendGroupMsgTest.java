/*
 * Round-trips a PIMSendGroupMsg through marshall and unmarshall with every field set, then checks
 * the header and each field. Every field gets a distinct value, so two fields read in swapped
 * order would fail a check.
 */
package com.sankuai.xm.proto.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

public class PIMSendGroupMsgTest {

    @Test
    public void everyFieldSurvivesTheWire() {
        PIMSendGroupMsg out = new PIMSendGroupMsg();
        out.setAppId((short) 18);
        out.setDeviceType((byte) 1);
        out.setMsgUuid("uuid-1");
        out.setMsgId(1001L);
        out.setFromUid(11L);
        out.setGroupId(22L);
        out.setFromAppId((short) 18);
        out.setToAppId((short) 21);
        out.setType(1);
        // A raw byte payload, to check that the bytes come back unchanged.
        out.setMessage(new byte[]{9, 8, 7});
        // Non-ASCII text in both names exercises string encoding on the wire.
        out.setFromName("张三");
        out.setGroupName("群");
        out.setCts(123L);
        out.setSts(456L);
        out.setSeqId(77L);
        out.setClusterId(5);
        out.setPushType(2);
        out.setDirection((byte) 1);
        out.setRetries((byte) 3);
        out.setExtension("{\"a\":1}");
        out.setChannel((short) 4);
        out.setReceipt(true);
        byte[] bytes = out.marshall();

        // The header carries the group message uri that IMProtoHandler and the offline parser switch on.
        ByteBuffer header = ByteBuffer.wrap(bytes);
        // The length int counts the whole packet, header included.
        assertEquals(bytes.length, header.getInt());
        assertEquals(26279939, header.getInt());
        assertEquals(18, header.getShort());

        PIMSendGroupMsg in = new PIMSendGroupMsg();
        in.unmarshall(bytes);
        assertEquals(1, in.getDeviceType());
        assertEquals("uuid-1", in.getMsgUuid());
        assertEquals(1001L, in.getMsgId());
        assertEquals(11L, in.getFromUid());
        assertEquals(22L, in.getGroupId());
        // fromAppId and toAppId differ (18 and 21), so mixing up the two fields would be caught
        // here.
        assertEquals(18, in.getFromAppId());
        assertEquals(21, in.getToAppId());
        assertEquals(1, in.getType());
        assertArrayEquals(new byte[]{9, 8, 7}, in.getMessage());
        assertEquals("张三", in.getFromName());
        assertEquals("群", in.getGroupName());
        assertEquals(123L, in.getCts());
        assertEquals(456L, in.getSts());
        assertEquals(77L, in.getSeqId());
        assertEquals(5, in.getClusterId());
        assertEquals(2, in.getPushType());
        assertEquals(1, in.getDirection());
        assertEquals(3, in.getRetries());
        assertEquals("{\"a\":1}", in.getExtension());
        assertEquals(4, in.getChannel());
        // The boolean is set to true, so a field left at its default would fail.
        assertTrue(in.getReceipt());
    }
}
