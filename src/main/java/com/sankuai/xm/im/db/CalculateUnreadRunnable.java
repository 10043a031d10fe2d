package com.sankuai.xm.im.db;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;

/**
 * Computes one session's unread count on the DB queue and stores it in result, which callers read
 * once the runnable has run.
 */
class CalculateUnreadRunnable implements Runnable {
    final MessageDBProxy messageDBProxy;
    final SessionId sessionId;
    final long earliestUnreadStamp;
    final ResultValue result;

    CalculateUnreadRunnable(MessageDBProxy messageDBProxy, SessionId sessionId, long earliestUnreadStamp, ResultValue result) {
        this.messageDBProxy = messageDBProxy;
        this.sessionId = sessionId;
        this.earliestUnreadStamp = earliestUnreadStamp;
        this.result = result;
    }

    @Override
    public void run() {
        int unread = messageDBProxy.calculateUnreadOnQueue(sessionId, earliestUnreadStamp);
        result.setValue(unread);
        IMLog.i("MessageDBProxy::::calculateUnread, session=" + sessionId.getIDKey() + ",unread=" + unread);
    }
}
