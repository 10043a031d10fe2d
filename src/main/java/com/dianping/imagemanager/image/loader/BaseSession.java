/*
 * Groups every caller waiting on one image request into a session, so the image is loaded once and
 * handed to all of them. initSession copies the first request's URL, cache and content settings
 * and must run before the other methods. add then queues each new entry and widens the session's
 * target size and decode format to cover all entries. Loaders read these aggregates, deliver
 * results by walking getIterator, and drop each entry with remove. Once the queue is empty, remove
 * marks the session FINISHED and reports its request key to the RunningSessionHelper. add and
 * remove lock the session itself, the same monitor a task holds while delivering.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

abstract class BaseSession<Request extends BaseImageRequest>{
    // ----- request related fields
    public Request peekRequest;
    private String originUrl;
    private ImageUri imageUri;
    private String cacheKey;
    private long cacheType;
    private boolean isDiskCacheEnabled;
    private String requestKey;
    private RunningSessionHelper runningSessionHelper;
    private int contentType;
    /**
     * Largest width and height asked for by any queued entry; they only grow, so one decode fits
     * every caller.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private boolean shouldMonitorPerf = false;
    /**
     * Turns true once any entry asks for ARGB8888 or carries an image processor, and never goes
     * back to false.
     */
    private boolean isARGB8888 = false;
    private CacheBucket cacheBucket;

    // ----- session related fields ------
    private SessionState state;
    private Queue<SessionEntry<Request>> sessionEntryQueue;

    /**
     * Disk caching starts on; initSession replaces it with cacheType > 0, so a cache type of 0 or
     * less turns it off.
     */
    public BaseSession(){
        isDiskCacheEnabled = true;
    }

    /**
     * Returns what add returns for the first entry. It builds a fresh queue and resets state to
     * INIT, but leaves the size and ARGB8888 aggregates as they were.
     */
    public boolean initSession(SessionEntry<Request> sessionEntry, RunningSessionHelper runningSessionHelper){
        this.peekRequest = sessionEntry.request;
        this.originUrl = this.peekRequest.url();
        this.imageUri = peekRequest.imageUri();
        this.shouldMonitorPerf = peekRequest.isMonitorPerfEnabled();
        this.cacheType = peekRequest.getCacheType();
        this.requestKey = peekRequest.getRequestKey();
        this.contentType = peekRequest.getContentType();
        this.cacheBucket = peekRequest.getCacheBucket();
        sessionEntryQueue = new ConcurrentLinkedQueue<>();
        state = SessionState.INIT;
        this.runningSessionHelper = runningSessionHelper;
        isDiskCacheEnabled = cacheType > 0L;
        return add(sessionEntry);
    }

    public long getCacheType() {
        return cacheType;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Computed lazily from the first request and then kept; calling this before initSession fails
     * because peekRequest is still null.
     */
    public String getCacheKey() {
        if (cacheKey == null) {
            cacheKey = peekRequest.getDiskCacheKey();
        }
        return cacheKey;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState state) {
        this.state = state;
    }

    /**
     * A session counts as running only after it leaves INIT and before it reaches FINISHED.
     */
    public boolean isRunning() {
        return state != SessionState.INIT && state != SessionState.FINISHED;
    }

    public int size() {
        return sessionEntryQueue.size();
    }

    /**
     * Returns false without queuing when the same listener object, compared by identity, is
     * already queued, and true otherwise. Example: entries of 100x200 and then 300x50 leave the
     * maximums at 300x200.
     */
    public synchronized boolean add(SessionEntry<Request> sessionEntry){
        boolean canNotAdd = true;
        for(SessionEntry<Request> entry : sessionEntryQueue) {
            if (entry.callbackListener == sessionEntry.callbackListener) {
                canNotAdd = false;
                return canNotAdd;
            }
        }

        // record max supported size & decode type for session
        if (sessionEntry.request.getWidth() > maxWidth) {
            maxWidth = sessionEntry.request.getWidth();
        }

        if (sessionEntry.request.getHeight() > maxHeight) {
            maxHeight = sessionEntry.request.getHeight();
        }

        if (sessionEntry.request.isARGB8888() || sessionEntry.request.getImageProcessor() != null) {
            isARGB8888 = true;
        }

        sessionEntryQueue.add(sessionEntry);
        return canNotAdd;
    }

    /**
     * The iterator must come from getIterator. The emptiness check after removal is what ends the
     * session and tells the helper to forget this request key.
     */
    public synchronized void remove(Iterator<SessionEntry<Request>> iterator) {
        iterator.remove();
        if (isEmpty()) {
            setState(SessionState.FINISHED);
            runningSessionHelper.onSessionEmpty(requestKey);
        }
    }

    public boolean isEmpty() {
        return sessionEntryQueue.isEmpty();
    }

    public Iterator<SessionEntry<Request>> getIterator() {
        return sessionEntryQueue.iterator();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public boolean isARGB8888() {
        return isARGB8888;
    }

    public boolean isDiskCacheEnabled() {
        return isDiskCacheEnabled;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public ImageUri getImageUri () {
        return imageUri;
    }

    public boolean isMonitorPerfEnabled() {
        return shouldMonitorPerf;
    }

    public CacheBucket getCacheBucket() {
        return cacheBucket;
    }
}
