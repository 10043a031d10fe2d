package com.dianping.videoview.utils.cellularfree;

/**
 * Told whether the current mobile data is free (a carrier's free-data plan) for video.
 */
public interface CheckFreeCallBack {

    void onCheckCallback(boolean free);
}
