// Stand-in for the SDK's login packet library (the public-field packets the connection code uses): big-endian, strings as length-prefixed UTF-8 bytes.
package com.sankuai.xm.login.proto;

import java.nio.charset.Charset;

/**
 * Strings of the login packets travel as byte arrays (UTF-8), like the bytes fields of the
 * com.sankuai.xm.proto.login packets.
 */
final class Strings {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Strings() {
    }

    static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(UTF8);
    }

    static String string(byte[] b) {
        return b == null ? "" : new String(b, UTF8);
    }
}
