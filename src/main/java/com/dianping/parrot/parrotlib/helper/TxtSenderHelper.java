/*
 * Posts one chat message to the server and turns the reply into SendCallBack calls. The reply's
 * title is taken as the new message id and its content as an optional tip. A tip with non-zero
 * status reports the message as rejected; otherwise a non-empty id reports completion.
 */
package com.dianping.parrot.parrotlib.helper;

import android.text.TextUtils;

import com.dianping.apimodel.Shop_sendmessageBin;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImMessageTipDo;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.interfaces.IHelper;
import com.dianping.parrot.parrotlib.interfaces.ISendMessage;

import org.json.JSONObject;

public class TxtSenderHelper implements IHelper {


    /**
     * Holds the request while it is in flight; cleared on either outcome.
     */
    MApiRequest mSendMessageRequest;

    @Override
    public void send(ISendMessage message, final SendCallBack callBack) {
        Shop_sendmessageBin shop_sendmessageBin = new Shop_sendmessageBin();
        shop_sendmessageBin.shopid = message.getToId();
        shop_sendmessageBin.userid = message.getFromId();
        // Integer.parseInt throws NumberFormatException for a null or non-numeric type, before any
        // request is made and without reaching the callback.
        shop_sendmessageBin.type = Integer.parseInt(message.getType());
        shop_sendmessageBin.message = message.getMessage();
        shop_sendmessageBin.extradata = message.getExtraData();
        // A null text is sent as an empty string; extradata is passed as is.
        if (shop_sendmessageBin.message == null)
            shop_sendmessageBin.message = "";
        shop_sendmessageBin.apptype = message.getAppId();

        mSendMessageRequest = shop_sendmessageBin.getRequest();
        ParrotLib.getInstance().service().exec(mSendMessageRequest, new ModelRequestHandler<SimpleMsg>() {
            @Override
            public void onRequestFinish(MApiRequest<SimpleMsg> req,
                                        SimpleMsg result) {
                mSendMessageRequest = null;
                String msgIdStr = result.title();
                String tipStr = result.content();
                // content carries a JSON object whose "imMessageTip" field is itself a JSON string
                if (!TextUtils.isEmpty(tipStr) && !TextUtils.isEmpty(msgIdStr) && callBack != null) {
                    // Any parse failure, such as content that is not JSON or has no imMessageTip
                    // field (optString then gives "" and the inner constructor throws), is
                    // swallowed, and handling falls through to the plain completion check.
                    try {
                        JSONObject tip = new JSONObject(tipStr);
                        JSONObject imMessageTip = new JSONObject(tip.optString("imMessageTip"));

                        ImMessageTipDo messageTipDo = new ImMessageTipDo();
                        messageTipDo.tipIconUrl = imMessageTip.optString("tipIconUrl");
                        // optInt yields 0 when tipStatus is absent, which counts as no rejection.
                        messageTipDo.tipStatus = imMessageTip.optInt("tipStatus");
                        messageTipDo.tipTitle = imMessageTip.optString("tipTitle");

                        // Example: tipStatus 1 calls sendIllegality with the tip and the id and
                        // skips sendComplete; tipStatus 0 falls through to sendComplete.
                        if (messageTipDo.tipStatus != 0) {
                            callBack.sendIllegality(messageTipDo, msgIdStr);
                            return;
                        }
                    } catch (Exception e) {

                    }
                }


                // An empty id produces no callback at all, even though the request itself
                // succeeded.
                if ((!TextUtils.isEmpty(msgIdStr))
                        && callBack != null) {
                    callBack.sendComplete(msgIdStr);
                    return;

                }
            }

            @Override
            public void onRequestFailed(MApiRequest<SimpleMsg> req,
                                        SimpleMsg error) {

                mSendMessageRequest = null;
                // The server's error message is not passed on; sendError receives an empty string.
                if (callBack != null)
                    callBack.sendError("");
            }
        });
    }

}
