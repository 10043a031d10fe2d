// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;


public class PLoginByUid extends ProtoPacket {
    public long uid;
    public short os;
    public int sdkversion;
    public String cookie;
    public String deviceId;
    public String version;
    public short deviceType;
    public String push_token;
    public String deviceData;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_BY_UID);
        pushInt64(uid);
        pushShort(os);
        pushInt(sdkversion);
        pushBytes(Strings.bytes(cookie));
        pushBytes(Strings.bytes(deviceId));
        pushBytes(Strings.bytes(version));
        pushShort(deviceType);
        pushBytes(Strings.bytes(push_token));
        pushBytes(Strings.bytes(deviceData));
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        os = popShort();
        sdkversion = popInt();
        cookie = Strings.string(popBytes());
        deviceId = Strings.string(popBytes());
        version = Strings.string(popBytes());
        deviceType = popShort();
        push_token = Strings.string(popBytes());
        deviceData = Strings.string(popBytes());
    }
}
