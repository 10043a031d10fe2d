/*
 * Gives native code ten typed entry points, one per JVM result kind (byte, char, short, int, long,
 * float, double, boolean, Object and void), plus one string decryptor. Each public method ending
 * in "4j" first asks MTGuard.loadLibrary(null) to bring the native library into the process. It
 * then passes its fifteen arguments, unchanged and in the same order, to the private native method
 * with the same return type. Those arguments are a class name, a method name, a signature string,
 * one array per primitive type, an Object array, a second int array, an int id and an object, and
 * only the native side reads them. The result of loadLibrary is not checked, so the native call is
 * made even when loading failed. e4j takes a separate path, Base64 decoding followed by AES
 * decryption through MTGuard.
 */
package com.meituan.android.common.mtenhance;

import android.util.Base64;

import com.meituan.android.common.mtguard.MTGuard;

public class MTEnhance {
    /**
     * All ten native methods share this parameter list and differ only in return type, so a caller
     * picks the one whose letter is the JVM descriptor letter of the result it needs: B, C, S, I,
     * J, F, D, Z, L for any reference and V for void.
     */
    static native byte b(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native char c(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native short s(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native int i(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native long j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native float f(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native double d(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native boolean z(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native Object l(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    static native void v(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object);

    /**
     * Returns a byte result; every other wrapper below has the same two steps and differs only in
     * which native method it calls.
     */
    public static byte b4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        // A null context makes MTGuard fall back to the application found through ActivityThread
        // if the plain library load fails; once a load has succeeded this call returns at once.
        MTGuard.loadLibrary(null);
        // Arguments go through by position, so their order here has to match the order the native
        // side reads them in.
        return b(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    public static char c4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return c(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    public static short s4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return s(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    /**
     * Same two steps as b4j, for int results.
     */
    public static int i4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return i(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    /**
     * Same two steps as b4j, for long results, which is why the native method is the one lettered
     * j rather than l.
     */
    public static long j4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return j(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    public static float f4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return f(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    public static double d4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2,short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return d(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    /**
     * Same two steps as b4j, for boolean results, matching the JVM letter Z.
     */
    public static boolean z4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return z(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    /**
     * The native result comes back as a plain Object, so the caller has to cast it to the expected
     * reference type.
     */
    public static Object l4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        return l(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    /**
     * No value comes back; the native call is made only for what it does.
     */
    public static void v4j(String className, String methodName,
            String msgSignature, boolean[] value0, byte[] value1,
            char[] value2, short[] value3, int[] value4, long[] value5,
            float[] value6, double[] value7, Object[] value8, int[] value9,
            int obfsId, Object object) {
        MTGuard.loadLibrary(null);
        v(className, methodName, msgSignature,
                value0, value1, value2, value3, value4, value5, value6,
                value7, value8, value9, obfsId, object);
    }

    // 解密Base64编码的AES密文字符串
    public static String e4j(String ciphertext) {
        MTGuard.loadLibrary(null);
        // Base64.DEFAULT tolerates line breaks in the input, and Android's decoder throws
        // IllegalArgumentException on malformed Base64. An empty string decodes to an empty array,
        // which makes decryptAES return null.
        byte[] ciphertextBytes = Base64.decode(ciphertext, Base64.DEFAULT);
        // The key is the bytes of a fixed literal in the platform default charset, so every call
        // decrypts with the same key.
        byte[] keyBytes = "enhanceKey".getBytes();
        // decryptAES returns null when the library is not loaded, when the input is empty or when
        // EncryptProcessor throws, and each of these ends in null below.
        byte[] plaintextBytes = MTGuard.decryptAES(null, ciphertextBytes, keyBytes, "AES");
        if(plaintextBytes != null){
            // Plaintext bytes become text in the platform default charset, which must match the
            // charset the plaintext was encoded with.
            return new String(plaintextBytes);
        }

        return null;
    }
}
