// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;


public class PKickoff extends ProtoPacket {
    public long uid;
    public int reason;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_KICK);
        pushInt64(uid);
        pushInt(reason);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        reason = popInt();
    }
}
