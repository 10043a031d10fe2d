/*
 * Downloads one stored file in steps that pass data along through fields. prepare obtains the file
 * info, puts its size into the shared transfer context and derives a per-operation cache path.
 * getDownloadUrl fetches a temporary URL, and downloadFile streams it into the cache, resuming
 * from the cache's length with an HTTP Range. checkFileLength compares the cache with the expected
 * size, and finishDownload copies the cache to the local path. mContext, built by prepareContext,
 * must exist before prepare and downloadFile run.
 */
package com.sankuai.xm.file.transfer.download.rhino;

import android.text.TextUtils;

import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.bean.DownloadTempUrl;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.proxy.WrapObject;
import com.sankuai.xm.file.transfer.download.AbstractDownloadTask;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.file.util.FileUtil;
import com.sankuai.xm.monitor.elephant.TrafficStatisticsContext;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.httpurlconnection.util.NoSSLv3SocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * DownloadTask.java
 * <p>
 * 文件下载整个流程下载
 * 1. 获取文件信息
 * 2. 获取文件下载地址
 * 3. 下载
 */
public class DownloadTask extends AbstractDownloadTask {
    protected String mServerPath;
    protected String mLocalPath;
    /**
     * mCachePath is set in prepare and mDownloadUrl in getDownloadUrl; both stay null until then,
     * and downloadFile needs both.
     */
    protected String mCachePath;
    protected String mDownloadUrl;
    protected FileInfoBean mFileInfo;

    public DownloadTask(String localPath, FileInfoBean fileInfo) {
        super(fileInfo.getOwnerType(), fileInfo.getOwnerId());
        mServerPath = fileInfo.getServerPath();
        mLocalPath = localPath;
        mFileInfo = fileInfo;
    }

    public DownloadTask(int ownerType, long ownerId, String serverPath, String localPath) {
        super(ownerType, ownerId);
        mServerPath = serverPath;
        mLocalPath = localPath;
    }

    @Override
    public void prepareContext() {
        TransferContext context = new TransferContext();
        context.setTransferType(1);
        context.setOwnerType(mOwnerType);
        context.setOwnerId(mOwnerId);
        context.setServerPath(mServerPath);
        context.setLocalPath(mLocalPath);
        context.setLastProgress(0);
        context.setCurrentProgress(0);
        context.setLength(0);
        context.setState(FileConstants.STATE_INIT);
        context.setTaskType(1);
        mContext = context;
    }

    @Override
    public boolean prepare() {
        // The server is queried by path only when no file info was passed in; on failure the task
        // ends with code 11013 via notifyError.
        if (mFileInfo == null) {
            WrapObject<FileInfoBean> object = new WrapObject<>();
            Request.Error error = FileAgent.getInstance().getCoreServerProxy().executeStoragePathInfo(mServerPath, object);
            if (error != null) {
                recordCodeMessage(error);
                recordFinalBizCode(11013);
                FileLogUtil.e("DownloadTask::prepare => path: %s not exist", mServerPath);
                notifyError(11013);
                return false;
            }
            mFileInfo = object.getObject();
        }
        mContext.setFileInfo(mFileInfo);
        mContext.setLength(mFileInfo.getSize());

        FileLogUtil.i("DownloadTask::prepare => path: %s", mServerPath);
        File fileInfo = new File(mServerPath);
        String cacheFolder = FileAgent.getInstance().getCacheFolder() + "/.cache/";
        // For server path /a/b/report.pdf and operation id 42, the cache is <cache
        // folder>/.cache/report.pdf_42, so a different operation on the same file never resumes
        // another's partial data.
        mCachePath = cacheFolder + fileInfo.getName() + "_" + String.valueOf(mFileInfo.getOperationId());
        recycleCache(cacheFolder, fileInfo.getName());
        return true;
    }

