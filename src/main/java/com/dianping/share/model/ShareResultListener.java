package com.dianping.share.model;

/**
 * Hears how a share ended: the channel's name and "success", "cancel" or "fail".
 */
public interface ShareResultListener {

    void onResult(String channel, String result);
}
