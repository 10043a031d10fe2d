// Stand-in for the SDK's corporation packet library: the server's push that an account was bound to a corporation (uri 0x3210064).
package com.sankuai.xm.proto.corporation;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCorpBindFinish extends ProtoPacket {
    private long uid;
    private int cid;
    private String cname;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    @Override
    public byte[] marshall() {
        setUri(0x3210064);
        pushInt64(uid);
        pushInt(cid);
        pushString16(cname);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        cid = popInt();
        cname = popString16();
    }
}
