/*
 * Moves media bytes to a player socket and prepares requests to a fixed server URL. sendBufferToMP
 * replays a pre-downloaded file, plus a 206 header built from its saved ".header" file, starting
 * at the requested byte offset. sendToMP writes raw bytes to the same socket. sendToServer builds
 * a GET with forwarded headers. The static helpers resolve redirects by hand, strip characters
 * from file names and report free space for a path.
 */
package com.meituan.android.mtplayer.proxy;

import android.os.StatFs;
import android.text.TextUtils;

import com.meituan.android.mtplayer.utils.PlayerLogcat;
import com.meituan.android.mtplayer.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ProxyUtil {

    private static final String TAG = ProxyUtil.class.getSimpleName();

    private static final int MAX_REDIRECTS = 20;

    /**
     * Every send method writes to this socket's output stream and flushes it.
     */
    private Socket mSckPlayer = null;

    private String mServerUrl = null;

    public ProxyUtil(Socket sckPlayer, String serverUrl) {
        mSckPlayer = sckPlayer;
        mServerUrl = serverUrl;
    }

    /**
     * 发送预缓存文件给MP，返回预缓存数据的总长度
     * @param path 预缓存文件路径
     * @param range Range(Range,Content-Range)
     * @param isNeedResponseHeader 是否需要根据头文件生成Response头
     * @return 预缓存的文件长度
     */
    public int sendBufferToMP(String path, long range, boolean isNeedResponseHeader) {
        // Returns the number of body bytes written after the offset, header excluded. It is 0 when
        // the cache is skipped, and the count so far if an exception stops the copy.
        int bufferReadLength = 0;
        long startTime = System.currentTimeMillis();
        File fileCache = new File(path);
        File fileHeader = new File(path + ".header");
        // The cache is used only if the data file exists (and the header file too, when a header
        // is needed), range lies within the file, and at least 102400 bytes remain past range.
        if (!fileCache.exists() || (isNeedResponseHeader && !fileHeader.exists())) {
            PlayerLogcat.i(TAG, "sendBufferToMP:不存在预加载文件或头文件");
        } else if (range > fileCache.length()) {//预加载文件还未下载到Range位置
            PlayerLogcat.i(TAG, "sendBufferToMP:Range大小超过预缓存的小，不读取预加载文件 range:" + range + " buffer:" + fileCache.length());
        } else if (fileCache.length() - range < 1024 * 100) {
            PlayerLogcat.i(TAG, "sendBufferToMP:预加载文件太小，不读取预加载文件");
        } else {
            FileInputStream inputStream = null;
            FileInputStream inputStreamHeader = null;
            try {
                inputStream = new FileInputStream(fileCache);

                long contentLengthTag = -1;
                if (isNeedResponseHeader) {
                    // The file length taken here bounds both what the header announces and what is
                    // sent, even if the file grows during reading.
                    contentLengthTag = fileCache.length();
                }

                if (isNeedResponseHeader) {//添加头文件
                    inputStreamHeader = new FileInputStream(fileHeader);
                    byte[] h = new byte[(int) fileHeader.length()];
                    inputStreamHeader.read(h);
                    String header = new String(h);//header
                    PlayerLogcat.i(TAG, "sendBufferToMP:读取缓存头文件:\r\n" + header);
                    String httpVersion = Util.getSubString(header, ProxyHttpParser.HTTP_RESPONSE_BEGIN, " ");
                    String responseLine = null;
                    // Whatever status was stored, the player is told 206, using the stored HTTP
                    // version.
                    if (!TextUtils.isEmpty(httpVersion)) {
                        // HTTP/1.1 200 OK
                        // HTTP/1.1 206 PartialContent
                        responseLine = httpVersion + " 206 Partial Content";
                    }

                    String contentType = Util.getSubString(header, ProxyHttpParser.CONTENT_TYPE_PARAMS, ProxyHttpParser.HTTP_LINE_BREAK);
                    if (TextUtils.isEmpty(contentType)) {
                        // Falls back to the lowercase name so that headers stored in lower case
                        // still match; Content-Length below does the same.
                        contentType = Util.getSubString(header, ProxyHttpParser.CONTENT_TYPE_PARAMS.toLowerCase(), ProxyHttpParser.HTTP_LINE_BREAK);
                    }

                    String contentLength = Util.getSubString(header, ProxyHttpParser.CONTENT_LENGTH_PARAMS, ProxyHttpParser.HTTP_LINE_BREAK);
                    if (TextUtils.isEmpty(contentLength)) {
                        contentLength = Util.getSubString(header, ProxyHttpParser.CONTENT_LENGTH_PARAMS.toLowerCase(), ProxyHttpParser.HTTP_LINE_BREAK);
                    }
                    long duration = -1;
                    if (contentLength != null) {
                        // The stored Content-Length is taken as the full resource size and becomes
                        // the Content-Range total.
                        duration = Long.parseLong(contentLength);
                    }

                    // Example: a cached file of 500000 bytes, range 200000 and a stored
                    // Content-Length of 1000000 give "Content-Length: 300000" and "Content-Range:
                    // bytes 200000-499999/1000000".
                    header = ProxyHttpParser.generateResponseHeader(responseLine, contentType, range, contentLengthTag - range, duration);
                    PlayerLogcat.i(TAG, "sendBufferToMP:生成缓存头文件:\r\n" + header);
                    // A missing HTTP version leaves responseLine null, so no header is built,
                    // nothing is sent and 0 is returned.
                    if (TextUtils.isEmpty(header)) {
                        PlayerLogcat.i(TAG, "sendBufferToMP:头文件信息不完整，不读取预加载文件");
                        return 0;
                    }

                    mSckPlayer.getOutputStream().write(header.getBytes());
                    mSckPlayer.getOutputStream().flush();

                }

                // Discards the first range bytes by reading them. Above 8 MiB it reads 8 MiB
                // chunks, then the remainder. For range 20 MiB: after the first chunk 8+8 < 20 so
                // it continues; after the second 16+8 >= 20, so the last 4 MiB are read.
                if (range > 0) {//跳跃读取，速度较慢
                    long skipByteLength8M = 1024 * 1024 * 8;
                    long skipByteCount = 0;//读取的起始位置
                    if (range > skipByteLength8M) {
                        byte[] buffer8M = new byte[(int) skipByteLength8M];//8M
                        int readCount = 0;
                        while ((readCount = inputStream.read(buffer8M)) != -1) {
                            skipByteCount += readCount;//读取的累计值
                            if ((skipByteCount + skipByteLength8M) < range) {
                                continue;
                            } else {
                                int remainByteCount = (int) (range - skipByteCount);//剩余的没读取
                                byte[] remainBuffer = new byte[remainByteCount];
                                skipByteCount += inputStream.read(remainBuffer);
                                break;
                            }
                        }
                        PlayerLogcat.i(TAG, "sendBufferToMP:读取预加载Range大小 range:" + skipByteCount);
                    } else {
                        byte[] buffer = new byte[(int) range];
                        skipByteCount = inputStream.read(buffer);
                        PlayerLogcat.i(TAG, "sendBufferToMP:读取预加载Range大小 range:" + skipByteCount);
                    }

                }

                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    //不超过Header记录的Content-Length
                    if (isNeedResponseHeader && (bufferReadLength + range + length) > contentLengthTag) {
                        // Writes only what is left up to the announced length, so the player never
                        // receives more than the header promised.
                        mSckPlayer.getOutputStream().write(buffer, 0, (int) (contentLengthTag - bufferReadLength - range));
                        bufferReadLength = (int) (contentLengthTag - range);
                        break;
                    }

                    mSckPlayer.getOutputStream().write(buffer, 0, length);
                    bufferReadLength += length;
                }

                mSckPlayer.getOutputStream().flush();

                long spendTime = System.currentTimeMillis() - startTime;
                PlayerLogcat.i(TAG, "sendBufferToMP:读取预加载耗时:" + spendTime);
                PlayerLogcat.i(TAG, "sendBufferToMP:读取完毕，下载:"
                        + (isNeedResponseHeader ? contentLengthTag : fileCache.length()) + "，读取:" + bufferReadLength);
            } catch (Exception e) {
                PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
            } finally {
                Util.closeStream(inputStreamHeader);
                Util.closeStream(inputStream);
            }
        }

        return bufferReadLength;
    }

    public void sendToMP(byte[] bytes) throws IOException {
        mSckPlayer.getOutputStream().write(bytes);
        mSckPlayer.getOutputStream().flush();
    }

    public void sendToMP(byte[] bytes, int length) throws IOException {
        mSckPlayer.getOutputStream().write(bytes, 0, length);
        mSckPlayer.getOutputStream().flush();
    }

    /**
     * Returns the connection unopened: openConnection does not contact the server, so the request
     * goes out on the caller's first use of it. Each value is added as its own property rather
     * than replacing earlier ones.
     */
    public HttpURLConnection sendToServer(Map<String, List<String>> remoteHeaders) throws IOException {
        URL url = new URL(mServerUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setInstanceFollowRedirects(true);
        for (String header : remoteHeaders.keySet()) {
            for (String str : remoteHeaders.get(header)) {
                urlConnection.addRequestProperty(header, str);
            }
        }
        return urlConnection;
    }

    /**
     * Follows 301, 302, 303 and 307 by hand, recursing on each Location, at most MAX_REDIRECTS
     * times. A relative Location is resolved against the current URL. Any failure, including a
     * missing Location, returns the URL examined at that level, as does the last allowed hop.
     */
    public static String getRedirectUrl(String urlStr) {
        return getRedirectUrl(urlStr, MAX_REDIRECTS);
    }

    private static String getRedirectUrl(String urlStr, int redirectsLeft) {
        String reUrl = urlStr;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // With automatic following off, getResponseCode reports the 3xx itself and Location
            // can be read.
            conn.setInstanceFollowRedirects(false);//不自动跳转
            int code = conn.getResponseCode();
            if ((code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER
                    || code == 307) && redirectsLeft > 0) {//需重定向
                String newUrl = conn.getHeaderField("Location");//新的
                if (newUrl == null) {
                    newUrl = conn.getHeaderField("location");
                }
                if (!newUrl.startsWith("http://") && !newUrl.startsWith("https://")) {//相对地址
                    URL originUrl = new URL(urlStr);
                    newUrl = new URL(originUrl, newUrl).toString();//拼接
                }

                // Each level disconnects its own connection in finally, then returns the deepest
                // URL reached.
                reUrl = getRedirectUrl(newUrl, redirectsLeft - 1);//递归
            }
        } catch (Exception e) {
            PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return reUrl;
    }

    /**
     * Removes \ / : * ? " < > and turns spaces into underscores: "a b/c?.mp4" becomes "a_bc.mp4".
     */
    public static String getValidFileName(String file) {
        file = file.replace("\\", "");
        file = file.replace("/", "");
        file = file.replace(":", "");
        file = file.replace("*", "");
        file = file.replace("?", "");
        file = file.replace("\"", "");
        file = file.replace("<", "");
        file = file.replace(">", "");
        file = file.replace(" ", "_");
        return file;
    }

    /**
     * 校验路径
     */
    public static String getValidParentDir(String path) {
        // Walks up from path to the nearest existing directory, and an existing file gives its
        // parent. For /data/x/cache/v/a.mp4 with only /data/x/cache existing, it returns
        // /data/x/cache. Some ancestor must exist, or getParent yields null and new File(null)
        // throws NullPointerException.
        File file = new File(path);
        if (file.exists()) {//存在
            if (file.isDirectory()) {//是目录
                return file.getPath();
            } else {//是文件
                return file.getParent();
            }
        } else {//不存在
            return getValidParentDir(file.getParent());
        }
    }

    /**
     * 获取目录剩余空间
     */
    public static long getAvailableSize(String path) {
        StatFs statfs = null;

        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            statfs = new StatFs(path);
        } else {
            statfs = new StatFs(getValidParentDir(path));
        }

        // Both values are held as long before multiplying, so large volumes do not overflow int:
        // 4096 × 1000000 is 4096000000, beyond the int range.
        long blockSize = statfs.getBlockSize();//block大小
        long blockCount = statfs.getAvailableBlocks();//block数量
        return blockSize * blockCount;
    }

}
