// Stand-in for the walle channel reader: reads the channel JSON that walle writes into the APK signing block (id 0x71777777).
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;

    /**
     * Null when the APK has no signing block or no channel in it.
     */
    public static ChannelInfo get(File apkFile) {
        try {
            String json = readChannelJson(apkFile);
            if (json == null) return null;
            JSONObject obj = new JSONObject(json);
            String channel = obj.optString("channel", null);
            Map<String, String> extra = new HashMap<String, String>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"channel".equals(key)) extra.put(key, obj.optString(key));
            }
            return new ChannelInfo(channel, extra);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelJson(File apk) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long length = raf.length();
            // end of central directory (no comment assumed first, then search)
            long eocd = -1;
            for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xFFFF); pos--) {
                raf.seek(pos);
                if (Integer.reverseBytes(raf.readInt()) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) return null;
            raf.seek(eocd + 16);
            long cdOffset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
            if (cdOffset < 32) return null;
            raf.seek(cdOffset - 24);
            long blockSize = Long.reverseBytes(raf.readLong());
            long lo = Long.reverseBytes(raf.readLong());
            long hi = Long.reverseBytes(raf.readLong());
            if (lo != APK_SIG_BLOCK_MAGIC_LO || hi != APK_SIG_BLOCK_MAGIC_HI) return null;
            long blockStart = cdOffset - blockSize - 8;
            if (blockStart < 0 || blockSize > Integer.MAX_VALUE) return null;
            byte[] block = new byte[(int) (blockSize - 24)];
            raf.seek(blockStart + 8);
            raf.readFully(block);
            ByteBuffer buffer = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.remaining() >= 12) {
                long pairLen = buffer.getLong();
                if (pairLen < 4 || pairLen > buffer.remaining()) return null;
                int id = buffer.getInt();
                int valueLen = (int) (pairLen - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLen];
                    buffer.get(value);
                    return new String(value, "UTF-8");
                }
                buffer.position(buffer.position() + valueLen);
            }
            return null;
        } finally {
            raf.close();
        }
    }
}
