/*
 * Serves one source URL to proxy clients from a file cache and fills gaps from HTTP on a single
 * background thread. processRequest writes response headers and then loops on read(), which waits
 * in one-second slices while the requested span is missing. On each pass it asks readSourceAsync
 * to start or redirect the lone HttpSourceRequireTask. That task walks the cache index's absent
 * intervals, appends downloaded bytes under stopLock, and wakes readers through waitLock via
 * notifyNewCacheDataAvailable, which also reports percentage progress to the registered listener.
 * shutdown sets stopped and closes the cache under stopLock, so an append cannot overlap the
 * close.
 */
package com.dianping.videoview.cache;

import android.text.TextUtils;

import com.dianping.videoview.cache.file.FileCache;
import com.dianping.videoview.cache.file.FileCacheIndex;
import com.dianping.videoview.utils.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 先从本地读，需要的话向httpserver请求，此缓存部分仅有一个请求，其他请求会在这里被分发成读取文件
 */
class HttpProxyCache {
    private static final String TAG = "ProxyCache";
    private static final int MAX_READ_SOURCE_ATTEMPTS = Integer.MAX_VALUE;
    /**
     * Fraction of the source length that a forward seek must pass beyond the running task's
     * position, together with a 2 MiB floor, before that download is abandoned for a new one.
     */
    private static final float NO_CACHE_BARRIER = 0.2f;
    /**
     * Pairs readers blocked in waitForSourceData with notifyNewCacheDataAvailable.
     */
    private final Object waitLock = new Object();
    /**
     * Guards the stop and cancel checks together with each cache append and with completion.
     */
    final Object stopLock = new Object();
    /**
     * One thread, so only one download runs at a time. A task submitted after a cancel queues
     * until the cancelled one returns.
     */
    private final ExecutorService sourceReaderExecutor = Executors.newFixedThreadPool(1);

    HttpUrlSource source;
    final FileCache cache;
    private volatile boolean stopped;
    final AtomicInteger readSourceErrorsCount;

    /**
     * Starts at -1 so the first computed percentage always counts as a change.
     */
    private volatile int percentsAvailable = -1;
    private CacheListener listener;

    public HttpProxyCache(HttpUrlSource source, FileCache cache) {
        this.source = Preconditions.checkNotNull(source);
        this.cache = Preconditions.checkNotNull(cache);
        this.readSourceErrorsCount = new AtomicInteger();
    }

    public void processRequest(GetRequest request, Socket socket) throws IOException, ProxyCacheException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(socket.getOutputStream());
            out.write(newResponseHeaders(request).getBytes("UTF-8"));
            int offset = request.rangeOffset;
            Log.d(TAG, "GetRequest=" + request.hashCode() + "  offset=" + offset);
            responseWithCache(request, out, offset);

