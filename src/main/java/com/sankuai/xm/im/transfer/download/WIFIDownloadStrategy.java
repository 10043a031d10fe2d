/*
 * Download policy for Wi-Fi, reached through one shared instance. It allows three concurrent
 * downloads. needDownload applies only the seven-day age rule, with no URL, path or group-session
 * checks. The comparator ranks higher priority first, then requests whose session is current, then
 * older timestamps. Lookups in the session processor happen during each comparison.
 */
package com.sankuai.xm.im.transfer.download;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.SessionProcessor;

import java.util.Comparator;

public class WIFIDownloadStrategy implements IDownloadStrategy {
    private static WIFIDownloadStrategy instance = new WIFIDownloadStrategy();

    public static WIFIDownloadStrategy getInstance() {
        return instance;
    }

    private SortByPriority mSortByPriority = new SortByPriority();

    @Override
    public int getMaxConcurrentCount() {
        return 3;
    }

    @Override
    public boolean needDownload(DownloadRequest request) {
        // A null request is rejected and a request without a message is accepted. Otherwise the
        // request is rejected only if its priority is not 1 and getSts() is at least 604,800,000
        // ms (seven days) in the past. A future timestamp never counts as old.
        boolean availability = true;
        if (request == null) {
            availability = false;
        } else if (request.getMessage() == null) {
            availability = true;
        } else {
            long current = System.currentTimeMillis();
            if (request.getPriority() != 1 && current > request.getMessage().getSts() && current - request.getMessage().getSts() >= 7 * 24 * 60 * 60 * 1000) {
                availability = false;
            }
        }
        return availability;
    }

    @Override
    public Comparator getComparator() {
        return mSortByPriority;
    }

    public class SortByPriority implements Comparator<DownloadRequest> {
        @Override
        public int compare(DownloadRequest lhs, DownloadRequest rhs) {
            boolean lIsInChat = false;
            boolean rIsInChat = false;
            // The session lookup runs only when both sides carry a message. If either side has no
            // message, both flags stay false and ties fall through to the timestamp.
            if (lhs.getMessage() != null && rhs.getMessage() != null) {
                SessionProcessor sessionProcessor = IMClient.getInstance().getSessionProcessor();
                lIsInChat = sessionProcessor.isInSession(SessionId.obtain(lhs.getMessage().getChatId(), lhs.getMessage().getPeerUid(), lhs.getMessage().getCategory(), lhs.getMessage().getPeerAppId(), lhs.getMessage().getChannel()));
                rIsInChat = sessionProcessor.isInSession(SessionId.obtain(rhs.getMessage().getChatId(), rhs.getMessage().getPeerUid(), rhs.getMessage().getCategory(), rhs.getMessage().getPeerAppId(), rhs.getMessage().getChannel()));
            }
            long tamp = lhs.getTamp() - rhs.getTamp();

            int comparator;
            // Example: at equal priority, an lhs in the current chat against an rhs outside it
            // gives -1, so lhs goes first. If both or neither are in the chat, tamps 300 and 100
            // give a difference of 200 and a result of 1, so rhs goes first. The result depends on
            // which session is current at the moment compare runs.
            if (lhs.getPriority() < rhs.getPriority()) {
                comparator = 1;
            } else if (lhs.getPriority() > rhs.getPriority()) {
                comparator = -1;
            } else if (lIsInChat && !rIsInChat) {
                comparator = -1;
            } else if (!lIsInChat && rIsInChat) {
                comparator = 1;
            } else if (tamp > 0) {
                comparator = 1;
            } else if (tamp < 0) {
                comparator = -1;
            } else {
                comparator = 0;
            }

            return comparator;
        }
    }
}
