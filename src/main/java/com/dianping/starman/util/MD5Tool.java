/*
 * Produces a hex MD5 of a string's bytes, keeping up to five MessageDigest objects in a shared
 * pool for reuse. A digest is taken from the pool under the class lock, used outside the lock,
 * reset and then offered back.
 */
package com.dianping.starman.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public class MD5Tool {
    private static final int MAX_POOL = 5;
    private static final LinkedList<MessageDigest> messageDigests = new LinkedList<MessageDigest>();

    private static MessageDigest getMessageDigest() {
        MessageDigest md5 = null;
        synchronized (MD5Tool.class) {
            if (!messageDigests.isEmpty()) {
                // poll takes from the head and push adds at the head, so the pool behaves as a
                // stack.
                md5 = messageDigests.poll();
            }
        }
        if (md5 == null) {
            try {
                // If MD5 is unavailable, the method returns null and getMD5String falls back to
                // hashCode.
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    private static void putMessageDigest(MessageDigest item) {
        synchronized (MD5Tool.class) {
            // Once five digests are pooled, further returned digests are dropped.
            if (messageDigests.size() < MAX_POOL) {
                messageDigests.push(item);
            }
        }
    }

    public static String getMD5String(String item) {
        MessageDigest md5 = getMessageDigest();
        String md5String;
        if (md5 != null) {
            // getBytes uses the platform default charset, so the result depends on that charset
            // for non-ASCII text.
            md5.update(item.getBytes());
            BigInteger bigInt = new BigInteger(1, md5.digest());
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a yields a string
            // starting with "a" that is shorter than 32 characters.
            md5String = bigInt.toString(16);
            md5.reset();//防止重用导致错乱
        } else {
            // Decimal and possibly negative, so this result is not comparable with MD5 output.
            md5String = String.valueOf(item.hashCode());
        }

        if (md5 != null) {
            putMessageDigest(md5);
        }
        return md5String;
    }
}