            Log.d(TAG, "GetRequest=" + request.hashCode() + "  DONE");

        } finally {
            if(out != null) {
                out.close();
            }
        }
    }

    /**
     * For a partial request the length is reduced by the range start. For example, length 1000 and
     * rangeOffset 200 give Content-Length 800 and Content-Range bytes 200-999/1000. The length
     * comes from the cache once it is complete, otherwise from the source.
     */
    private String newResponseHeaders(GetRequest request) throws IOException, ProxyCacheException {
        String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        int length = cache.isCompleted() ? cache.getSourceLength() : source.length();
        boolean lengthKnown = length >= 0;
        long contentLength = request.partial ? length - request.rangeOffset : length;
        boolean addRange = lengthKnown && request.partial;
        return new StringBuilder()
                .append(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append(lengthKnown ? String.format("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? String.format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1, length) : "")
                .append(mimeKnown ? String.format("Content-Type: %s\n", mime) : "")
                .append("\n") // headers end
                .toString();
    }

    /**
     * offset moves forward by each chunk written, and the loop ends when read returns -1, which
     * happens once offset equals the source length.
     */
    private void responseWithCache(GetRequest request, OutputStream out, int offset) throws ProxyCacheException, IOException {
        byte[] buffer = new byte[8192];
        int readBytes;
        while ((readBytes = read(request, buffer, offset, buffer.length)) != -1) {
            out.write(buffer, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    /**
     * Returns -1 at the end of the source. Otherwise available is capped by the bytes left: with
     * length 8192, source length 10000 and offset 5000 it is 5000. The method blocks until that
     * span is cached, the cache completes, or the proxy stops.
     */
    public int read(GetRequest getRequest, byte[] buffer, int offset, int length) throws ProxyCacheException {
        int read = 0;
        if(offset != source.length()) {
            ProxyCacheUtils.assertBuffer(buffer, offset, length);
            boolean maxReadSourceErrors = false;
            int available = Math.min(length, source.length() - offset);
            // The task is re-requested on every pass because it may have finished, failed or been
            // cancelled meanwhile. The one-second wait makes the cache be rechecked even if no
            // notify arrives.
            while (!cache.isCompleted() && !cache.isAvailable(offset, available) && !stopped) {
                readSourceAsync(getRequest, offset);
                waitForSourceData();
                if (readSourceErrorsCount.get() >= MAX_READ_SOURCE_ATTEMPTS) {
                    readSourceErrorsCount.set(0);
                    maxReadSourceErrors = true;
                    break;
                }
            }
            if (!maxReadSourceErrors) {
                read = cache.read(buffer, offset, available);
            }
            // Reports 100 once when a read finds the cache complete.
            if (cache.isCompleted() && percentsAvailable != 100) {
                percentsAvailable = 100;
                onCachePercentsAvailableChanged(100);
            }
            return read;
        } else {
            // EOF
            return -1;
        }
    }

    private void checkReadSourceErrorsCount() throws ProxyCacheException {
        int errorsCount = readSourceErrorsCount.get();
        if(errorsCount >= MAX_READ_SOURCE_ATTEMPTS) {
            readSourceErrorsCount.set(0);
            throw new ProxyCacheException("Error reading source " + errorsCount + " times");
        }
    }

    public synchronized void shutdown() {
        synchronized (stopLock) {
            Log.d(TAG, "Shutdown proxy for " + source);
            try {
                stopped = true;
                if (sourceReaderExecutor != null) {
                    sourceReaderExecutor.shutdown();
                }
                cache.close();
            } catch (ProxyCacheException e) {
                onError(e);
            }
        }
    }


    private HttpSourceRequireTask currentHttpSourceRequireTask = null;

    /**
     * status moves from PENDING to WORKING and then FINISHED on a normal run. CANCELED is set from
     * outside by cancel(), and the download loops check it between chunks.
     */
    private class HttpSourceRequireTask implements Runnable{
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_WORKING = 1;
        public static final int STATUS_FINISHED = 2;
        public static final int STATUS_CANCELED = 3;

        private int offset;
        private volatile int currentOffset;
        private volatile int status = STATUS_PENDING;

        public HttpSourceRequireTask(int offset){
            this.offset = offset;
            this.currentOffset = offset;
            status = STATUS_PENDING;
        }

        @Override
        public void run() {
            Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " start. currentOffset = " + currentOffset);
            status = STATUS_WORKING;
            try {
                byte[] buffer = new byte[8192];
                // Each pass asks the index for the next gap at or after currentOffset. A null gap
                // means nothing is missing from there on.
                while (!cache.isCompleted() && status != STATUS_CANCELED) {
                    FileCacheIndex.Interval interval = cache.getFileCacheIndex().getNextAbcentInterval(currentOffset);
                    Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " currentOffset = " + currentOffset + " abcentInterval=" + interval);
                    if(interval == null){
                        break;
                    }
                    int lengthToGo = interval.getLength();
                    // Checks for stop before a new connection is opened for the gap.
                    synchronized (stopLock) {
                        if (isStopped()) {
                            return;
                        }
                    }
                    Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " source.open() = " + interval.start + " lengthToGo=" + lengthToGo);
                    source.open(interval.start);
                    currentOffset = interval.start;
                    while (lengthToGo > 0) {
                        int reallyReadCount = source.read(buffer, Math.min(buffer.length, lengthToGo));
                        // A -1 from the source ends this gap early, and the outer loop asks the
                        // index again from where the data stopped.
                        if(reallyReadCount == -1){
                            break;
                        }
                        // Holding stopLock for both the check and the append means that once
                        // readSourceAsync cancels under this lock, or shutdown closes the cache,
                        // this task writes nothing more.
                        synchronized (stopLock) {
                            if (isStopped() || status == STATUS_CANCELED) {
                                return;
                            }
                            cache.append(currentOffset, buffer, reallyReadCount);
                        }
                        lengthToGo -= reallyReadCount;
                        currentOffset += reallyReadCount;
                        notifyNewCacheDataAvailable(currentOffset, cache.getSourceLength());
                    }
                    source.close();
                }
                // Marks the cache complete if the index now covers the whole source.
                tryComplete();
                if (cache.isCompleted()) {
                    onSourceRead();
                }
            } catch (Throwable e) {
                readSourceErrorsCount.incrementAndGet();
                onError(e);
            } finally {
                // Runs even after an early return or a failure. It wakes waiting readers with the
                // end of the cached interval at currentOffset, so read() rechecks at once instead
                // of waiting out its timeout.
                closeSource();
                FileCacheIndex.Interval nextAvailableInterval = cache.getFileCacheIndex().getNextAvailableInterval(currentOffset);
                if(nextAvailableInterval != null) {
                    notifyNewCacheDataAvailable(nextAvailableInterval.end, cache.getSourceLength());
                }
            }
            status = STATUS_FINISHED;
            Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " end. currentOffset = " + currentOffset);
        }

        public int getCurrentOffset() {
            return currentOffset;
        }

        public int getStartOffset() {
            return offset;
        }

        public void cancel(){
            status = STATUS_CANCELED;
        }

        public int status(){
            return status;
        }

        /**
         * The offset can only be moved before run() has set WORKING.
         */
        public void changeOffset(int offset) {
            if(status == STATUS_PENDING) {
                this.offset = offset;
                this.currentOffset = offset;
            }
        }
    }

    /**
     * Reuses or replaces the download task. A null, finished or cancelled task is replaced, and a
     * pending one is retargeted. A working one is restarted only for a backward seek below its
     * start, or a far forward jump. Example: start 0, current 1 MiB, source 20 MiB gives a barrier
     * of 5 MiB, so a request at 6 MiB restarts and one at 4 MiB waits for the running task.
     */
    private synchronized void readSourceAsync(GetRequest getRequest, int offset) throws ProxyCacheException {
        if(!stopped && !cache.isCompleted()) {
            if(currentHttpSourceRequireTask != null && currentHttpSourceRequireTask.status() < HttpSourceRequireTask.STATUS_FINISHED) {
                if(currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_PENDING) {
                    Log.d(TAG, "HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", change offset=" + offset);
                    currentHttpSourceRequireTask.changeOffset(offset);
                } else if(currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_WORKING) {
                    if(offset < currentHttpSourceRequireTask.getStartOffset()
                            || ((offset > currentHttpSourceRequireTask.getCurrentOffset() + NO_CACHE_BARRIER * cache.getSourceLength())
                            && offset >= currentHttpSourceRequireTask.getCurrentOffset() + 2 * 1024 * 1024)) {
                        synchronized (stopLock) {
                            Log.d(TAG, "interrupt old HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + " start offset=" + currentHttpSourceRequireTask.getStartOffset());
                            currentHttpSourceRequireTask.cancel();
                            currentHttpSourceRequireTask = null;
                        }
                        currentHttpSourceRequireTask = new HttpSourceRequireTask(offset);
                        Log.d(TAG, "new HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", offset=" + offset);
                        sourceReaderExecutor.submit(currentHttpSourceRequireTask);
                    }
                }
            } else {
                currentHttpSourceRequireTask = new HttpSourceRequireTask(offset);
                Log.d(TAG, "new HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", offset=" + offset);
                sourceReaderExecutor.submit(currentHttpSourceRequireTask);
            }
        } else {
            Log.d(TAG, "readSourceAsync abort: task stopped or cache.isCompleted()");
        }
    }

    /**
     * The wait is capped at 1000 ms, and an interrupt is turned into a ProxyCacheException.
     */
    private void waitForSourceData() throws ProxyCacheException {
        synchronized (waitLock) {
            try {
                waitLock.wait(1000);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    void notifyNewCacheDataAvailable(long cacheAvailable, long sourceAvailable) {
        onCacheAvailable(cacheAvailable, sourceAvailable);

        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Callers pass a byte position as cacheAvailable: 2500 of 10000 gives 25 percent, and a
     * zero-length source counts as 100. With an unknown, negative length the value is stored but
     * no listener is told.
     */
    protected void onCacheAvailable(long cacheAvailable, long sourceLength) {
        boolean zeroLengthSource = sourceLength == 0;
        int percents = zeroLengthSource ? 100 : (int) ((cacheAvailable * 100) / sourceLength);
        boolean percentsChanged = percents != percentsAvailable;
        boolean sourceLengthKnown = sourceLength >= 0;
        if (sourceLengthKnown && percentsChanged) {
            onCachePercentsAvailableChanged(percents);
        }
        percentsAvailable = percents;
    }

    private void onSourceRead() {
        // guaranteed notify listeners after source read and cache completed
        percentsAvailable = 100;
        onCachePercentsAvailableChanged(percentsAvailable);
    }

    /**
     * Skipped once the proxy has stopped. It is held under stopLock so that completing cannot
     * overlap shutdown's cache.close.
     */
    void tryComplete() throws ProxyCacheException {
        synchronized (stopLock) {
            if (!isStopped() && cache.isIndexCompleted()) {
                cache.complete();
            }
        }
    }

    /**
     * An interrupt on the calling thread also counts as stopped.
     */
    boolean isStopped() {
        return Thread.currentThread().isInterrupted() || stopped;
    }

    void closeSource() {
        try {
            source.close();
        } catch (ProxyCacheException e) {
            onError(new ProxyCacheException("Error closing source " + source, e));
        }
    }

    /**
     * Interruptions are logged at debug level and other errors at error level. Nothing is
     * rethrown.
     */
    final void onError(final Throwable e) {
        boolean interruption = e instanceof InterruptedProxyCacheException;
        if (interruption) {
            Log.d(TAG, "ProxyCache is interrupted");
        } else {
            Log.e(TAG, "ProxyCache error", e);
        }
    }


    public void registerCacheListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    /**
     * Sends the cache file, URL and percentage to the listener, and does nothing when no listener
     * is registered.
     */
    protected void onCachePercentsAvailableChanged(int percents) {
        if(listener != null) {
            Log.d(TAG, "cache for url: " + source.getUrl() + " percents" + percents);
            listener.onCacheAvailable(cache.file, source.getUrl(), percents);
        }
    }
}
