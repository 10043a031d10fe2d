// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;


public class PLoginVisitorRes extends ProtoPacket {
    public int rescode;
    public long uid;
    public String xsid;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_VISITOR_RES);
        pushInt(rescode);
        pushInt64(uid);
        pushBytes(Strings.bytes(xsid));
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        rescode = popInt();
        uid = popInt64();
        xsid = Strings.string(popBytes());
    }
}
