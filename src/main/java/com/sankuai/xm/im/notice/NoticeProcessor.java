/*
 * Keeps a set of notice listeners and delivers each received batch of notices to every one of
 * them. Register, unregister and snapshot share this object's lock. Dispatch loops over a copy
 * taken under that lock, so listener callbacks run outside it and may register or unregister
 * without disturbing the loop.
 */
package com.sankuai.xm.im.notice;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.utils.IMUtils;

import java.util.HashSet;
import java.util.List;

public class NoticeProcessor {

    // 接收通知监听列表
    private HashSet<IMClient.ReceiveNoticeListener> mReceiveNoticeListeners = new HashSet<>();

    public synchronized void registerReceiveNoticeListener(IMClient.ReceiveNoticeListener listener) {
        mReceiveNoticeListeners.add(listener);
    }

    public synchronized void unregisterReceiveNoticeListener(IMClient.ReceiveNoticeListener listener) {
        mReceiveNoticeListeners.remove(listener);
    }

    public synchronized HashSet<IMClient.ReceiveNoticeListener> getReceiveNoticeListeners() {
        // Returns a new set so callers can iterate without holding the lock.
        HashSet<IMClient.ReceiveNoticeListener> receiveNoticeListeners = new HashSet<>();
        receiveNoticeListeners.addAll(mReceiveNoticeListeners);
        return receiveNoticeListeners;
    }

    public void onReceiveNotices(List<IMNotice> imNoticeList) {
        // Only a null list is dropped; an empty list is still passed to listeners.
        if (imNoticeList == null) {
            return;
        }
        HashSet<IMClient.ReceiveNoticeListener> receiveNoticeListeners = getReceiveNoticeListeners();
        for (IMClient.ReceiveNoticeListener listener : receiveNoticeListeners) {
            listener.onReceived(imNoticeList);
        }
    }

    public void onReceiveNotice(IMNotice mNotice) {
        if (mNotice == null) {
            return;
        }
        // A single notice is wrapped in a list so it reaches listeners through the same path as a
        // batch.
        List<IMNotice> noticeList = IMUtils.asList(mNotice);
        onReceiveNotices(noticeList);
    }
}
