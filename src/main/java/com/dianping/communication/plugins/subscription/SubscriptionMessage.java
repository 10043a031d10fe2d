/*
 * Chat message model for a deposit request, built through chained setters and turned to and from
 * wire data by SubscriptionMessageTranslator.
 */
package com.dianping.communication.plugins.subscription;

import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

public class SubscriptionMessage extends BaseMessage {

    /**
     * Set from the "status" field of the received extra data; SubscriptionViewHolder renders only
     * 0 and 1.
     */
    private int state = 0;     //  0 : 未支付   1：支付成功

    private String money;

    /**
     * Raw JSON string received with the message, kept so setExtraToSend can forward it unchanged.
     */
    private String extraData;

    public static SubscriptionMessage build() {
        return new SubscriptionMessage();
    }

    public SubscriptionMessage state(int state) {
        this.state = state;
        return this;
    }

    public SubscriptionMessage money(String money) {
        this.money = money;
        return this;
    }

    public int getState() {
        return state;
    }

    public String getMoney() {
        return money;
    }

    public String getExtraData() {
        return extraData;
    }

    public SubscriptionMessage extraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    @Override
    public IMessageTranslator getTranslate() {
        // Returns the translator singleton directly rather than looking it up by type.
        return SubscriptionMessageTranslator.getInstance();
    }
}
