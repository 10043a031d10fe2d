package com.dianping.imagemanager.utils.uploadphoto;

/**
 * Gets a new upload token (from the server) when there is no valid one; null when it can't.
 * Called off the main thread.
 */
public interface UploadTokenParser {

    UploadToken requireToken();
}
