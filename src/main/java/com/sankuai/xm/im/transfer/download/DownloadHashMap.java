/*
 * Keeps active DownloadRequest objects keyed by integer tag, with every method synchronized on the
 * instance so callers on different threads see one consistent map. Lookups by url scan all entries
 * linearly with the null-aware TextUtils.equals. adjustMap prunes entries against a
 * CommonTransferManager, keeping only tags whose transfer context still exists and points at the
 * same url.
 */
package com.sankuai.xm.im.transfer.download;

import android.text.TextUtils;

import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.transfer.CommonTransferManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base hashmap
 */
public class DownloadHashMap {

    private Map<Integer, DownloadRequest> mCurrentMap = new HashMap<>();

    /**
     * Returns true when the tag already held a request, which this call replaces.
     */
    public boolean put(int tag, DownloadRequest request) {
        synchronized (this) {
            return mCurrentMap.put(tag, request) != null;
        }
    }

    public DownloadRequest remove(int tag) {
        synchronized (this) {
            return mCurrentMap.remove(tag);
        }
    }

    /**
     * Only the first matching entry in HashMap iteration order is removed, so with duplicate urls
     * which one goes is unspecified.
     */
    public DownloadRequest remove(String url) {
        synchronized (this) {
            int tempKey = -1;
            for (int key : mCurrentMap.keySet()) {
                if (TextUtils.equals(mCurrentMap.get(key).getUrl(), url)) {
                    tempKey = key;
                    break;
                }
            }
            return mCurrentMap.remove(tempKey);
        }
    }

    public DownloadRequest get(int key) {
        synchronized (this) {
            return mCurrentMap.get(key);
        }
    }

    public void clear() {
        synchronized (this) {
            mCurrentMap.clear();
        }
    }

    /**
     * Returns true on the first entry whose url matches; an empty map gives false.
     */
    public boolean contains(String url) {
        synchronized (this) {
            boolean isExist = false;
            for (int key : mCurrentMap.keySet()) {
                if (TextUtils.equals(mCurrentMap.get(key).getUrl(), url)) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }
    }

    public int size() {
        synchronized (this) {
            return mCurrentMap.size();
        }
    }

    public void adjustMap(CommonTransferManager manager) {
        synchronized (this) {
            // keep only requests whose transfer context still matches the url
            Map<Integer, DownloadRequest> insertMap = new HashMap<>();
            for (int key : mCurrentMap.keySet()) {
                DownloadRequest request = mCurrentMap.get(key);
                final TransferContext transferContext = manager.getTransferContext(key);
                // Example: tag 5 holding url A is kept if the manager's context for 5 has url A,
                // and dropped if that context is missing or has url B.
                if (transferContext != null && transferContext.getFileInfo().getUrl().equals(request.getUrl())) {
                    insertMap.put(key, request);
                }
            }
            mCurrentMap.clear();
            mCurrentMap.putAll(insertMap);
        }
    }
}
