/*
 * Turns received card records into PicassoMessage objects and fills the send-side fields, through
 * one lazily created instance. On receive, setContentToReceive rebuilds the picassoData shape the
 * sender builds (extraData plus imBaseInfo) and loads the layout script named by jsVcName. It then
 * picks a render width and, when a context is present, computes the Picasso view input while
 * blocking the calling thread for up to 4 seconds. setTypeToReceive chooses the send or receive
 * type from messageStatus. On send, the message body becomes the outgoing text with sender TXT.
 */
package com.dianping.communication.plugins.card;

import com.dianping.communication.plugins.picasso.PicassoMessage;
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

public class CardMessageTranslator extends BaseMessageTranslator<PicassoMessage> {

    private static final String TAG = CardMessageTranslator.class.getSimpleName();

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the JVM
     * runs that class initialization only once.
     */
    private static class CardMessageTranslatorHolder {
        private static CardMessageTranslator translate = new CardMessageTranslator();
    }

    public static CardMessageTranslator getInstance() {
        return CardMessageTranslatorHolder.translate;
    }

    @Override
    public PicassoMessage getMessageInstance() {
        return PicassoMessage.build();
    }

    @Override
    public void setContentToReceive(final PicassoMessage message, ImMessageData imMessageData) {
        message.jsName(imMessageData.jsName);

        final PicassoVCInput picassoVCInput = new PicassoVCInput();
        // If building the JSON below throws, the exception is printed and jsonData keeps this
        // initial value.
        String picassoData = "";
        try {
            JSONObject object = new JSONObject();
            // extraData is JSON text; a parse error, or a null imSendUnit, lands in the catch
            // below.
            JSONObject extra = new JSONObject(imMessageData.imSendUnit.extraData);
            object.put("extraData", extra);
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
        // Without a context the width falls back to 250. Otherwise it is two thirds of the screen
        // in dp, divided before multiplying: 1080 px gives 1080 / 3 * 2 = 720 px, or 240 dp at
        // density 3.
        if (mContext == null || mContext.get() == null) {
            picassoVCInput.width = 250;
        } else {
            picassoVCInput.width = PXUtils.px2dip(mContext.get(), ScreenUtils.getScreenWidthPixels(mContext.get()) / 3 * 2);
        }

        // The latch turns the asynchronous compute into a blocking step, so the message carries
        // its computed input when this method returns.
        if (mContext != null && mContext.get() != null) {
            final CountDownLatch latch = new CountDownLatch(1);
            picassoVCInput.compute(mContext.get()).subscribe(new PicassoSubscriber<PicassoVCInput>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Errors also release the latch, so the caller does not wait out the timeout;
                    // the message then has no computed input.
                    latch.countDown();
                }

                @Override
                public void onNext(PicassoVCInput picassoVCInput) {
                    // The input is set before counting down, so the waiter sees it once it
                    // resumes.
                    message.picassoVCInput(picassoVCInput);
                    latch.countDown();
                }
            });
            try {
                // await returns after 4000 ms even if compute has not finished, and its result is
                // ignored, so the message may still lack the input. On interruption the exception
                // is printed and the method returns.
                latch.await(4000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setContentToSend(PicassoMessage message, SenderMessage senderMessage) {
        // The outgoing text is the message body, which the card item sets to the shop id.
        senderMessage.message(message.getMessageBody());
    }

    @Override
    public void setTypeToReceive(PicassoMessage message, ImMessageData imMessageData) {
        // Status 1 marks a message this side sent; any other value is shown as received.
        if (imMessageData.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_PICASSO);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_PICASSO);
        }
    }

    @Override
    public void setSenderToSend(PicassoMessage message, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setExtraToReceive(PicassoMessage message, ImMessageData imMessageData) {
    }

    @Override
    public void setExtraToSend(PicassoMessage message, SenderMessage senderMessage) {
    }
}
