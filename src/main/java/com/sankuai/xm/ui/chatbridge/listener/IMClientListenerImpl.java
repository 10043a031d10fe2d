/*
 * Bridges IM client callbacks to the UI listeners registered in ListenerManager. Session changes
 * and deletions are converted to UIChatlistInfo objects and delivered on the UI thread to every
 * session-list listener. Received messages are posted to the UI thread and given only to the
 * session fragment listener registered under SessionCenter's current chat activity id. Download
 * success, failure and progress go to every download listener on the thread that reported them,
 * and state changes are ignored.
 */
package com.sankuai.xm.ui.chatbridge.listener;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.chatbridge.UIMessageHandler;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.service.DownloadUIListener;
import com.sankuai.xm.ui.service.ISessionFragmentListener;
import com.sankuai.xm.ui.service.ISessionListFragmentListener;
import com.sankuai.xm.ui.session.SessionCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IMClientListenerImpl implements
        IMClient.OnSessionChangeListener,
        IMClient.ReceiveMessageListener,
        DownloadOperationListener {

    @Override
    public void onSessionChanged(final List<Session> sessionList) {
        // A null or empty list is only logged as an error, and no listener is notified.
        if (sessionList != null && !sessionList.isEmpty()) {
            UILog.d("IMClientListenerImpl.onSessionChange,chat=" + sessionList.size());
            // Conversion and dispatch both happen inside the runnable, so the listener map is read
            // when the UI thread runs it, not when the callback arrives.
            ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A new list is built for each event, and every listener in the loop receives
                    // that same instance.
                    ArrayList<UIChatlistInfo> uiChatListInfos = new ArrayList<>();
                    uiChatListInfos.addAll(UIMessageHandler.chatList2UIChatlistInfos(sessionList));

                    ConcurrentHashMap<String, ISessionListFragmentListener>
                            mIChatFragmentListeners = ListenerManager.getInstance().getISessionListFragmentListeners();
                    // Iterating a ConcurrentHashMap view is weakly consistent, so listeners can
                    // register or unregister during the loop without a
                    // ConcurrentModificationException.
                    for (ISessionListFragmentListener listener : mIChatFragmentListeners.values()) {
                        listener.onChatListChange(uiChatListInfos);
                    }
                }
            });
        } else {
            UILog.e("IMClientListenerImpl.onSessionChange,chats=null");
        }
    }

    @Override
    public void onSessionDeleted(final List<Session> sessionList) {
        if (sessionList != null && !sessionList.isEmpty()) {
            UILog.d("IMClientListenerImpl.onSessionDeleted,chat=" + sessionList.size());
            ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<UIChatlistInfo> uiChatListInfos = new ArrayList<>();
                    uiChatListInfos.addAll(UIMessageHandler.chatList2UIChatlistInfos(sessionList));

                    ConcurrentHashMap<String, ISessionListFragmentListener>
                            mIChatFragmentListeners = ListenerManager.getInstance().getISessionListFragmentListeners();
                    for (ISessionListFragmentListener listener : mIChatFragmentListeners.values()) {
                        listener.onChatListDelete(uiChatListInfos);
                    }
                }
            });
        } else {
            UILog.e("IMClientListenerImpl.onSessionDeleted,chats=null");
        }
    }

    @Override
    public void onReceived(final List<IMMessage> messages, boolean isBackPull) {
        // Only null is dropped here; an empty list is still posted and handed to the listener.
        if (null == messages) {
            return;
        }

        // 异步到UI线程
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
               // The listener is looked up when the task runs. If no fragment is registered under
               // the current chat activity id, the messages are not delivered through this path.
               ISessionFragmentListener chatFragmentListener =
                       ListenerManager.getInstance().getISessionFragmentListener(
                               SessionCenter.getInstance().getChatActivityID());

                if (chatFragmentListener != null) {
                    chatFragmentListener.onRecvMessageUIRes(messages);
                }
            }
        });
    }

    /**
     * Unlike the session callbacks, this is not moved to the UI thread; listeners run on whichever
     * thread reports the download.
     */
    @Override
    public void onSuccess(String url, String localPath) {
        ConcurrentHashMap<String, DownloadUIListener>
                mDownloadListeners = ListenerManager.getInstance().getDownloadListeners();

        for (DownloadUIListener listener : mDownloadListeners.values()) {
            listener.onSuccess(url, localPath);
        }

    }

    @Override
    public void onFailure(String url, String localPath, int code, String extras) {
        ConcurrentHashMap<String, DownloadUIListener>
                mDownloadListeners = ListenerManager.getInstance().getDownloadListeners();

        for (DownloadUIListener listener : mDownloadListeners.values()) {
            // localPath is not passed on; listeners get only the url, the code and the extras.
            listener.onFailure(url, code, extras);
        }
    }

    /**
     * State changes are deliberately not forwarded to any listener.
     */
    @Override
    public void onStateChanged(String url, String localPath, int state) {

    }

    @Override
    public void onProgress(String url, String localPath, int percent) {
        ConcurrentHashMap<String, DownloadUIListener>
                mDownloadListeners = ListenerManager.getInstance().getDownloadListeners();

        for (DownloadUIListener listener : mDownloadListeners.values()) {
            // As with failures, listeners receive only the url and the percent, not the local
            // path.
            listener.onProgress(url, percent);
        }

    }
}
