// Stand-in for the maker's native bspatch: applies a BSDIFF40 patch in Java (bzip2 from commons-compress).
package com.meituan.android.bsdiff;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BSPatchUtil {

    /**
     * Writes newFile = oldFile patched with patchFile; throws on a bad patch or an I/O error.
     */
    public static void bspatch(File oldFile, File newFile, File patchFile) throws IOException {
        byte[] old = readAll(oldFile);
        byte[] patch = readAll(patchFile);
        byte[] out = patch(old, patch);
        FileOutputStream fos = new FileOutputStream(newFile);
        try {
            fos.write(out);
        } finally {
            fos.close();
        }
    }

    static byte[] patch(byte[] old, byte[] patch) throws IOException {
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            throw new IOException("not a BSDIFF40 patch");
        }
        long ctrlLen = offt(patch, 8);
        long diffLen = offt(patch, 16);
        long newSize = offt(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length || newSize > Integer.MAX_VALUE) {
            throw new IOException("corrupt patch");
        }
        DataInputStream ctrl = bz(patch, 32, (int) ctrlLen);
        DataInputStream diff = bz(patch, (int) (32 + ctrlLen), (int) diffLen);
        DataInputStream extra = bz(patch, (int) (32 + ctrlLen + diffLen), (int) (patch.length - 32 - ctrlLen - diffLen));
        byte[] out = new byte[(int) newSize];
        int newPos = 0;
        int oldPos = 0;
        byte[] buf = new byte[8];
        try {
            while (newPos < newSize) {
                long[] c = new long[3];
                for (int i = 0; i < 3; i++) {
                    ctrl.readFully(buf);
                    c[i] = offt(buf, 0);
                }
                if (c[0] < 0 || newPos + c[0] > newSize) throw new IOException("corrupt patch");
                diff.readFully(out, newPos, (int) c[0]);
                for (int i = 0; i < c[0]; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) out[newPos + i] += old[oldPos + i];
                }
                newPos += c[0];
                oldPos += c[0];
                if (c[1] < 0 || newPos + c[1] > newSize) throw new IOException("corrupt patch");
                extra.readFully(out, newPos, (int) c[1]);
                newPos += c[1];
                oldPos += c[2];
            }
        } finally {
            ctrl.close();
            diff.close();
            extra.close();
        }
        return out;
    }

    /** bsdiff's sign-magnitude little-endian 64-bit number */
    private static long offt(byte[] b, int off) {
        long y = b[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) y = y * 256 + (b[off + i] & 0xFF);
        return (b[off + 7] & 0x80) != 0 ? -y : y;
    }

    private static DataInputStream bz(byte[] data, int off, int len) throws IOException {
        return new DataInputStream(new BZip2CompressorInputStream(new ByteArrayInputStream(data, off, len)));
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            new DataInputStream(in).readFully(bytes);
            return bytes;
        } finally {
            in.close();
        }
    }
}
