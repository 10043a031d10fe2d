package com.dianping.base.web.js;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dianping.base.app.NovaActivity;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class CheckDealJsHandler extends BaseJsHandler {

    /**
     * Created without a Looper argument, so it binds to the thread that constructs this handler
     * object and runs message 1 there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (jsHost().getContext() instanceof NovaActivity) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuancheck"));
                        // NEW_TASK with CLEAR_TOP starts the check screen and clears activities
                        // above an existing instance of it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((NovaActivity) jsHost().getContext()).startActivity(intent);
                    }

                    boolean isReject;
                    String dealGroupId;
                    String beginDate;
                    // Each field falls back to false or "" when there are no JS arguments.
                    if (jsBean().argsJson == null) {
                        isReject = false;
                    } else {
                        isReject = jsBean().argsJson.optBoolean("reject");
                    }
                    if (jsBean().argsJson == null) {
                        dealGroupId = "";
                    } else {
                        dealGroupId = jsBean().argsJson.optString("dealGroupId");
                    }
                    if (jsBean().argsJson == null) {
                        beginDate = "";
                    } else {
                        beginDate = jsBean().argsJson.optString("beginDate");
                    }

                        EventBus.getDefault().post(new CheckDealResult(isReject, dealGroupId, beginDate));

                    break;
                default:
                    break;
            }
        }
    };

    public static class CheckDealResult {
        public final boolean isReject;
        public final String dealGroupId;
        public final String beginDate;

        public CheckDealResult(boolean isReject, String dealGroupId, String beginDate) {
            this.isReject = isReject;
            this.dealGroupId = dealGroupId;
            this.beginDate = beginDate;
        }
    }

    @Override
    public void exec() {

        if (jsHost().getContext() instanceof NovaActivity) {
            ((NovaActivity) jsHost().getContext()).showProgressDialog("正在处理");
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The three-second wait runs on a worker thread so the calling thread is not
                    // blocked; only the message goes back to the handler.
                    Thread.sleep(3000L);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Registration happens well before the delayed post, which lets onEvent receive the
        // NoSubscriberEvent for it.
        EventBus.getDefault().register(this);

        jsCallback();
    }

    /**
     * When a posted CheckDealResult found no subscriber, the event is kept in EventBus as a sticky
     * event for a later subscriber. This handler stops listening first, so the repost does not
     * come back here.
     */
    public void onEvent(NoSubscriberEvent ev) {
        if (ev.originalEvent instanceof CheckDealResult) {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().postSticky(ev.originalEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on teardown so EventBus no longer holds this handler.
        EventBus.getDefault().unregister(this);
    }

}
