/*
 * Signature and digest helpers. They give the MD5 hex string of a file, the app's own first
 * signing certificate from PackageManager, and the encoded first certificate of an APK opened as a
 * JAR. They also hold a static on/off switch for signature checking, which is false until set. For
 * the APK, getApkSignInfo walks the entries and passes each one to loadCertificates. Errors are
 * swallowed and turned into an empty string, an empty array or null.
 */
package com.meituan.android.common.locate.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class VerifyUtils {

    private static boolean mSignatureVerifyState = false;

    /**
     * Returns "" for a path that is not a regular file or when anything fails. Otherwise the MD5
     * digest is fed in chunks of up to 1024 bytes and rendered as an unsigned hexadecimal number.
     */
    public static String fileMd5(File file) {
        String ret = "";
        if (!file.isFile()) {
        } else {
            byte[] buffer = new byte[4096];
            int len;
            FileInputStream in = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                BigInteger bigInt = new BigInteger(1, digest.digest());
                ret = bigInt.toString(16);
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return ret;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static byte[] getSelfCert(Context ctx) {
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] sigs = info.signatures;
            // Only the first entry in signatures is used. A package with none, or any error such
            // as an unknown package name, yields an empty array rather than null.
            if (sigs.length > 0) {
                return sigs[0].toByteArray();
            }
        } catch (Throwable e) {
            LogUtils.d("getSelfCert exception: "+e.getMessage());
        }
        return new byte[] {};
    }

    public static byte[] getApkSignInfo(String archiveFilePath) {

        JarFile jarFile = null;
        Certificate[] certs = null;
        // One scratch buffer is shared by all entries; what it holds is discarded, since reading
        // only serves to let JarFile verify the entry.
        byte[] readBuffer = new byte[64000];
        byte[] certResult = null;
        try {
            jarFile = new JarFile(archiveFilePath);

            Enumeration<JarEntry> entries = jarFile.entries();
            // certs is overwritten for each non-directory entry outside META-INF, so the
            // certificates kept are those of the last such entry in iteration order. An entry that
            // fails to load sets certs to null.
            while (entries.hasMoreElements()) {
                JarEntry je = entries.nextElement();
                if (je.isDirectory()) {
                    continue;
                }
                if (je.getName().startsWith("META-INF/")) {
                    continue;
                }
                certs = loadCertificates(jarFile, je, readBuffer);
            }
            // Returns null when no certificates were found, the archive cannot be opened, or
            // encoding fails; the jar is closed in finally in each case.
            if (certs != null && certs.length > 0) {
                certResult = certs[0].getEncoded();
            }
            return certResult;

        } catch (Exception e) {
            LogUtils.d("getApkSignInfo "+e.getMessage());
        } finally {
            if(jarFile != null){
                try {
                    jarFile.close();
                } catch (IOException e) {
                    LogUtils.d("jarFile close exception: "+e.getMessage());
                }
            }
        }
        return null;
    }

    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
                                                 byte[] readBuffer) {
        try {
            InputStream is = jarFile.getInputStream(je);
            // the entry must be read completely before its certificates are available
            while (true) {
                int n = is.read(readBuffer, 0, readBuffer.length);
                if (n == -1) {
                    break;
                }
            }
            is.close();
            return je != null ? je.getCertificates() : null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 配置接口，控制定位SDK是否要进行apk签名的校验,默认false
     */
    public static void setSignatureVerifyEnable(boolean isEnable){
        LogUtils.d("VerifyUtils set signature verify function to: "+isEnable);
        mSignatureVerifyState = isEnable;
    }

    public static boolean isSignatureVerifyEnable(){
        LogUtils.d("VerifyUtils get signature verify function state: "+mSignatureVerifyState);
        return mSignatureVerifyState;
    }

}
