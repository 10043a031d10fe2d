package com.dianping.imagemanager.image.loader;

/**
 * Stages of a load session: created, reading the disk cache, downloading, decoding, done.
 */
enum SessionState {
    INIT,
    CACHE_CHECKING,
    HTTP_REQUIRING,
    DECODING,
    FINISHED
}