    @Override
    public boolean getDownloadUrl() {
        WrapObject<DownloadTempUrl> object = new WrapObject<>();
        // An error or an empty URL makes this return false with the reason recorded.
        Request.Error error = FileAgent.getInstance().getCoreServerProxy().executeSwiftDownloadTempUrl(mServerPath, object);
        if (error != null) {
            FileLogUtil.e("DownloadTask::getDownloadUrl => httpCode: %d, message: %s", error.getCode(), error.getMessage());
            recordCodeMessage(error);
            return false;
        }

        mDownloadUrl = object.getObject().getDownloadUrl();
        if (TextUtils.isEmpty(mDownloadUrl)) {
            FileLogUtil.e("DownloadTask::getDownloadUrl => download url is empty");
            recordDefaultCodeMessage("download url is empty", "");
            return false;
        }
        FileLogUtil.i("DownloadTask::getDownloadUrl => download url: %s", mDownloadUrl);
        return true;
    }

    @Override
    public boolean downloadFile() {
        // The random Request-Id is sent as a header, stored in the statistic message and attached
        // to each failure record, so one attempt can be traced.
        String requestId = UUID.randomUUID().toString();
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        HttpURLConnection uc = null;
        TrafficStatisticsContext.TrafficStatistics trafficStatistics = TrafficStatisticsContext.TrafficStatistics.create();
        try {
            URL url = new URL(mDownloadUrl);

            uc = (HttpURLConnection) url.openConnection();
            // Only an https URL yields an HttpsURLConnection, so the cast is limited to that
            // prefix.
            if (mDownloadUrl.startsWith("https://")) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) uc;
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // system trust store and default hostname verification
                sslContext.init(null, null, null);
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                httpsUrlConnection.setSSLSocketFactory(new NoSSLv3SocketFactory(ssf));
            }

            Map<String, String> headers = RequestHelper.getDownloadHeaders();
            for (String key : headers.keySet()) {
                uc.setRequestProperty(key, headers.get(key));
            }

            uc.setRequestProperty("Request-Id", requestId);
            uc.setRequestMethod("GET");
            uc.setConnectTimeout(30 * 1000);
            uc.setReadTimeout(30 * 1000);
            File cacheFile = new File(mCachePath);
            // length() is 0 when the cache is absent, so startSize records how many bytes were
            // already on disk.
            long cacheLen = cacheFile.length();
            mContext.getStatisticEntry().startSize = cacheLen;
            String range = "";
            // An existing 5000-byte cache yields Range bytes=5000-, asking only for the rest.
            // Otherwise the cache folder is created so the file can be opened below.
            if (cacheFile.exists()) {
                range = "bytes=" + Long.valueOf(cacheLen).toString() + "-";
                uc.setRequestProperty("Range", range);
                FileLogUtil.i("DownloadTask::downloadFile => Range: %s", range);
            } else {
                cacheFile.getParentFile().mkdirs();
                FileLogUtil.i("DownloadTask::downloadFile => Range: 0");
            }
            long size = mContext.getFileInfo().getSize();
            trafficStatistics.setURL(uc.getURL()).setRequestHeader(uc.getRequestProperties());
            // A size of -1 means unknown, so the response Content-Length is taken and written back
            // into the file info for progress and the length check.
            if (size == -1) {
                size = uc.getContentLength();
                mContext.getFileInfo().setSize(size);
            }

