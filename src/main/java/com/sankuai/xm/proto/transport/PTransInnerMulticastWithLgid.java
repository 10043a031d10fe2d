/*
 * Inner multicast packet that sends one payload to recipients grouped by lgid, where dests maps
 * each lgid to the set of TripletUid recipients under it. marshall stamps its own uri and then
 * writes data, the entry count, each lgid followed by its recipient set, msgid and innerMsgUri.
 * unmarshall(byte[]) reads the same sequence back into a new HashMap. The constructors also set
 * uuid and ctid on the base packet.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PTransInnerMulticastWithLgid extends ProtoPacket {

    //以下都是多播
    //直接push innerMsg带的消息
    public static final int INNER_URI_IGNORE = 0;

    private byte[] data;
    /**
     * Values are sets, so within one lgid a TripletUid appears only once, as decided by its equals
     * and hashCode.
     */
    private Map<Long, Set<TripletUid>> dests;
    private long msgid;
    //内部消息类型
    private int innerMsgUri;

    public int getInnerMsgUri() {
        return innerMsgUri;
    }

    public void setInnerMsgUri(int innerMsgUri) {
        this.innerMsgUri = innerMsgUri;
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

    public Map<Long, Set<TripletUid>> getDests() {
        return dests;
    }

    public void setDests(Map<Long, Set<TripletUid>> dests) {
        this.dests = dests;
    }

    public PTransInnerMulticastWithLgid(byte[] data, Map<Long, Set<TripletUid>> dests, long msgid, long uuid, int ctid, int innerMsgUri) {
        this.data = data;
        this.dests = dests;
        this.msgid = msgid;
        this.innerMsgUri = innerMsgUri;
        this.setUuid(uuid);
        this.setCtid(ctid);
    }

    public PTransInnerMulticastWithLgid(byte[] data, Map<Long, Set<TripletUid>> dests, long msgid, long uuid, int ctid) {
        this.data = data;
        this.dests = dests;
        this.msgid = msgid;
        // Without an explicit inner type, the packet defaults to INNER_URI_IGNORE (0).
        this.innerMsgUri = INNER_URI_IGNORE;
        this.setUuid(uuid);
        this.setCtid(ctid);
    }

    public PTransInnerMulticastWithLgid() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x75300018);
        pushBytes(data);
        // dests must be non-null here; the count written first tells the reader how many lgid
        // entries follow.
        pushInt(dests.size());
        for (Long lgid : dests.keySet()) {
            pushInt64(lgid);
            pushSet32(dests.get(lgid));
        }
        pushInt64(msgid);
        pushInt(innerMsgUri);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        data = popBytes();
        this.dests = new HashMap<Long, Set<TripletUid>>();
        // Each of the len entries replaces any earlier one with the same lgid, so duplicate keys
        // on the wire keep only the last set.
        final int len = popInt();
        for (int i = 0; i < len; i++) {
            dests.put(popInt64(), popSet32(new TripletUid()));
        }
        msgid = popInt64();
        innerMsgUri = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransInnerMulticastWithLgid{");
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", destsmap=").append(dests);
        sb.append(", msgID=").append(msgid).append('\'');
        sb.append(", innerMsgUri=").append(innerMsgUri);
        sb.append('}');
        return sb.toString();
    }
}
