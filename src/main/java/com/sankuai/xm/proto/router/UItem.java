/*
 * Carries a uid paired with a short ai as a serializable packet. marshall pushes the uid as a
 * 64-bit value and then ai as a short. Both unmarshall overloads call the base unmarshall first
 * and then read the two fields back in that same order. equals and hashCode both cover uid and ai,
 * so two items match only when both fields are equal.
 */
package com.sankuai.xm.proto.router;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class UItem extends ProtoPacket {
    public UItem() {
    }

    public UItem(long uid, short ai) {
        this.uid = uid;
        this.ai = ai;
    }

    private long uid;
    private short ai;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public short getAi() {
        return ai;
    }

    public void setAi(short ai) {
        this.ai = ai;
    }

    @Override
    public byte[] marshall() {
        pushInt64(uid);
        pushShort(ai);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        ai = popShort();
    }

    @Override
    public void unmarshall(ByteBuffer body) {
        super.unmarshall(body);
        uid = popInt64();
        ai = popShort();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UItem && this.uid == ((UItem) obj).getUid() && this.ai == ((UItem) obj).getAi();
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.getAi();
        // Example: uid 5, ai 2 gives 17*31+2 = 529, then 529*31+5 = 16404, since uid ^ (uid >>>
        // 32) folds the high half of the uid into the low half.
        result = 31 * result + (int) (this.getUid() ^ (this.getUid() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UItem{");
        sb.append("uid=").append(uid);
        sb.append(", ai=").append(ai);
        sb.append('}');
        return sb.toString();
    }
}
