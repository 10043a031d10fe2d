package com.dianping.parrot.kit.mvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Timed pulls of the chat kit, on the main thread. Each timer fires once: the chat window re-arms
 * it with every pull's answer (the server's rangeTime or pollingTime), the chat list with every
 * list answer. Setting a timer replaces the one before; the screens stop theirs when hidden. The
 * presenter is held weakly, so a timer never keeps a closed screen alive.
 */
public class PollingService {

    /**
     * Default seconds between two pulls.
     */
    public static int pollingTime = 5;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pullMessageTask;
    private static Runnable userChatListTask;

    private PollingService() {
    }

    /**
     * Pulls the chat's new messages once, second seconds from now (pollingTime when second is not
     * positive).
     */
    public static synchronized void setPullMessagePollingTime(Context context,
                                                              final WeakReference<? extends IChatPresenter> presenter,
                                                              int second) {
        stopPullMessagePolling(context);
        pullMessageTask = new Runnable() {
            @Override
            public void run() {
                synchronized (PollingService.class) {
                    if (pullMessageTask == this) {
                        pullMessageTask = null;
                    }
                }
                IChatPresenter chatPresenter = presenter != null ? presenter.get() : null;
                if (chatPresenter != null) {
                    chatPresenter.pullNewMessage();
                }
            }
        };
        handler.postDelayed(pullMessageTask, delayMillis(second));
    }

    public static synchronized void stopPullMessagePolling(Context context) {
        if (pullMessageTask != null) {
            handler.removeCallbacks(pullMessageTask);
            pullMessageTask = null;
        }
    }

    /**
     * Pulls the chat list once, second seconds from now (pollingTime when second is not positive).
     */
    public static synchronized void setUserChatListPollingTime(Context context,
                                                               final WeakReference<? extends IUserChatListPresenter> presenter,
                                                               int second) {
        stopUserChatListPolling(context);
        userChatListTask = new Runnable() {
            @Override
            public void run() {
                synchronized (PollingService.class) {
                    if (userChatListTask == this) {
                        userChatListTask = null;
                    }
                }
                IUserChatListPresenter listPresenter = presenter != null ? presenter.get() : null;
                if (listPresenter != null) {
                    listPresenter.pullUserChatList();
                }
            }
        };
        handler.postDelayed(userChatListTask, delayMillis(second));
    }

    public static synchronized void stopUserChatListPolling(Context context) {
        if (userChatListTask != null) {
            handler.removeCallbacks(userChatListTask);
            userChatListTask = null;
        }
    }

    static long delayMillis(int second) {
        return (second > 0 ? second : pollingTime) * 1000L;
    }
}
