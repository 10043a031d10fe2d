/*
 * Checks that PTransUp wraps an already marshalled PIMReceiptMsg as an opaque buffer and gives it
 * back byte for byte. The outer packet's header, svid and uid are read first, then the buffer is
 * parsed again on its own.
 */
package com.sankuai.xm.im.proto;

import static org.junit.Assert.assertEquals;

import com.sankuai.xm.proto.im.PIMReceiptMsg;

import org.junit.Test;

import java.nio.ByteBuffer;

public class PTransUpTest {

    @Test
    public void carriesTheInnerPacketWhole() {
        PIMReceiptMsg inner = new PIMReceiptMsg();
        inner.setAppId((short) 18);
        inner.setMsgUuid("u-9");
        inner.setFromUid(1L);
        inner.setToUid(2L);
        inner.setMsgId(3L);
        inner.setCts(4L);
        inner.setDeviceType((byte) 1);

        PTransUp up = new PTransUp();
        up.setAppId((short) 18);
        up.setSvid((short) 401);
        up.setUid(1L);
        up.setBuf(inner.marshall());
        byte[] bytes = up.marshall();

        ByteBuffer header = ByteBuffer.wrap(bytes);
        // Skips the length int; the uri int and the app id short follow it.
        header.getInt();
        assertEquals(0x75300004, header.getInt());
        assertEquals(18, header.getShort());

        PTransUp down = new PTransUp();
        down.unmarshall(bytes);
        assertEquals(401, down.getSvid());
        assertEquals(1L, down.getUid());

        // The inner bytes are a complete packet again: its own header, then its fields.
        PIMReceiptMsg read = new PIMReceiptMsg();
        // Parses only the buffer taken from the outer packet, so it passes only if PTransUp kept
        // those bytes whole.
        read.unmarshall(down.getBuf());
        assertEquals(26279967, read.getUri());
        assertEquals("u-9", read.getMsgUuid());
        assertEquals(2L, read.getToUid());
        assertEquals(3L, read.getMsgId());
        assertEquals(4L, read.getCts());
    }
}
