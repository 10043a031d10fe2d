/*
 * Reacts to account broadcasts. Logging out or switching the merchant account drops the cached
 * user chat list, and logging in asks the message status presenter to fetch the unread message
 * count again.
 */
package com.dianping.communication.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.mvp.MessageStatusPresenter;

public class AccountReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dianping.account.logout") || intent.getAction().equals("com.dianping.merchant.switchaccount")) {
            // The chat list page writes the whole conversation list under this same key after each
            // push, so clearing it stops one account's list from showing for the next.
            BellKit.getInstance().clearCache("pull_user_chat_list");
        }
        if (intent.getAction().equals("com.dianping.account.login")) {
            MessageStatusPresenter.getInstance().getUnReadMessageNum();
        }
    }
}
