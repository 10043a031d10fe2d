// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;


public class PLoginVisitor extends ProtoPacket {
    public long uid;
    public short os;
    public int sdkversion;
    public short deviceType;
    public String deviceId;
    public String xsid;
    public String version;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_VISITOR);
        pushInt64(uid);
        pushShort(os);
        pushInt(sdkversion);
        pushShort(deviceType);
        pushBytes(Strings.bytes(deviceId));
        pushBytes(Strings.bytes(xsid));
        pushBytes(Strings.bytes(version));
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        os = popShort();
        sdkversion = popInt();
        deviceType = popShort();
        deviceId = Strings.string(popBytes());
        xsid = Strings.string(popBytes());
        version = Strings.string(popBytes());
    }
}
