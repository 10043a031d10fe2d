/*
 * Static helpers for files and gzip: they remove files under a directory tree, write and read a
 * whole text file, and compress or decompress bytes in memory with a cap on output size. The three
 * file methods are static synchronized, so they lock on the class object and never run at the same
 * time as each other; the gzip methods take no lock. Apart from delete, each method catches its
 * own exceptions and logs them, then reports failure as false or null instead of throwing, so
 * callers must check the return value.
 */
package com.meituan.android.common.locate.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ReporterUtils {

    /**
     * Removes every regular file under the given path, recursing into subdirectories; the
     * directories themselves are kept. A path that is neither a file nor a directory, such as a
     * missing one, is ignored, and results of File.delete are not checked.
     */
    public static synchronized void delete(File file) {

        if (file.isFile()) {//判断是否为文件
            file.delete();
        } else if (file.isDirectory()) {//否则如果它是一个目录
            File[] files = file.listFiles();//声明目录下所有的文件 files[];
            // listFiles returns null when the directory cannot be listed, so the guard skips that
            // case instead of throwing.
            if (files != null) {
                for (File file1 : files) {//遍历目录下所有的文件
                    delete(file1);//把每个文件用这个方法进行迭代
                }
            }
        }
    }

    /**
     * Writes with the platform default charset, appending when append is true and truncating
     * otherwise. True is returned as soon as write succeeds; the flush and close in finally still
     * run afterwards, and an error there is only logged without changing that result.
     */
    public static synchronized boolean writeFile(File filePath, String content, boolean append) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(filePath, append);
            fw.write(content);
            return true;
        } catch (Exception e) {
            LogUtils.log(ReporterUtils.class, e);
        } finally {
            if (fw != null) {
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    LogUtils.log(ReporterUtils.class, e);
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a null or missing file and when reading fails. Otherwise the lines are
     * joined with their line breaks removed, so a file holding "a\nb" reads back as "ab" and an
     * empty file gives "".
     */
    public static synchronized String readFile(File filePath) {
        if (filePath == null || !filePath.exists()) {
            return null;
        }
        String result = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            StringBuilder sb = new StringBuilder();
            fr = new FileReader(filePath);
            br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            LogUtils.log(ReporterUtils.class, e);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LogUtils.log(ReporterUtils.class, e);
            }
        }
        return result;
    }

    /**
     * 压缩文件
     *
     * @param source 源数据
     * @return 返回压缩后的byte数组
     */
    public static byte[] gz(byte[] source) {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(source);
            // Closing the gzip stream before toByteArray finishes compression and writes the gzip
            // trailer into baos; taking the bytes earlier would give an incomplete archive.
            gos.close();
            result = baos.toByteArray();
            baos.close();
            LogUtils.d("ReporterUtils execute gz result: " + result.length + ", original size: " + source.length);
        } catch (Exception e) {
            LogUtils.log(ReporterUtils.class, e);
        }
        return result;
    }

    /**
     * 解压缩文件
     *
     * @param source 源数据
     */
    public static byte[] ungz(byte[] source) {
        byte[] result = null;
        // Output is capped at 51200 bytes (1024 * 50), and each read asks for at most 2048 bytes,
        // never past the end of the buffer. When the buffer is exactly full, one more byte is
        // probed: if data remains, the thrown IOException is caught and null is returned. So 51200
        // decompressed bytes succeed, 51201 give null, and empty content gives a zero-length
        // array.
        byte[] buffer = new byte[1024 * 50];
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(source);
            GZIPInputStream gis = new GZIPInputStream(bais);

            DataInputStream dis = new DataInputStream(gis);
            int offset = 0;
            while (true) {
                int size = dis.read(buffer, offset, Math.min(2048, buffer.length - offset));
                if (size == -1) {
                    break;
                }
                offset += size;
                if (offset == buffer.length) {
                    if (dis.read() != -1) {
                        throw new IOException("uncompressed data exceeds buffer size");
                    }
                    break;
                }
            }
            result = new byte[offset];
            System.arraycopy(buffer, 0, result, 0, offset);
            dis.close();
            gis.close();
            bais.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return result;
    }

    /**
     * 解压缩文件
     *
     * @param source 源数据
     */
    public static byte[] ungz(InputStream source) {
        byte[] result = null;
        // Same scheme as the byte-array version, but the cap is 10240 bytes (1024 * 10), so 10241
        // decompressed bytes give null. The caller's stream is closed here on success or failure,
        // so it cannot be reused after this call.
        byte[] buffer = new byte[1024 * 10];
        GZIPInputStream gis = null;
        try {
            gis = new GZIPInputStream(source);
            DataInputStream dis = new DataInputStream(gis);
            int offset = 0;
            while (true) {
                int size = dis.read(buffer, offset, Math.min(2048, buffer.length - offset));
                if (size == -1) {
                    break;
                }
                offset += size;
                if (offset == buffer.length) {
                    if (dis.read() != -1) {
                        throw new IOException("uncompressed data exceeds buffer size");
                    }
                    break;
                }
            }
            result = new byte[offset];
            System.arraycopy(buffer, 0, result, 0, offset);
            dis.close();
            gis.close();
            source.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        } finally {
            try {
                if (gis != null) {
                    gis.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
                LogUtils.log(ReporterUtils.class, e);
            }
        }
        return result;
    }

}
