/*
 * Base for loader tasks that carry a session and record their creation time on the monotonic
 * elapsedRealtime clock. Its run raises the current thread to maximum priority and returns early
 * when the session has no entries left; it does no loading itself.
 */
package com.dianping.imagemanager.image.loader;

import android.os.SystemClock;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

/**
 *
 * tasks handled by all ImageLoaders record their creation timestamp
 *
 */

abstract class BaseTask<Request extends BaseImageRequest,Session extends BaseSession<Request>> implements Runnable{
    public final Session session;
    protected long createAtTimestamp;

    public BaseTask(Session session){
        this.createAtTimestamp = SystemClock.elapsedRealtime();
        this.session = session;
    }

    @Override
    public void run(){
        // force run task with max priority
        if(Thread.currentThread().getPriority() != Thread.MAX_PRIORITY){
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        }
        if(this.session != null && this.session.isEmpty()){
            return;
        }
    }
}
