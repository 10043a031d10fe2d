/*
 * Downloads a URL into a local file on its own thread, resuming from the file's current length
 * with an HTTP Range request. It stops when a target byte count is reached, the stream ends or
 * stopThread is called. The constructor measures any existing file, and run hands off to download.
 * The volatile flags and mDownloadSize are updated by the download thread while other threads read
 * them through the getters.
 */
package com.meituan.android.mtplayer.proxy;

import com.meituan.android.mtplayer.utils.PlayerLogcat;
import com.meituan.android.mtplayer.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 下载线程类
public class PlayerCacheDownloadThread extends Thread {
    private static final String TAG = PlayerCacheDownloadThread.class.getSimpleName();

    private String mUrl;
    private String mSavePath;
    private String mHeaderPath;
    /**
     * A value of 0 or less means no limit: the loop runs until the stream ends, and
     * isDownloadSucceed can never return true.
     */
    private int mTargetSize;

    private boolean isStarted = false;
    private volatile boolean isStopped = false;
    private volatile boolean isDownloading = false;
    private volatile boolean isError = false;

    /**
     * Serves as both the resume offset and the progress counter; it starts at the existing file
     * length.
     */
    private volatile long mDownloadSize;

    public PlayerCacheDownloadThread(String url, String localPath, int targetSize) {
        mUrl = url;
        mSavePath = localPath;
        mHeaderPath = localPath + ".header";
        mTargetSize = targetSize;

        // A 4096-byte partial file gives mDownloadSize 4096, so download later asks for
        // "bytes=4096-"; with no file the parent directories are made so FileOutputStream can open
        // the path.
        File file = new File(localPath);
        if (file.exists()){
            mDownloadSize = file.length();
        }
        else {
            mDownloadSize = 0;
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
        }
    }

    @Override
    public void run() {
        download();
    }

    /**
     * isStarted keeps start() from running twice, since Thread.start throws
     * IllegalThreadStateException on a second call.
     */
    public void startThread(){
        if (!isStarted){
            start();
            isStarted = true;
        }
    }

    /**
     * Only sets the flag; the loop checks it between reads, so a read already blocked must return
     * before the stop takes effect.
     */
    public void stopThread(){
        isStopped = true;
    }

    public boolean isDownloading(){
        return isDownloading;
    }

    public boolean isError(){
        return isError;
    }

    public long getDownloadedSize(){
        return mDownloadSize;
    }

    /**
     * For a target of 1000, 1000 or more downloaded bytes gives true; a target of 0 or less always
     * gives false.
     */
    public boolean isDownloadSucceed(){
        return mDownloadSize > 0 && mTargetSize > 0 && mDownloadSize >= mTargetSize;
    }

    private void download(){
        isDownloading = true;

        // Checked before any connection is opened, so a complete cache costs no network request.
        if (isDownloadSucceed()){
            PlayerLogcat.i(TAG, "........download succeed........");
            isDownloading = false;
            return;
        }

        if (isStopped) {
            isDownloading = false;
            return;
        }

        InputStream is = null;
        FileOutputStream os = null;
        FileOutputStream headerOs = null;

        try {
            URL url = new URL(mUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            if (isStopped) {
                isDownloading = false;
                return;
            }
            // With nothing on disk the file is fetched from the start and the response headers are
            // saved to the ".header" file. Otherwise the download resumes with a Range from the
            // current length and appends to the file, or rewrites it from the start when the reply
            // is not 206. The header file is left as it is.
            if (mDownloadSize == 0) {
                is = urlConnection.getInputStream();
                os = new FileOutputStream(mSavePath);
                headerOs = new FileOutputStream(mHeaderPath);
                headerOs.write(ProxyHttpParser.encodeHeader(urlConnection.getHeaderFields()).getBytes());
                PlayerLogcat.i(TAG, "download file:" + mSavePath);
            }
            else {
                urlConnection.setRequestProperty("Range", "bytes=" + mDownloadSize + "-");
                is = urlConnection.getInputStream();
                // A server that ignores Range answers 200 with the whole body, so the file is
                // truncated and counting restarts at 0.
                boolean append = urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    mDownloadSize = 0;
                }
                os = new FileOutputStream(mSavePath, append);
                PlayerLogcat.i(TAG, "append exists file:" + mSavePath + " range:" + mDownloadSize);
            }

            byte[] bytes = new byte[1024];
            // Whole reads are written, so the file can pass the target: with a 1000-byte target,
            // one 1024-byte read stops the loop at 1024.
            while (!isStopped && (!(mTargetSize > 0 && mDownloadSize >= mTargetSize))) {
                int len = is.read(bytes);
                if (len == -1){
                    break;
                }
                os.write(bytes, 0, len);
                mDownloadSize += len;
                if (isStopped) {
                    isDownloading = false;
                }
            }
        } catch (Exception e) {
            // Bytes already written stay on disk, so a new thread resumes from the file's length.
            isError = true;
            PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
        } finally {
            Util.closeStream(headerOs);
            Util.closeStream(os);
            Util.closeStream(is);
            isDownloading = false;

            // An empty file is removed so the next thread starts at 0 and writes the header file
            // again.
            File file = new File(mSavePath);
            if (file.exists() && file.length() == 0){
                file.delete();
            }
            PlayerLogcat.i(TAG,  "download finish mDownloadSize:" + mDownloadSize + ",mTargetSize:" + mTargetSize);
        }
    }
}
