/*
 * Sits between the chat list screen and DataRepository: userChatListConfig fills the title bar's
 * right item, and pullUserChatList loads the list and then, after a success and after a failure
 * alike, re-arms PollingService's one-shot list timer, so each pull schedules the next one. The
 * view field is the only shared state; onDestroy clears it, after which late answers are dropped
 * and no new timer is set. The presenter reaches the timer only through a WeakReference.
 */
package com.dianping.parrot.kit.mvp;

import android.text.TextUtils;

import com.dianping.models.ImUserChatConfig;
import com.dianping.models.ImUserChatItem;
import com.dianping.parrot.parrotlib.DataRepository;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.interfaces.IDataRepository;

import java.lang.ref.WeakReference;

/**
 * Presenter of the chat list: loads the list (the cached one when the server fails) and the title
 * bar's setting link, and keeps the list fresh by polling while the screen shows.
 */
public class UserChatPresenter implements IUserChatListPresenter {

    private IUserChatView view;
    private IDataRepository data;

    public UserChatPresenter(IUserChatView view) {
        this.view = view;
        this.data = new DataRepository();
    }

    @Override
    public void userChatListConfig() {
        data.userChatListConfig(new ReceiveCallBack<ImUserChatConfig>() {
            @Override
            public void onReceive(ImUserChatConfig config) {
                // A null view means onDestroy already ran and the answer came too late to show.
                if (view == null) {
                    return;
                }
                // The right title shows only when the server gives a link to open.
                boolean isShow = config != null && !TextUtils.isEmpty(config.settingLink);
                // The link and title go to the view only when isShow is true; otherwise it gets
                // false and two nulls and hides the item.
                view.setRightTitle(isShow, isShow ? config.settingLink : null,
                        isShow ? config.settingTitle : null);
            }

            @Override
            public void onReceiveError(String msg) {
                if (view != null) {
                    // A failed config load hides the right title instead of leaving whatever it
                    // showed before.
                    view.setRightTitle(false, null, null);
                }
            }
        });
    }

    @Override
    public void pullUserChatList() {
        data.pullUserChatList(new ReceiveCallBack<ImUserChatItem[]>() {
            @Override
            public void onReceive(ImUserChatItem[] items) {
                if (view != null) {
                    // A null array becomes an empty one, so the view is never handed null.
                    view.onGetUserChatListSuccess(items != null ? items : new ImUserChatItem[0]);
                    // Polling is re-armed only while a view exists; after onDestroy the chain of
                    // pulls ends here.
                    schedulePolling();
                }
            }

            @Override
            public void onReceiveError(String msg) {
                if (view != null) {
                    view.onGetUserChatListFail(msg);
                    // A failed pull still schedules the next one, so a server error does not stop
                    // polling.
                    schedulePolling();
                }
            }
        });
    }

    private void schedulePolling() {
        // With pollingTime at its default of 5, the next pull is posted 5 seconds out.
        if (view != null && view.getContext() != null) {
            PollingService.setUserChatListPollingTime(view.getContext(),
                    new WeakReference<IUserChatListPresenter>(this), PollingService.pollingTime);
        }
    }

    @Override
    public String getUserId() {
        // All six getters in this presenter return null; it holds no user or shop data.
        return null;
    }

    @Override
    public String getShopId() {
        return null;
    }

    @Override
    public String getShopName() {
        return null;
    }

    @Override
    public String getShopLogo() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getUserLogo() {
        return null;
    }

    @Override
    public void onDestroy() {
        // A timer already posted may still fire and call pullUserChatList while the presenter is
        // reachable; that answer then finds no view and is ignored.
        view = null;
    }
}
