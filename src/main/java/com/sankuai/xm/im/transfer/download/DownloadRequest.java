/*
 * Describes one download job: the source URL, the local target path, an optional media message, a
 * priority, a retry count and a file type. The two shorter constructors delegate to the full one
 * with priority 1. The timestamp comes from the message's getCts() when a message is given, or
 * from the clock otherwise. Requests with the same URL and local path are equal whatever their
 * other fields.
 */
package com.sankuai.xm.im.transfer.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.xm.im.message.bean.MediaMessage;

public class DownloadRequest implements Comparable<DownloadRequest> {
    private MediaMessage message;
    private String url;
    private String localPath;
    private int priority; // 值越大优先级越高
    /**
     * Secondary sort key for both strategy comparators. At equal priority, the smaller value is
     * ordered first, so older requests come before newer ones.
     */
    private long tamp;
    private int retries; // 已重试次数
    private int fileType;

    /**
     * With no message, the timestamp is the creation time. Both strategies then accept the request
     * without further checks.
     */
    public DownloadRequest(String url, String localPath, int fileType) {
        this(null, url, localPath, 1, fileType);
    }

    public DownloadRequest(MediaMessage message, String url, String localPath, int fileType) {
        this(message, url, localPath, 1, fileType);
    }

    public DownloadRequest(MediaMessage message, String url, String localPath, int priority, int fileType) {
        this.message = message;
        this.priority = priority;
        this.localPath = localPath;
        this.url = url;
        this.retries = 0;
        this.fileType = fileType;
        // A null message falls back to the current time, so the request sorts after any
        // already-queued request that has the same priority.
        if (message == null) {
            this.tamp = System.currentTimeMillis();
        } else {
            this.tamp = message.getCts();
        }
    }

    public void addRetries() {
        this.retries++;
    }

    public int getRetries() {
        return this.retries;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getTamp() {
        return tamp;
    }

    public MediaMessage getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public int compareTo(@NonNull DownloadRequest another) {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadRequest) {
            DownloadRequest downloadRequest = (DownloadRequest) o;
            // TextUtils.equals treats two nulls as equal. Message, priority, retries and file type
            // are not compared, so a second request for the same URL and path matches the first.
            return TextUtils.equals(this.url, downloadRequest.getUrl()) && TextUtils.equals(this.localPath, downloadRequest.getLocalPath());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal requests hash alike. A null
        // field contributes 0.
        int result = url == null ? 0 : url.hashCode();
        result = 31 * result + (localPath == null ? 0 : localPath.hashCode());
        return result;
    }
}
