// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;


public class PLogout extends ProtoPacket {
    public long uid;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGOUT);
        pushInt64(uid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
    }
}
