/*
 * Callback contract for one download cell: start, progress in current and total bytes, finish and
 * failure.
 */
package com.dianping.starman.listener;

import com.dianping.starman.DownloadCell;

public interface DownloadCellListener {
    void onCellStart(DownloadCell cell);

    void onCellProcess(DownloadCell cell, long curBytes, long totalBytes);

    void onCellFinish(DownloadCell cell);

    void onCellFail(DownloadCell cell);
}
