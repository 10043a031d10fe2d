/*
 * A chat message model for a notification tip whose text carries one tappable range. The range is
 * given by start and length, jumpUrl is where a tap on it leads, and updateMessageId holds a
 * message id. The translator fills these from received JSON through the chaining setters, and the
 * view holder reads them through the getters. getTranslate hands back the one shared translator.
 */
package com.dianping.communication.plugins.notification;

import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

public class SubscriptionNotificationMessage extends BaseMessage {

    private String updateMessageId;

    public static SubscriptionNotificationMessage build() {
        return new SubscriptionNotificationMessage();
    }

    /**
     * start and length default to 0 when never set, so the view holder builds an empty range from
     * 0 to 0 and no text is tappable.
     */
    private int start;
    private int length;
    private String jumpUrl;

    public SubscriptionNotificationMessage updateMessageId(String updateMessageId) {
        this.updateMessageId = updateMessageId;
        return this;
    }

    public SubscriptionNotificationMessage start(int start) {
        this.start = start;
        return this;
    }

    public SubscriptionNotificationMessage length(int length) {
        this.length = length;
        return this;
    }

    /**
     * Overrides the base setter so the value is kept in this class's own field, which getJumpUrl
     * below reads.
     */
    @Override
    public SubscriptionNotificationMessage jumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
        return this;
    }

    public String getUpdateMessageId() {
        return updateMessageId;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public IMessageTranslator getTranslate() {
        return SubscriptionNotificationTranslator.getInstance();
    }
}
