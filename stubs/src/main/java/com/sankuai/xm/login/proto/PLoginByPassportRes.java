// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.HashMap;

public class PLoginByPassportRes extends ProtoPacket {
    public int resCode;
    public long uid;
    public String cookie;
    public String lastDeviceData;
    public String alToken;
    /**
     * Channels of the account and their values; null until unmarshall.
     */
    public HashMap<Short, Integer> channelMap;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_BY_PASSPORT_RES);
        pushInt(resCode);
        pushInt64(uid);
        pushBytes(Strings.bytes(cookie));
        pushBytes(Strings.bytes(lastDeviceData));
        pushBytes(Strings.bytes(alToken));
        pushMap(channelMap);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        resCode = popInt();
        uid = popInt64();
        cookie = Strings.string(popBytes());
        lastDeviceData = Strings.string(popBytes());
        alToken = Strings.string(popBytes());
        channelMap = new HashMap<>(popMap(Short.valueOf((short) 0), Integer.valueOf(0)));
    }
}
