/*
 * Download policy for mobile networks, reached through one shared instance. It allows at most two
 * concurrent downloads and filters requests through needDownload. Its comparator orders the queue
 * by priority, highest first, then by timestamp, oldest first.
 */
package com.sankuai.xm.im.transfer.download;

import android.text.TextUtils;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.session.SessionId;

import java.util.Comparator;

public class MobileDownloadStrategy implements IDownloadStrategy {

    private static MobileDownloadStrategy instance = new MobileDownloadStrategy();

    public static MobileDownloadStrategy getInstance() {
        return instance;
    }

    private SortByTimestamp sSortByTimestamp = new SortByTimestamp();

    @Override
    public int getMaxConcurrentCount() {
        return 2;
    }

    @Override
    public boolean needDownload(DownloadRequest request) {
        // A null request is rejected, and a request without a message is always accepted, even
        // with an empty URL. A request with a message is rejected if its URL or path is empty, if
        // it is old, or if it belongs to a group outside the current session. Priority 1 skips
        // both the age rule and the group rule.
        boolean availability = true;
        if (request == null) {
            availability = false;
        } else if (request.getMessage() == null) {
            availability = true;
        } else if (TextUtils.isEmpty(request.getUrl()) || TextUtils.isEmpty(request.getLocalPath())) {
            availability = false;
        } else {
            long current = System.currentTimeMillis();
            // 7*24*60*60*1000 is 604,800,000 ms and fits in an int. A non-priority-1 request whose
            // getSts() is eight days old is rejected. The current > sts test stops a timestamp
            // ahead of the clock from counting as old.
            if (request.getPriority() != 1 && current > request.getMessage().getSts() && current - request.getMessage().getSts() >= 7 * 24 * 60 * 60 * 1000) {
                availability = false;
            }
            // 群消息不在当前会话中时不下载
            boolean sessionIn = IMClient.getInstance().getSessionProcessor()
                    .isInSession(SessionId.obtain(request.getMessage().getChatId(), request.getMessage().getPeerUid(), request.getMessage().getCategory(), request.getMessage().getPeerAppId(), request.getMessage().getChannel()));
            if (request.getMessage().getCategory() == IMConstant.Message.CATEGORY_GROUP && !sessionIn && request.getPriority() != 1) {
                availability = false;
            }
        }
        return availability;
    }

    @Override
    public Comparator getComparator() {
        return sSortByTimestamp;
    }

    public class SortByTimestamp implements Comparator<DownloadRequest> {

        @Override
        public int compare(DownloadRequest lhs, DownloadRequest rhs) {
            // Example: lhs priority 2 against rhs priority 1 gives -1, so lhs goes first. At equal
            // priority, tamps 100 and 200 give a difference of -100 and a result of -1, so the
            // older request goes first. Only the sign of the long difference is used, so no cast
            // can overflow.
            long tamp = lhs.getTamp() - rhs.getTamp();
            int comparator = 0;
            if (lhs.getPriority() < rhs.getPriority()) {
                comparator = 1;
            } else if (lhs.getPriority() > rhs.getPriority()) {
                comparator = -1;
            } else if (tamp > 0) {
                comparator = 1;
            } else if (tamp < 0) {
                comparator = -1;
            }

            return comparator;
        }
    }
}
