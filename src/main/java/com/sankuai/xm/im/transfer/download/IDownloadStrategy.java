package com.sankuai.xm.im.transfer.download;

import java.util.Comparator;

/**
 * Download rules of one network type: how many jobs run at once, which requests are fetched and
 * in which order.
 */
public interface IDownloadStrategy {

    int getMaxConcurrentCount();

    boolean needDownload(DownloadRequest request);

    Comparator getComparator();
}
