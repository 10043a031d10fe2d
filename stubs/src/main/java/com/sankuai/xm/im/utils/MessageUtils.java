// Stand-in for the IM SDK's message helpers: only the channel rule its present callers use.
package com.sankuai.xm.im.utils;

import com.sankuai.xm.im.IMConstant;

public class MessageUtils {

    /**
     * The channel a message or session of this category is stored under: MULTI only filters
     * several business lines at once and group chats carry no business line, so both fall back
     * to DEFAULT.
     */
    public static short getSuitableChannel(short channel, int category) {
        if (channel == IMConstant.Channel.MULTI || category == IMConstant.Message.CATEGORY_GROUP) {
            return IMConstant.Channel.DEFAULT;
        }
        return channel;
    }
}
