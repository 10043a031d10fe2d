package com.dianping.dataservice.mapi.impl;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Unarchiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The body of a business API answer: one archived value (see Unarchiver), sent as it is or
 * gzip-compressed.
 */
public class MapiProtocol {

    private MapiProtocol() {
    }

    /**
     * The archive inside a body: a gzip-compressed body (it starts 0x1f 0x8b) is inflated, any
     * other is the archive itself.
     */
    public static byte[] decrypt(byte[] body) throws IOException {
        if (body == null || body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
            return body;
        }
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length * 4);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The value an archive holds (see readResult), or null when the bytes are no such archive.
     */
    public static Object getResult(byte[] archive) {
        try {
            return readResult(archive);
        } catch (ArchiveException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The value an archive holds: a DPObject for 'O', a DPObject[] for 'A', a String for 'S', and
     * null for 'N' or no bytes.
     *
     * @throws ArchiveException when the bytes are no archive or hold another kind of value
     */
    static Object readResult(byte[] archive) throws ArchiveException {
        if (archive == null || archive.length == 0) {
            return null;
        }
        Unarchiver unarchiver = new Unarchiver(archive);
        switch (archive[0]) {
            case 'N':
                return null;
            case 'O':
                return unarchiver.readDPObject();
            case 'A':
                return unarchiver.readDPObjectArray();
            case 'S':
                return unarchiver.readString();
            default:
                throw new ArchiveException("not an archived object, array or string: tag 0x"
                        + Integer.toHexString(archive[0] & 0xff));
        }
    }
}
