/*
 * Fluent request object for fetching chat messages between a shop and a user. Callers chain
 * build() with the setters, then call sendPull. sendPull copies the fields into a
 * Shop_chatmessageBin request with caching disabled and runs it on the shared ParrotLib service.
 * The result comes back together with the isShowEnd flag and pull type set on this object, so the
 * callback can tell which pull produced it.
 */
package com.dianping.parrot.parrotlib.entity;

import com.dianping.apimodel.Shop_chatmessageBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImMessageList;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.interfaces.IPullMessage;

public class PullMessage implements IPullMessage {

    /**
     * Holds the request while it is in flight; cleared once a result arrives.
     */
    MApiRequest<ImMessageList> mPullMessageRequest;

    /**
     * Never sent to the server; it is only echoed back to the callback so different pulls can be
     * told apart.
     */
    ReceiveCallBackWithStatus.PullType pullType;

    public ReceiveCallBackWithStatus.PullType getPullType() {
        return pullType;
    }

    public PullMessage setPullType(ReceiveCallBackWithStatus.PullType pullType) {
        this.pullType = pullType;
        return this;
    }

    String shopId;

    String userId;

    int status;

    /**
     * Sent as lastmessageid. Unset int fields go out as 0 and unset strings as null.
     */
    int lastMessageId;

    int maxNum;

    int appId;

    /**
     * Also kept locally and returned with the result untouched.
     */
    boolean isShowEnd;

    int chattype;

    public PullMessage appId(int appId) {
        this.appId = appId;
        return this;
    }

    public PullMessage chattype(int chattype) {
        this.chattype = chattype;
        return this;
    }

    public int getChattype() {
        return chattype;
    }

    public PullMessage lastMessageId(int lastMessageId) {
        this.lastMessageId = lastMessageId;
        return this;
    }

    public PullMessage isShowEnd(boolean isShowEnd) {
        this.isShowEnd = isShowEnd;
        return this;
    }

    public PullMessage maxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }


    public static PullMessage build() {
        return new PullMessage();
    }

    public PullMessage shopId(String shopId) {
        this.shopId = shopId;
        return this;
    }

    public PullMessage userId(String userId) {
        this.userId = userId;
        return this;
    }

    public PullMessage status(int status) {
        this.status = status;
        return this;
    }


    public boolean isShowEnd() {
        return isShowEnd;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getLastMessageId() {
        return lastMessageId;
    }

    @Override
    public int getMaxNum() {
        return maxNum;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * callBack is used without a null check, so it must be non-null or the completion handler
     * throws.
     */
    @Override
    public void sendPull(final ReceiveCallBackWithStatus callBack) {
        Shop_chatmessageBin shop_chatmessageBin = new Shop_chatmessageBin();
        shop_chatmessageBin.shopid = getShopId();
        shop_chatmessageBin.userid = getUserId();
        shop_chatmessageBin.status = getStatus();
        shop_chatmessageBin.apptype = getAppId();
        shop_chatmessageBin.chattype = getChattype();
        shop_chatmessageBin.lastmessageid = getLastMessageId();
        shop_chatmessageBin.maxnum = getMaxNum();

        // Caching is turned off so each pull asks the server instead of reusing a stored list.
        shop_chatmessageBin.cacheType = CacheType.DISABLED;
        mPullMessageRequest = shop_chatmessageBin.getRequest();
        ParrotLib.getInstance().service().exec(mPullMessageRequest, new ModelRequestHandler<ImMessageList>() {
            @Override
            public void onRequestFinish(MApiRequest<ImMessageList> req,
                                        ImMessageList result) {

                mPullMessageRequest = null;
                // isShowEnd() and getPullType() are read when the reply arrives, so changing them
                // between sendPull and the reply changes what the callback sees.
                callBack.onReceive(result,isShowEnd(),getPullType());
            }

            @Override
            public void onRequestFailed(MApiRequest<ImMessageList> req,
                                        SimpleMsg error) {
                // The server's error is dropped; the callback always gets an empty message.
                callBack.onReceiveError("");
            }
        });
    }
}
