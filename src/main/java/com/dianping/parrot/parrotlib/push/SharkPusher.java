package com.dianping.parrot.parrotlib.push;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.parrotlib.DataRepository;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.impl.PushMessageImpl;
import com.dianping.parrot.parrotlib.interfaces.IDataRepository;
import com.dianping.parrot.parrotlib.utils.PushMessageParseUtil;
import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Forwards the receive, refresh and read push commands to PushMessageImpl. Valid receive and
 * refresh messages also trigger an unread-status request.
 */
public class SharkPusher {

    private static final String TAG = SharkPusher.class.getSimpleName();
    IDataRepository dataRepository = new DataRepository();
    private int sharkPushRequestId;
    private String cmdReceiveStr;
    private String cmdRefreshStr;
    private String cmdReadStr;
    SendHelper helper;

    public static SharkPusher getInstance() {
        return SharkPusherHolder.sharkPusher;
    }

    private SharkPusher() {
        // Subscribing runs SendRequestOnSubscribe right away, which installs the helper. Each
        // helper call emits one event, and throttleLast keeps only the last event in each 2000 ms
        // window. For example, five pushes within two seconds cause one sendRequest.
        Observable.create(new SendRequestOnSubscribe()).throttleLast(2000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void o) {
                        sendRequest();
                        Log.e("MJJ", "Send Request " + System.currentTimeMillis());
                    }
                });
    }

    public String getCmdReceiveStr() {
        return cmdReceiveStr;
    }

    public String getCmdRefreshStr() {
        return cmdRefreshStr;
    }

    /**
     * One instance is made per registered command. cmd tells which command the payload belongs to.
     */
    private class DealMsg implements SharkPushRequest.PushCallback {

        @Override
        public void onReceive(final String cmd, byte[] resp) {
            // Decoded with the platform default charset.
            final String msgContent = new String(resp);
            if (!TextUtils.isEmpty(msgContent)) {
                Log.i(TAG, msgContent);
                if (cmd.equals(cmdReceiveStr) || cmd.equals(cmdRefreshStr)) {
                    final ImMessageData imMessageData = PushMessageParseUtil.from(msgContent);
                    // The parser leaves messageId 0 when msgID is missing or parsing fails before
                    // it. Such payloads are dropped, and no unread request is sent for them.
                    if (imMessageData.messageId != 0) {
                        if (helper != null) {
                            // This only queues the request, and the throttle merges bursts.
                            helper.sendRequest();
                        }
                        if (cmd.equals(cmdReceiveStr)) {
                            PushMessageImpl.getInstance().notifyMessage(imMessageData);
                        } else if (cmd.equals(cmdRefreshStr)) {
                            PushMessageImpl.getInstance().notifyRefresh(imMessageData);
                        }
                        Log.i(TAG, msgContent);
                    }
                } else if (cmd.equals(cmdReadStr)) {
                    // Read payloads are passed on raw, with no parsing and no messageId check.
                    PushMessageImpl.getInstance().notifyRead(msgContent);
                }
            }
        }


        @Override
        public void onError(final String cmd, final int code, String msg) {
            Log.i(TAG, "receive error");
            if (cmd.equals(cmdRefreshStr) || cmd.equals(cmdReceiveStr)) {
                Log.i(TAG, msg);
            }
        }
    }

    private void sendRequest() {
        ReceiveCallBack unReadMessageCallBack = ParrotLib.getInstance().unReadMessageCallBack();
        // Nothing is requested while ParrotLib has no unread callback.
        if (unReadMessageCallBack != null) {
            dataRepository.getUnReadMessageStatus(unReadMessageCallBack);
        }
    }

    public void setHelper(SendHelper helper) {
        this.helper = helper;
    }

    interface SendHelper {
        void sendRequest();
    }

    private class SendRequestOnSubscribe implements Observable.OnSubscribe<Void> {

        @Override
        public void call(final Subscriber<? super Void> subscriber) {
            SendHelper helper = new SendHelper() {
                @Override
                public void sendRequest() {
                    // Once unsubscribed, helper calls are dropped without error.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                }
            };
            SharkPusher.this.setHelper(helper);
        }
    }

    private static class SharkPusherHolder {
        private static SharkPusher sharkPusher = new SharkPusher();
    }

    public void registerReceive(String cmdStr) {
        this.cmdReceiveStr = cmdStr;
        DealMsg dealMsg = new DealMsg();
        Log.i(TAG, "Register cmdStr>>>>" + cmdStr);
        sharkPushRequestId = SharkPush.registerPush(cmdStr, dealMsg);
    }

    public void registerRefresh(String cmdStr) {
        this.cmdRefreshStr = cmdStr;
        DealMsg dealMsg = new DealMsg();
        Log.i(TAG, "Register cmdStr>>>>" + cmdStr);
        sharkPushRequestId = SharkPush.registerPush(cmdStr, dealMsg);
    }

    public void registerRead(String cmdStr){
        this.cmdReadStr = cmdStr;
        DealMsg dealMsg = new DealMsg();
        Log.i(TAG, "Register cmdStr>>>>" + cmdStr);
        sharkPushRequestId = SharkPush.registerPush(cmdStr, dealMsg);
    }

    public void unRegister(String cmdStr) {
        // Only the stored id is cancelled: the one from the most recent of the three register
        // calls. cmdStr is not used.
        SharkPush.unRegisterPush(sharkPushRequestId);
    }

}
