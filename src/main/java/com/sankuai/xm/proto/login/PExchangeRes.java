package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Answer to PExchangeReq (0x30067): the result code and whether the rest of the connection is
 * RC4-encrypted with the exchanged key (non-zero) or plain.
 */
public class PExchangeRes extends ProtoPacket {
    public int rescode;
    public byte isencryed;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PEXCHANGRES);
        pushInt(rescode);
        pushByte(isencryed);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        rescode = popInt();
        isencryed = popByte();
    }

    @Override
    public String toString() {
        return "PExchangeRes{rescode=" + rescode + ", isencryed=" + isencryed + "}";
    }
}
