/*
 * Unicast packet addressed by a uid and a dests map from lgid to a byte value, carrying a payload
 * and a message id. marshall stamps its own uri and writes uid, data, dests and msgid.
 * unmarshall(byte[]) calls the base unmarshall first, then reads the four fields back in the same
 * order and replaces dests with the map that popMap returns. As in PTransUnicastToLogin, the appid
 * given to the constructor goes to the base packet via setAppId rather than into a field here.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;
import java.util.Map;

public class PTransUnicastWithLgid extends ProtoPacket {

    private long uid;
    private byte[] data;
    private Map<Long, Byte> dests;
    private long msgid;

    public Map<Long, Byte> getDests() {
        return dests;
    }

    public void setDests(Map<Long, Byte> dests) {
        this.dests = dests;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * data and dests are stored by reference, so the caller's later changes reach the next
     * marshall.
     */
    public PTransUnicastWithLgid(long uid, byte[] data, Map<Long, Byte> dests, long msgid, short appid) {
        this.uid = uid;
        this.data = data;
        this.dests = dests;
        this.msgid = msgid;
        this.setAppId(appid);
    }

    public PTransUnicastWithLgid() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x75300017);
        pushInt64(uid);
        pushBytes(data);
        pushMap(dests);
        pushInt64(msgid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        data = popBytes();
        dests = popMap(new Long(0), new Byte((byte) 0));
        msgid = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransUnicastWithLgid{");
        sb.append("uid=").append(uid);
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", destsmap=").append(dests);
        sb.append(", msgid=").append(msgid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