            in = new BufferedInputStream(uc.getInputStream());
            // Append mode keeps the cached prefix, so resumed bytes follow it.
            out = new BufferedOutputStream(new FileOutputStream(mCachePath, true));
            final byte[] bytes = new byte[1024];
            int len;
            long readLen = 0;
            int percent = -1;
            int nowPercent = 0;
            int httpCode = uc.getResponseCode();
            mContext.getStatisticEntry().httpCode = httpCode;
            mContext.getStatisticEntry().msg = "RequestId:" + requestId;
            if (!TextUtils.isEmpty(range)) {
                // server ignored the range request, restart from the beginning
                if (httpCode != HttpURLConnection.HTTP_PARTIAL) {
                    // The stream is closed before the cache is deleted, then reopened truncating.
                    // cacheLen is reset to 0 so progress and startSize count only the new body.
                    IOUtils.closeQuietly(out);
                    removeCache();
                    out = new BufferedOutputStream(new FileOutputStream(mCachePath, false));
                    cacheLen = 0;
                    mContext.getStatisticEntry().startSize = cacheLen;
                }
            }
            while ((len = in.read(bytes)) > 0) {
                // A stop leaves the loop and the method still returns true, with the partial cache
                // left on disk for a later resume by length.
                if (needStop()) {
                    break;
                }

                out.write(bytes, 0, len);
                readLen += len;
                // Progress counts cached plus newly read bytes; for example, cacheLen 500, readLen
                // 250 and size 1000 give 75.
                nowPercent = (int) (((readLen + cacheLen) * 100) / mFileInfo.getSize());
                // Progress is reported only when the whole percent rises, at most once per percent
                // step rather than once per 1 KB block.
                if (nowPercent > percent) {
                    percent = nowPercent;
                    notifyProgress(readLen + cacheLen, mFileInfo.getSize());

                    // Logs only when the new percent is exactly a multiple of 20; a jump from 39
                    // straight to 41 skips the 40 log.
                    if (nowPercent % 20 == 0) {
                        FileLogUtil.i("DownloadTask::downloadFile => percent: %d", percent);
                    }
                }
            }
            out.flush();
            trafficStatistics.setResponseHeader(uc.getHeaderFields()).setResponseBodyLength(readLen).endTraffic();
        } catch (IOException e) {
            // Each failure path logs and records the message with the request id and returns
            // false; the finally block still closes the streams and disconnects.
            FileLogUtil.e(requestId, e);
            recordDefaultCodeMessage(e.getMessage(), requestId);
            return false;
        } catch (NoSuchAlgorithmException e) {
            FileLogUtil.e(requestId, e);
            recordDefaultCodeMessage(e.getMessage(), requestId);
            return false;
        } catch (KeyManagementException e) {
            FileLogUtil.e(requestId, e);
            recordDefaultCodeMessage(e.getMessage(), requestId);
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (uc != null) {
                uc.disconnect();
            }
        }
        return true;
    }

    @Override
    public boolean checkFileLength() {
        long length = mContext.getFileInfo().getSize();
        // Sizes of -1 (unknown) or 0 skip the check and pass. For example, an expected 1000 bytes
        // against a 999-byte cache fails.
        if (length != -1 && length != 0) {
            File cache = new File(mCachePath);
            long cacheLength = cache.length();
            if (cacheLength == length) {
                FileLogUtil.i("DownloadTask::checkFileLength => length is %d", cacheLength);
                return true;
            } else {
                FileLogUtil.e("DownloadTask::checkFileLength => length is %d", cacheLength);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean finishDownload() {
        File dst = new File(mLocalPath);
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        // The cache is copied, not moved, and stays in place; removeCache deletes it separately.
        if (FileUtil.copyFile(mCachePath, mLocalPath)) {
            FileLogUtil.i("DownloadTask::finishDownload => path is %s", mLocalPath);
            return true;
        } else {
            FileLogUtil.e("DownloadTask::checkFileLength => move failed");
            return false;
        }
    }

    @Override
    public boolean removeCache() {
        FileLogUtil.i("DownloadTask::removeCache => path is %s", mCachePath);
        boolean success;
        File cache = new File(mCachePath);
        // Returns File.delete's result, so it is false also when no cache file exists.
        success = cache.delete();
        return success;
    }

    /**
     * Deletes every cache in cacheFolder named fileName, '_' and an operation id, except the
     * current cache. It always returns true, and failed deletes are ignored.
     */
    protected boolean recycleCache(String cacheFolder, final String fileName) {
        File cacheFile = new File(cacheFolder);
        if (cacheFile.exists()) {
            File cache = new File(mCachePath);
            final String cacheName = cache.getName();
            // delete stale caches of the same file from other operations
            File[] cacheFiles = cacheFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Keeps only names of the form fileName_<digits>, optionally negative. With
                    // current cache report.pdf_42, report.pdf_41 and report.pdf_-3 are deleted,
                    // while report.pdf_42 and report.pdf_old stay.
                    return !filename.equals(cacheName) && filename.startsWith(fileName + "_")
                            && filename.substring(fileName.length() + 1).matches("-?\\d+");
                }
            });
            // listFiles returns null on an I/O error or when the path is not a directory.
            if (cacheFiles != null) {
                for (File f : cacheFiles) {
                    f.delete();
                }
            }
        }

        return true;
    }
}
