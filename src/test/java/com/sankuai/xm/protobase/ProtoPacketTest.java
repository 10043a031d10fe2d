/*
 * Checks the ProtoPacket wire format: a big-endian header of length, uri and app id, the push and
 * pop codecs for scalars, strings, arrays, maps and sets, and a failed pop past the end of a
 * packet. Each pop must mirror its push in type and order, because the packet holds no field tags.
 */
package com.sankuai.xm.protobase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.proto.call.ivr.PCallIvrCall;
import com.sankuai.xm.proto.dxlvs.PLvsLoginAddr;
import com.sankuai.xm.proto.dxlvs.PLvsRes;
import com.sankuai.xm.proto.login.PBatchDisconnect;
import com.sankuai.xm.proto.transport.TripletUid;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProtoPacketTest {

    @Test
    public void headerIsBigEndianLengthUriAppid() {
        ProtoPacket packet = new ProtoPacket();
        packet.setUri(0x30003);
        packet.setAppId((short) 18);
        packet.pushInt(7);
        byte[] bytes = packet.marshall();

        // ByteBuffer reads big-endian by default, so these reads pass only if the packet writes
        // big-endian.
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        // One int of 4 bytes after the header; a later test's arithmetic gives a header of 10
        // bytes (4 for the length, 4 for the uri, 2 for the app id).
        assertEquals(ProtoPacket.HEADER_LENGTH + 4, bytes.length);
        assertEquals(bytes.length, bb.getInt());
        assertEquals(0x30003, bb.getInt());
        assertEquals(18, bb.getShort());
        assertEquals(7, bb.getInt());
    }

    @Test
    public void scalarsAndStringsRoundTrip() {
        ProtoPacket out = new ProtoPacket();
        out.setUri(1);
        // Negative byte and short values check that sign survives the narrow types.
        out.pushByte((byte) -3);
        out.pushBool(true);
        out.pushShort((short) -2);
        // Long.MIN_VALUE sets only the top bit, so a codec that dropped the high 32 bits would
        // read 0.
        out.pushInt64(Long.MIN_VALUE);
        out.pushString16("消息 text");
        // A null string is written and comes back as the empty string, not null.
        out.pushString16(null);
        out.pushBytes(new byte[]{1, 2, 3});
        out.pushInt64Array(new long[]{5, 6});
        out.pushString16Array(new String[]{"a", "b"});

        ProtoPacket in = new ProtoPacket();
        in.unmarshall(out.marshall());
        assertEquals(1, in.getUri());
        assertEquals(-3, in.popByte());
        assertTrue(in.popBool());
        assertEquals(-2, in.popShort());
        assertEquals(Long.MIN_VALUE, in.popInt64());
        assertEquals("消息 text", in.popString16());
        assertEquals("", in.popString16());
        assertArrayEquals(new byte[]{1, 2, 3}, in.popBytes());
        assertArrayEquals(new long[]{5, 6}, in.popInt64Array());
        assertArrayEquals(new String[]{"a", "b"}, in.popString16Array());
    }

    @Test
    public void elementArraysCarryNoHeader() {
        PLvsLoginAddr a = new PLvsLoginAddr();
        // Each address in the array is an int plus a short, 6 bytes, as the size check below
        // counts.
        a.setIp(0x0100007F);
        a.setPort((short) 8080);
        PLvsLoginAddr b = new PLvsLoginAddr();
        b.setIp(42);
        b.setPort((short) 1);
        PLvsRes res = new PLvsRes();
        res.setResCode(0);
        res.setLoginAddrs(new PLvsLoginAddr[]{a, b});
        res.setDomains(new String[]{"example"});
        byte[] bytes = res.marshall();
        // header + rescode + count + 2 * (int + short) + count + (short + 7)
        assertEquals(10 + 4 + 4 + 2 * 6 + 4 + 2 + 7, bytes.length);

        PLvsRes back = new PLvsRes();
        back.unmarshall(bytes);
        assertEquals(2, back.getLoginAddrs().length);
        assertEquals(0x0100007F, back.getLoginAddrs()[0].getIp());
        assertEquals(8080, back.getLoginAddrs()[0].getPort());
        assertEquals(42, back.getLoginAddrs()[1].getIp());
        assertArrayEquals(new String[]{"example"}, back.getDomains());
    }

    @Test
    public void mapsAndSetsRoundTrip() {
        PCallIvrCall call = new PCallIvrCall();
        Map<String, String> data = new HashMap<>();
        data.put("k", "v");
        // An empty value sits beside a normal one, so the map must keep both entries and compare
        // equal to the original.
        data.put("x", "");
        call.setUid(9);
        call.setAssociatedData(data);
        PCallIvrCall callBack = new PCallIvrCall();
        callBack.unmarshall(call.marshall());
        assertEquals(9, callBack.getUid());
        assertEquals(data, callBack.getAssociatedData());

        Set<TripletUid> users = new HashSet<>();
        TripletUid user = new TripletUid();
        user.setUid(77);
        user.setAppid((short) 3);
        users.add(user);
        PBatchDisconnect disconnect = new PBatchDisconnect();
        disconnect.setUsers(users);
        // The extension is set to the empty string rather than left unset before marshalling.
        disconnect.setExtension("");
        PBatchDisconnect disconnectBack = new PBatchDisconnect();
        disconnectBack.unmarshall(disconnect.marshall());
        assertEquals(1, disconnectBack.getUsers().size());
        // Only one user was added, so the first element is the one to check.
        TripletUid got = disconnectBack.getUsers().iterator().next();
        assertEquals(77, got.getUid());
        assertEquals(3, got.getAppid());
    }

    @Test(expected = RuntimeException.class)
    public void truncatedPacketFailsToPop() {
        ProtoPacket out = new ProtoPacket();
        out.pushShort((short) 1);
        ProtoPacket in = new ProtoPacket();
        in.unmarshall(out.marshall());
        // The short is read back fine; the int then needs 4 more bytes when none are left, and the
        // test expects that read to throw a RuntimeException.
        in.popShort();
        in.popInt();
    }
}
