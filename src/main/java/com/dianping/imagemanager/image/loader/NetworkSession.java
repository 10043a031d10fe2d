/*
 * Holds the shared network state for one image session: the HTTP request, the URL actually
 * requested, a stack of fallback URLs, the Starman download task, its timing and its raw result.
 * When an entry asking for auto retry is added, retry turns on for the whole session. When URL
 * completion changes a target, setHttpRequestTargetUrl keeps the uncompleted target as a fallback.
 * getNextUrl hands these fallbacks out one at a time after a failed download.
 */
package com.dianping.imagemanager.image.loader;

import android.text.TextUtils;

import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.BasicHttpRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.FullRequestHandle;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.HttpRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.HttpResponse;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompletionHelper;
import com.dianping.starman.DownloadTask;

import java.util.Stack;

/**
 * Session for NetworkImageLoader
 *
 */
class NetworkSession extends BaseSession<NetworkImageRequest> {

    public FullRequestHandle<HttpRequest, HttpResponse> serviceHandler;
    public DownloadTask downloadTask;
    /**
     * The Starman loader first stores the negated start time here, then adds the finish time,
     * leaving the elapsed milliseconds.
     */
    public long downloadTimeCost;
    /**
     * The Starman loader stores the downloaded file's absolute path here as a String.
     */
    public Object downloadResult;
    /**
     * Set once a fallback URL from getNextUrl is being downloaded.
     */
    public boolean isBackupUrl;
    private boolean isAutoRetry = false;
    private BasicHttpRequest dpHttpRequest;
    /**
     * Created lazily; as a stack, the most recently pushed target is handed out first.
     */
    private Stack<String> backupUrls;
    /**
     * Null means no URL was chosen yet, and getRequireUrl then falls back to the origin URL.
     */
    private String requireUrl;

    @Override
    public synchronized boolean add(SessionEntry<NetworkImageRequest> sessionEntry) {
        // Retry is sticky: only a successful add can set it, and nothing in this class clears it.
        boolean result = super.add(sessionEntry);
        if (result && sessionEntry.request.isAutoRetry()) { // 暂时只要sesson中有其中一个满足autoRetry，则整个session都autoRetry
            isAutoRetry = true;
        }
        return result;
    }

    public boolean isAutoRetry() {
        return isAutoRetry;
    }

    public BasicHttpRequest getHttpRequest() {
        if (dpHttpRequest == null) {
            // Builds the request lazily from the origin URL on first access.
            setHttpRequestTargetUrl(getOriginUrl());
        }
        return dpHttpRequest;
    }

    public void setHttpRequestTargetUrl(String target) {
        // If completion returns a non-empty URL that differs from the target, the target is saved
        // as a fallback. An empty or unchanged result pushes nothing, and requireUrl still takes
        // the completed value.
        String autoCompletedUrl = UrlCompletionHelper.completeUrl(target, getMaxWidth(), getMaxHeight());
        if (!TextUtils.isEmpty(autoCompletedUrl) && !autoCompletedUrl.equals(target)) {
            if (backupUrls == null) {
                backupUrls = new Stack<String>();
            }
            backupUrls.push(target);
        }
        requireUrl = autoCompletedUrl;
        dpHttpRequest = new BasicHttpRequest(autoCompletedUrl, "GET", null, null, 10000L);
    }

    public void setHttpRequest(BasicHttpRequest reuqest) {
        // Keeps requireUrl in step with the supplied request so both name the same URL.
        requireUrl = reuqest.url();
        dpHttpRequest = reuqest;
    }

    public void setRequireUrl(String url) {
        requireUrl = url;
    }

    public String getRequireUrl() {
        return requireUrl == null ? getOriginUrl() : requireUrl;
    }

    public String getNextUrl() {
        // Pop removes the URL, so each fallback is handed out at most once; returns null when none
        // remain.
        return (backupUrls != null && backupUrls.size() > 0) ? backupUrls.pop() : null;
    }

}
