package com.meituan.android.common.kitefly;

import android.content.Context;

import java.util.List;

/**
 * Last link of KiteFly's chain. A status-2 record goes on to the pickup files; any other is
 * cached, and the cache is uploaded once REQUEST_THRESHOLD records wait or REQUEST_GAP minutes
 * have passed since the last upload.
 */
class LogReportProcessor extends LogProcessor {
    private long lastUpload;

    LogReportProcessor(Context context, LogCacher cacher, LogUploader uploader) {
        super(context, cacher, uploader);
        mNext = new LogPickupProcessorNew(context, cacher, uploader);
    }

    @Override
    boolean process(Log log) {
        if (log == null) return false;
        if (log.status == 2) {
            return super.process(log);
        }
        boolean cached = justcachingInDB(log);
        uploadIfDue();
        return cached;
    }

    @Override
    boolean process(List<Log> logs) {
        boolean result = true;
        for (Log log : logs) {
            if (log.status == 2) {
                result &= super.process(log);
            } else {
                result &= justcachingInDB(log);
            }
        }
        uploadIfDue();
        return result;
    }

    private void uploadIfDue() {
        long now = System.currentTimeMillis();
        if (mCacher.count() >= REQUEST_THRESHOLD || now - lastUpload >= REQUEST_GAP * 60 * 1000L) {
            lastUpload = now;
            reportCachedLog();
        }
    }
}
