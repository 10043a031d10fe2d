/*
 * Singleton translator that turns ImMessageData into PicassoMessage objects and fills in outgoing
 * SenderMessage fields. On receive, it injects the shop and user ids into the message's Picasso
 * JSON under imBaseInfo, loads the named JS layout and sizes the view from the screen. It then
 * computes the Picasso input before returning. The type step picks send or receive rendering from
 * messageStatus. The send side only copies the body and marks the sender as TXT.
 */
package com.dianping.communication.plugins.picasso;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PicassoMessageTranslator extends BaseMessageTranslator<PicassoMessage> {
    private static final String TAG = PicassoMessageTranslator.class.getSimpleName();

    /**
     * Holder idiom: the instance is created when PicassoMessageTranslatorHolder is first loaded,
     * which the JVM does once and under lock.
     */
    public static PicassoMessageTranslator getInstance() {
        return PicassoMessageTranslatorHolder.translate;
    }

    @Override
    public void setContentToReceive(final PicassoMessage message,
            ImMessageData imMessageData) {
        message.jsName(imMessageData.jsName);
        PicassoVCInput picassoVCInput = new PicassoVCInput();
        String picassoData = imMessageData.picassoData;
        // If picassoData does not parse as a JSON object, the exception is caught and the original
        // string is used unchanged, without imBaseInfo.
        try {
            JSONObject object = new JSONObject(picassoData);
            JSONObject imBaseInfo = new JSONObject();
            imBaseInfo.put("selfId", imMessageData.shopId);
            imBaseInfo.put("peerId", imMessageData.userId);
            object.put("imBaseInfo", imBaseInfo);
            picassoData = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        picassoVCInput.jsonData = picassoData;
        picassoVCInput.layoutString = PicassoJsHelper.getJsFile(imMessageData.jsVcName);
        if (mContext != null && mContext.get() != null) {
            // Width is two thirds of the screen in dip. Integer division runs first, so a 1080 px
            // wide screen gives 1080 / 3 * 2 = 720 px before px2dip converts it.
            picassoVCInput.width = PXUtils.px2dip(
                    mContext.get(),
                    ScreenUtils.getScreenWidthPixels(mContext.get()) / 3 * 2
            );
        } else {
            // Without a live context the width falls back to a fixed 250, and the compute step
            // below is skipped as well.
            picassoVCInput.width = 250;
        }

        /*
        Picasso 返回的时机有问题，它是 异步的
         */
        if (mContext != null && mContext.get() != null) {
            // compute delivers its result asynchronously. This method blocks its caller until
            // onNext or onError counts the latch down, or until 4000 ms pass. After a timeout the
            // message keeps no picassoVCInput.
            final CountDownLatch latch = new CountDownLatch(1);
            picassoVCInput.compute(mContext.get())
                    .subscribe(new PicassoSubscriber<PicassoVCInput>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            latch.countDown();
                        }

                        @Override
                        public void onNext(PicassoVCInput picassoVCInput) {
                            message.picassoVCInput(picassoVCInput);
                            latch.countDown();
                        }
                    });
            try {
                // The boolean result of await is ignored, so a timeout and a delivered result both
                // fall through to the end of the method.
                latch.await(4000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setContentToSend(PicassoMessage message, SenderMessage senderMessage) {
        senderMessage.message(message.getMessageBody());
    }

    @Override
    public void setTypeToReceive(PicassoMessage message, ImMessageData imMessageData) {
        // Status 1 renders the message as one this side sent; every other status renders it as
        // received.
        if (imMessageData.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_PICASSO);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_PICASSO);
        }
    }

    @Override
    public void setExtraToReceive(PicassoMessage message, ImMessageData imMessageData) {

    }

    @Override
    public PicassoMessage getMessageInstance() {
        return PicassoMessage.build();
    }

    @Override
    public void setSenderToSend(PicassoMessage message, SenderMessage senderMessage) {
        // Outgoing Picasso messages are declared with the TXT sender and carry only the body
        // copied in setContentToSend.
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setExtraToSend(PicassoMessage message, SenderMessage senderMessage) {

    }

    private static class PicassoMessageTranslatorHolder {
        static PicassoMessageTranslator translate = new PicassoMessageTranslator();
    }
}
