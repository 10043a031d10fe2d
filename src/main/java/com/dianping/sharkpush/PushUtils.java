/*
 * Static helpers for the push code: a shared request-id counter, big-endian conversions between
 * byte arrays and long, int and char values, a 16-bit string hash, and two logging paths. The
 * logcat methods write to Logan and also report a metric when a monitor service is present.
 */
package com.dianping.sharkpush;

import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.util.Log;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

class PushUtils {

    /**
     * Starts at a random value seeded from System.nanoTime; getAndIncrement is atomic, so
     * concurrent callers get distinct ids until the int wraps around.
     */
    private static final AtomicInteger reqId = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static int generateRequestId() {
        return reqId.getAndIncrement();
    }

    /**
     * Reads the first eight bytes as a big-endian long, and shorter arrays throw
     * ArrayIndexOutOfBoundsException. The & 0xff stops sign extension, so byte 0xFF adds 255
     * rather than -1.
     */
    public static long bytes2long(byte[] data) {
        long res = 0l;
        for (int i = 0; i < 8; ++i) {
            res <<= 8;
            res |= (data[i] & 0xff);
        }
        return res;
    }

    public static int bytes2int(byte[] data) {
        return (data[3] & 0xff) | ((data[2] & 0xff) << 8) | ((data[1] & 0xff) << 16) | ((data[0] & 0xff) << 24);
    }

    public static byte[] long2bytes(long res) {
        byte[] data = new byte[8];
        // Fills from the last index, so the most significant byte lands at index 0, matching what
        // bytes2long reads back.
        for (int i = data.length - 1; i >= 0; --i) {
            data[i] = (byte) (res & 0xff);
            res >>= 8;
        }
        return data;
    }

    public static char bytes2char(byte[] data) {
        return (char) (((data[0] & 0xff) << 8) | (data[1] & 0xff));
    }

    public static int hash16(String str) {
        int h = str.hashCode();
        return (h ^ (h >>> 16)) & 0xffff;// 高16位与低16位异或，结果为16位
    }

    public static void logcat(String cmd,int statusCode ,int reponseTime){
        if(NVGlobal.monitorService()!=null){
            NVGlobal.monitorService().pv3(0, cmd, 0, 2, statusCode, 0, 0, reponseTime, null, 1);
        }
        Logan.w("SharkPushService-->"+cmd+" code:"+statusCode+" responseTime:"+reponseTime,Logan.SHARKPUSH_LOG);
    }

    public static void logcat(String cmd, int code, String ip, int responseTime){
        if(NVGlobal.monitorService()!=null){
            NVGlobal.monitorService().pv4(0, cmd, 0, 2, code, 0, 0, responseTime, null, ip, 1);
        }
        Logan.w("SharkPushService-->"+cmd+" code:"+code+" extra:"+ip+" responseTime:"+responseTime,Logan.SHARKPUSH_LOG);
    }

    public static void log(String tag,String log){
        if(SharkPush.DEBUG){
            Log.d(tag+":"+log);
        }
        Logan.w(tag+":"+log,Logan.SHARKPUSH_LOG);
    }
}
