/*
 * Encrypts each log's text with a DES key, serializes the log, then deflates and Base64-encodes
 * it, and appends it as writeUTF records to kitefly_holmes/log.txt under the app's files
 * directory. The DES key is derived on first use and kept in static fields. A log of 49000 bytes
 * or more becomes a "split:N" header record followed by N+1 chunk records. When the file passes 8
 * MiB, trimToSize rewrites it without its oldest records and keeps split groups whole.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.common.kitefly.utils.CommonUtils;
import com.meituan.android.common.kitefly.utils.DESUtils;
import com.meituan.android.common.kitefly.utils.Logw;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;

class LogPickupProcessorHolmes extends LogProcessor {
    /**
     * Serves two purposes: free space at or below this stops the write, and a file longer than
     * this is trimmed.
     */
    private final static int FILEMAXSIZE = 8 * 1024 * 1024;
    private static byte[] encryptKey;
    private static byte[] publicKey;
    private static String DES_KEY;

    /**
     * Set by prepareFile. It is still null if key derivation threw first, so the trim check after
     * the write tests for null.
     */
    private File file;

    LogPickupProcessorHolmes(Context context, LogCacher logCacher, LogUploader logUploader) {
        super(context, logCacher, logUploader);
    }

    @Override
    boolean process(Log log) {
        return justcachingHolmesFile(log);
    }

    private void prepareFile() throws Throwable {
        if (file == null) {
            file = new File(mContext.getFilesDir() + "/kitefly_holmes", "log.txt");
        }
        if (!file.exists()) {
            File dir = new File(mContext.getFilesDir() + "/kitefly_holmes");
            dir.mkdirs();
            file.createNewFile();
        }
    }


    /**
     * Returns true when free space on the data partition is at most 8 MiB. For example, 2048 free
     * blocks of 4096 bytes is exactly 8 MiB, so the log is not written.
     */
    private boolean isOverSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();

        if (blockSize * availableBlocks <= FILEMAXSIZE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decrypts the stored encrypted key with the public key and reads the result as UTF-8. Each
     * piece of key material is fetched only if it is not already cached, so a failed decrypt can
     * be retried without reading it again.
     */
    private void fillInDesKey() throws Throwable {
        if (TextUtils.isEmpty(DES_KEY)) {
            if (publicKey == null) {
                publicKey = PublicKeyReader.get(mContext).getEncoded();
            }
            if (encryptKey == null) {
                encryptKey = EncryptedKeyReader.getEncryptKey(mContext);
            }
            DES_KEY = new String(EncryptUtils.decryptByPublicKey(encryptKey, publicKey), "UTF-8");
        }
    }

    /**
     * Returns true only when every record for the log was written. Any exception goes to
     * reportSelf and gives false. The low-space return still runs finally but skips the trim
     * check.
     */
    private boolean justcachingHolmesFile(Log log) {
        boolean result = false;
        BufferedOutputStream bufferedStream = null;
        try {
            fillInDesKey();
            if (isOverSize()) {
                return false;
            } else {
                prepareFile();
                FileOutputStream output = new FileOutputStream(file, true);

                DataOutputStream outputStream = new DataOutputStream(output);
                // All writes go through outputStream. bufferedStream exists so that closing it in
                // finally also closes the data and file streams beneath it.
                bufferedStream = new BufferedOutputStream(outputStream);

                // 敏感信息进行 日志加密
                log.log = DESUtils.encrypt(log.log, DES_KEY);

                // The whole serialized log is split by UTF-8 byte length, not just its encrypted
                // text.
                byte[] logBytes = LogConvertor.populateLocalLog(mContext, log).getBytes("UTF-8");

                int lenght = logBytes.length;
                String msg;

                // 每隔49000个字节打包
                int splitCount = 49000;
                if (lenght >= splitCount) {

                    // 几次打包
                    int div = lenght / splitCount;
                    // For example, 100000 bytes gives div 2 and the header split:2, followed by
                    // three chunks: bytes 0 to 48999, 49000 to 97999, and the last 2000. At
                    // exactly 98000 bytes the third chunk is empty but is still written.
                    outputStream.writeUTF("split:" + div);

                    for (int i = 0; i <= div; i++) {
                        if (i == div) {
                            // 最后一次打包处理
                            int endSize = lenght - (splitCount * i);
                            byte[] endMsgBytes = new byte[endSize];
                            System.arraycopy(logBytes, splitCount * i, endMsgBytes, 0, endSize);
                            // Each chunk is compressed separately, so each record can be inflated
                            // on its own.
                            msg = Base64.encodeToString(CommonUtils.deflateCompress(endMsgBytes, Deflater.BEST_COMPRESSION), Base64.DEFAULT);
                            outputStream.writeUTF(msg);
                            outputStream.flush();
                        } else {
                            // 不是最后一次时候走这里
                            byte[] interMsgBytes = new byte[splitCount];
                            System.arraycopy(logBytes, splitCount * i, interMsgBytes, 0, interMsgBytes.length);
                            msg = Base64.encodeToString(CommonUtils.deflateCompress(interMsgBytes, Deflater.BEST_COMPRESSION), Base64.DEFAULT);
                            outputStream.writeUTF(msg);
                            outputStream.flush();
                        }
                    }
                } else {
                    // A log under 49000 bytes is one record with no header.
                    msg = Base64.encodeToString(CommonUtils.deflateCompress(logBytes, Deflater.BEST_COMPRESSION), Base64.DEFAULT);
                    outputStream.writeUTF(msg);
                    outputStream.flush();
                }
                result = true;
            }
        } catch (Throwable e) {
            reportSelf(e);
            result = false;
        } finally {
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the streams are closed, so the length includes this write.
        if (file != null && file.exists() && file.length() > FILEMAXSIZE) {
            trimToSize(file);
        }
        return result;
    }

    /**
     * Drops the first 31 records (index 0 through 30) plus the rest of any split group begun among
     * them. It copies the remaining records to a .backup file, which it renames over oldFile. A
     * read or write error returns before the rename, leaving oldFile unchanged.
     */
    private void trimToSize(File oldFile) {
        Logw.d("FLY_DEBUG", "trimToSize::" + oldFile.length());
        File file = new File(oldFile.getAbsolutePath() + ".backup");
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            inputStream = new DataInputStream(new FileInputStream(oldFile));
            outputStream = new DataOutputStream(new FileOutputStream(file, true));
            Logw.d("FLY_DEBUG", "trimToSize available::" + inputStream.available());
            int index = 0;
            int delNum = 30;
            int pendingChunks = 0;
            String logKey;
            while (inputStream.available() > 0) {
                // For example, if the first record is split:2, the next three chunk records are
                // also dropped, and each one still counts toward index.
                if (index <= delNum || pendingChunks > 0) {
                    logKey = inputStream.readUTF();
                    index++;
                    if (pendingChunks > 0) {
                        pendingChunks--;
                    } else if (logKey.startsWith("split:")) {
                        // The header's N plus one counts the chunks that follow it. A Base64 chunk
                        // cannot start with split: because the colon is not in the Base64
                        // alphabet.
                        pendingChunks = Integer.parseInt(logKey.substring("split:".length())) + 1;
                    }
                } else {
                    logKey = inputStream.readUTF();
                    if (logKey != null) {
                        outputStream.writeUTF(logKey);
                        outputStream.flush();
                    }
                }
            }
        } catch (Throwable whole) {
            whole.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable inner) {
                    inner.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable inner) {
                    inner.printStackTrace();
                }
            }
        }
        try {
            file.renameTo(oldFile);
        } catch (Throwable whole) {

        }
    }

}
