package com.dianping.merchant.hui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.tts.DPTTSTask;
import com.dianping.tts.DPTTSTaskService;
import com.dianping.utils.DSLog;
import com.dianping.web.zeus.jshandler.SetBadgeJshandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

/**
 * On each push: sets the badge flag, stores the shop account id, posts a badge event and speaks
 * any content.
 */
public class ShangPushMessageReceiver extends BroadcastReceiver {
    public ShangPushMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean("shanhui_badge_info", true).apply();
        DefaultAccountService defaultAccountService = new DefaultAccountService(context);
        sp.edit().putInt("shanhui_badge_edper", defaultAccountService.shopAccountId()).apply();

        // Registering around the post lets onEvent receive the NoSubscriberEvent when nothing else
        // handles the badge event.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new SetBadgeJshandler.BadgeInfo("shanhui", 0));
        EventBus.getDefault().unregister(this);

        String ttsContent = intent.getStringExtra("content");
        // Speech is queued only when the push carries non-empty content.
        if (!TextUtils.isEmpty(ttsContent)) {
            DPTTSTaskService.submitTTSTask(new DPTTSTask(context, ttsContent, R.raw.pay));
        }
    }

    public void onEvent(NoSubscriberEvent obj) {
        if (obj.originalEvent instanceof SetBadgeJshandler.BadgeInfo) {
            // A badge event with no subscriber is kept on the bus as a sticky event, so a screen
            // that registers later still gets it, and then logged. This receiver leaves the bus
            // first, or the sticky post would come back here as another NoSubscriberEvent.
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().postSticky(obj.originalEvent);
            DSLog.w("No subscribers registered for event "
                    + obj.originalEvent.getClass());
        }
    }
}
