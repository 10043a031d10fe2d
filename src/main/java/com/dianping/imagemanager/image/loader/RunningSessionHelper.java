/*
 * Declares one callback, onSessionEmpty, which receives a session's cache key.
 */
package com.dianping.imagemanager.image.loader;

interface RunningSessionHelper {

    void onSessionEmpty(String cacheKey);
}
