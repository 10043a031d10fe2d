package com.dianping.imagemanager.image.loader;

/**
 * Factory to create Session
 *
 */
interface SessionFactory<Session extends BaseSession> {

    /**
     * The shown loader implementation returns a new, empty session on every call.
     */
    Session createSession();
}
