/*
 * Loads http images for sessions whose entries are requests waiting on the same image. startTask
 * marks the session CACHE_CHECKING and queues a RequireImageTask. The task reads the disk cache
 * and on a hit finishes every entry. On a miss it fails the entries that forbid the network, moves
 * to HTTP_REQUIRING and downloads through httpService; the callbacks cache the file, decode it and
 * finish the session, or retry with the session's next url. abortTask sets FINISHED, which every
 * stage checks before it delivers anything; syncRequire does the cache-then-download path for one
 * request on the caller's thread.
 */
package com.dianping.imagemanager.image.loader;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.BasicHttpRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.DefaultHttpService;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.FullRequestHandle;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.HttpRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.HttpResponse;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads network images over http: the disk cache first, then a download (falling back to the
 * session's backup urls), then the decode, as the Starman loader does with its own downloader.
 */
class NetworkImageLoader extends ImageLoader<NetworkImageRequest, NetworkSession> {

    /**
     * A pool of six threads over an unbounded queue, so downloads beyond six wait in the queue
     * rather than being rejected.
     */
    private final DefaultHttpService httpService = new DefaultHttpService(DPImageEnvironment.getInstance().applicationContext,
            new ThreadPoolExecutor(6, 6, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));

    private NetworkImageLoader() {
        super(4, 4);
    }

    /**
     * The holder class builds the instance on the first getInstance call, and JVM class
     * initialisation makes that happen once even across threads.
     */
    public static NetworkImageLoader getInstance() {
        return InnerClass.INSTANCE;
    }

    private static class InnerClass {
        static final NetworkImageLoader INSTANCE = new NetworkImageLoader();
    }

    @Override
    public NetworkSession createSession() {
        return new NetworkSession();
    }

    @Override
    protected void startTask(NetworkSession session) {
        // The state is set before the task is queued, so the task's check after its disk read sees
        // CACHE_CHECKING unless the session was aborted in between.
        session.setState(SessionState.CACHE_CHECKING);
        submitTask(new RequireImageTask(session));
    }

    @Override
    protected void abortTask(NetworkSession session) {
        // FINISHED makes each later state check in the task and the http callbacks return early,
        // so no entry is notified after an abort; only then is an in-flight request cancelled.
        session.setState(SessionState.FINISHED);
        if (session.getHttpRequest() != null) {
            httpService.abort(session.getHttpRequest());
        }
    }

    @Override
    protected DownloadContent syncRequire(NetworkImageRequest request) {
        String cacheKey = request.getDiskCacheKey();
        // A cache type of 0 or below skips both the disk read here and the write after the
        // download.
        boolean diskCache = request.getCacheType() > 0L;
        if (diskCache) {
            File file = DiskCacheHelper.get(request.getCacheBucket(), cacheKey);
            if (file != null) {
                // A cached file that fails to decode is not returned; the code falls through to
                // the network.
                DownloadContent content = parseDownloadContent(file.getPath(), request.getContentType(), request.url(),
                        request.getWidth(), request.getHeight(), request.isARGB8888());
                if (content != null && content.isSucceed()) {
                    return prepareFinalResult(request, content.setContentSource(DownloadContent.SOURCE_DISK_FILE));
                }
            }
        }
        if (!request.isNetworkEnabled()) {
            // With the cache missed and the network forbidden, no request is made.
            return new DownloadContent(ERROR_CODE_CACHE_ONLY);
        }
        HttpResponse response = httpService.execSync(new BasicHttpRequest(request.url(), "GET", null, null, 10000L));
        if (response.error() != null) {
            // Unlike the asynchronous path, a failure here is final: no backup url is tried.
            return new DownloadContent(errorCode(response.statusCode()));
        }
        String path = (String) response.result();
        if (diskCache) {
            // put returns the path to decode from, which replaces the downloaded file's path.
            path = DiskCacheHelper.put(path, request.getCacheBucket(), cacheKey);
        }
        DownloadContent content = parseDownloadContent(path, request.getContentType(), request.url(),
                request.getWidth(), request.getHeight(), request.isARGB8888());
        if (content != null && content.isSucceed()) {
            content.setContentSource(DownloadContent.SOURCE_NETWORK);
            return prepareFinalResult(request, content);
        }
        // A failed decode is returned as it is and may be null.
        return content;
    }

    private static int errorCode(int statusCode) {
        // Statuses of 0 or more and negative ones are shifted by the prefix in opposite
        // directions, e.g. 404 becomes 404 + ERROR_CODE_DP_PREFIX and -1 becomes -1 -
        // ERROR_CODE_DP_PREFIX.
        return statusCode >= 0 ? statusCode + ERROR_CODE_DP_PREFIX : statusCode - ERROR_CODE_DP_PREFIX;
    }

    private class RequireImageTask extends BaseTask<NetworkImageRequest, NetworkSession> {

        RequireImageTask(NetworkSession session) {
            super(session);
        }

        @Override
        public void run() {
            super.run();
            DownloadContent downloadContent = null;
            // The disk read runs before the lock is taken, and the state check after it catches an
            // abort made during the read.
            if (session.isDiskCacheEnabled()) {
                File diskCacheFile = DiskCacheHelper.get(session.getCacheBucket(), session.getCacheKey());
                if (diskCacheFile != null) {
                    downloadContent = parseDownloadContent(diskCacheFile.getPath(), session.getContentType(),
                            session.getRequireUrl(), session.getMaxWidth(), session.getMaxHeight(), session.isARGB8888());
                }
            }
            if (session.getState() != SessionState.CACHE_CHECKING) {
                return;
            }
            // Holds the session's monitor while entries are failed or removed, as the callbacks do
            // around their finish calls.
            synchronized (session) {
                if (downloadContent == null || !downloadContent.isSucceed()) {
                    // Entries that forbid the network fail here; the rest go on to download.
                    for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
                        SessionEntry<NetworkImageRequest> entry = iterator.next();
                        if (!entry.request.isNetworkEnabled()) {
                            entry.downloadContent = new DownloadContent(ERROR_CODE_CACHE_ONLY);
                            notifyMessage(MESSAGE_FAILED, entry);
                            // Removal goes through the session with the live iterator so the loop
                            // can keep going.
                            session.remove(iterator);
                        }
                    }
                } else {
                    downloadContent.setContentSource(DownloadContent.SOURCE_DISK_FILE);
                    finish(downloadContent);
                    return;
                }
                // If every entry forbade the network the session is now empty and nothing is
                // downloaded.
                if (session.getState() != SessionState.CACHE_CHECKING || session.isEmpty()) {
                    return;
                }
                // The http callbacks act only while the state is HTTP_REQUIRING.
                session.setState(SessionState.HTTP_REQUIRING);
            }
            download(session.getHttpRequest());
        }

        private void download(BasicHttpRequest httpRequest) {
            // Stores the negated start time; onRequestFinish adds the end time to give the elapsed
            // ms, e.g. start 5000 and end 5800 give 800. A retry on a backup url resets it, so
            // only the last attempt is timed.
            session.downloadTimeCost = -SystemClock.elapsedRealtime();
            httpService.exec(httpRequest, new FullRequestHandle<HttpRequest, HttpResponse>() {
                @Override
                public void onRequestStart(HttpRequest request) {
                }

                @Override
                public void onRequestProgress(HttpRequest request, int count, int total) {
                    // One Bundle is built and the same one is sent to every entry.
                    if (session.getState() != SessionState.HTTP_REQUIRING) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("count", count);
                    bundle.putInt("total", total);
                    for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
                        notifyMessage(MESSAGE_PROGRESS, bundle, iterator.next());
                    }
                }

                @Override
                public void onRequestFinish(HttpRequest request, HttpResponse response) {
                    if (session.getState() != SessionState.HTTP_REQUIRING) {
                        return;
                    }
                    session.downloadTimeCost += SystemClock.elapsedRealtime();
                    String rawFilePath = (String) response.result();
                    if (session.isDiskCacheEnabled()) {
                        // The file is cached before decoding, so it stays on disk even if the
                        // decode fails.
                        rawFilePath = DiskCacheHelper.put(rawFilePath, session.getCacheBucket(), session.getCacheKey());
                    }
                    // Switching to DECODING lets the check after the decode see an abort that came
                    // in while decoding.
                    session.setState(SessionState.DECODING);
                    DownloadContent content = parseDownloadContent(rawFilePath, session.getContentType(),
                            session.getRequireUrl(), session.getMaxWidth(), session.getMaxHeight(), session.isARGB8888());
                    if (session.getState() != SessionState.DECODING) {
                        return;
                    }
                    if (content != null && content.isSucceed()) {
                        content.setContentSource(DownloadContent.SOURCE_NETWORK);
                        // The time cost is set only on success; a null result becomes
                        // ERROR_CODE_DECODE_FAILED in finish.
                        content.setDownloadTimeCost(session.downloadTimeCost);
                    }
                    synchronized (session) {
                        finish(content);
                    }
                }

                @Override
                public void onRequestFailed(HttpRequest request, HttpResponse response) {
                    if (session.getState() != SessionState.HTTP_REQUIRING) {
                        return;
                    }
                    String anotherUrl = session.getNextUrl();
                    // Only when getNextUrl gives null or an empty string does the session fail;
                    // otherwise the state stays HTTP_REQUIRING and the backup url is downloaded
                    // with the same callbacks.
                    if (!TextUtils.isEmpty(anotherUrl)) {
                        CodeLogUtils.i(NetworkImageLoader.class, "require failed, url = " + request.url() + ", try to require next url = " + anotherUrl);
                        session.setRequireUrl(anotherUrl);
                        session.isBackupUrl = true;
                        download(new BasicHttpRequest(anotherUrl, "GET", null, null, 10000L));
                        return;
                    }
                    int code = errorCode(response.statusCode());
                    // The error is reported with the url that failed last.
                    errorMonitor(code, request.url());
                    synchronized (session) {
                        finish(new DownloadContent(code));
                    }
                }
            });
        }

        /**
         * Hands the result to every entry left in the session and empties it.
         */
        private void finish(DownloadContent downloadContent) {
            for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
                SessionEntry<NetworkImageRequest> entry = iterator.next();
                if (downloadContent != null && downloadContent.isSucceed()) {
                    // Each entry gets its own result built from its own request and the shared
                    // decoded content.
                    entry.downloadContent = prepareFinalResult(entry.request, downloadContent);
                } else {
                    // A failure is shared unchanged by all entries, and a null result becomes a
                    // decode failure.
                    entry.downloadContent = downloadContent != null ? downloadContent : new DownloadContent(ERROR_CODE_DECODE_FAILED);
                }
                // The message follows the prepared result, so an entry whose prepareFinalResult
                // fails is reported as failed even though the decode succeeded.
                notifyMessage(entry.downloadContent != null && entry.downloadContent.isSucceed() ? MESSAGE_FINISHED : MESSAGE_FAILED, entry);
                session.remove(iterator);
            }
        }
    }
}
