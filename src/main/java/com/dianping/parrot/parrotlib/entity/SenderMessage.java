/*
 * Mutable description of one outgoing chat message that can also start its own send. sendMessage
 * asks the chosen Sender constant for its singleton sender, which passes this object to a helper.
 * The helpers read the fields through the getters and may replace the text with updateMessage
 * before sending. Either constructor or the chained setters can fill it, but type, width and
 * height are set only through setters.
 */
package com.dianping.parrot.parrotlib.entity;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.interfaces.ISendMessage;

public class SenderMessage implements ISendMessage {

    private int height;

    private int width;

    private int appId;

    /**
     * Must be set before sendMessage, which calls createSender on it.
     */
    private Sender sender;

    /**
     * Stored as text, but the text helper parses it as an integer, so it must hold digits before a
     * send reaches that helper.
     */
    private String type;

    private String message;

    private String shopId;

    private String userId;

    private String extraData;

    public SenderMessage(int appId, Sender sender, String shopId, String userId, String message) {
        this.appId = appId;
        this.sender = sender;
        this.shopId = shopId;
        this.userId = userId;
        this.message = message;
    }

    public SenderMessage(int appId, Sender sender, String shopId, String userId, String message, String extraData) {
        this.appId = appId;
        this.sender = sender;
        this.shopId = shopId;
        this.userId = userId;
        this.message = message;
        this.extraData = extraData;
    }

    public SenderMessage() {
    }

    public static SenderMessage build() {
        return new SenderMessage();
    }
    public SenderMessage extraData(String extraData){
        this.extraData = extraData;
        return this;
    }
    public SenderMessage height(int height) {
        this.height = height;
        return this;
    }

    public SenderMessage width(int width) {
        this.width = width;
        return this;
    }

    public SenderMessage appId(int appId) {
        this.appId = appId;
        return this;
    }

    public SenderMessage shopId(String shopId) {
        this.shopId = shopId;
        return this;
    }

    public SenderMessage userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SenderMessage message(String message) {
        this.message = message;
        return this;
    }

    public SenderMessage sender(Sender sender) {
        this.sender = sender;
        return this;
    }

    public SenderMessage type(String type) {
        this.type = type;
        return this;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public Sender getSender() {
        return sender;
    }

    /**
     * The shop is the recipient and the user the sender: shopId is returned as the to-id and
     * userId as the from-id.
     */
    @Override
    public String getToId() {
        return shopId;
    }

    @Override
    public String getFromId() {
        return userId;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getExtraData() {
        return extraData;
    }

    /**
     * Changes this object in place and returns it, so the media helper can swap in the uploaded
     * URL and pass the same message on.
     */
    @Override
    public ISendMessage updateMessage(String message) {
        this.message = message;
        return this;
    }
    @Override
    public ISendMessage updateMessage(String message,String extraData) {
        this.message = message;
        this.extraData = extraData;
        return this;
    }
    @Override
    public void sendMessage(SendCallBack callBack) {
        // createSender may build a new helper, but the sender returned is the one created first,
        // and that first helper does the work.
        getSender().createSender().send(this, callBack);
    }
}
