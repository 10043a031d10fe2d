package com.dianping.parrot.parrotlib.callback;

/**
 * Result of a media upload: the url the server stored it under, or a failure.
 */
public interface UploadMediaListener {
    void onSuccess(String url);

    void onFailure();
}
