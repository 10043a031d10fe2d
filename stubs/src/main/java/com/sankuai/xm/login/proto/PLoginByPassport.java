// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;


public class PLoginByPassport extends ProtoPacket {
    public String passport;
    public String password;
    public String device_id;
    public String version;
    public short os;
    public int sdkversion;
    public short deviceType;
    public String push_token;
    public String deviceData;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_BY_PASSPORT);
        pushBytes(Strings.bytes(passport));
        pushBytes(Strings.bytes(password));
        pushBytes(Strings.bytes(device_id));
        pushBytes(Strings.bytes(version));
        pushShort(os);
        pushInt(sdkversion);
        pushShort(deviceType);
        pushBytes(Strings.bytes(push_token));
        pushBytes(Strings.bytes(deviceData));
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        passport = Strings.string(popBytes());
        password = Strings.string(popBytes());
        device_id = Strings.string(popBytes());
        version = Strings.string(popBytes());
        os = popShort();
        sdkversion = popInt();
        deviceType = popShort();
        push_token = Strings.string(popBytes());
        deviceData = Strings.string(popBytes());
    }
}
