/*
 * Routes a message click to a listener chosen by the message's type string, with listeners
 * registered per type.
 */
package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.util.HashMap;
import java.util.Map;

public class DefaultMsgTypeClickListener<MESSAGE extends BaseMessage> implements MessageAdapter.OnMsgClickListener<MESSAGE> {

    private Map<String, MessageAdapter.OnMsgTypeItemClickListener> msgTypeItemClickListenerMap = new HashMap<>();

    @Override
    public void onMessageClick(BaseMessage message) {
        String type = message.getType();
        for (Map.Entry<String, MessageAdapter.OnMsgTypeItemClickListener> entry : msgTypeItemClickListenerMap.entrySet()) {
            // At most one entry can match because map keys are unique; a type with no registered
            // listener does nothing.
            if (type.equals(entry.getKey())) {
                entry.getValue().onMsgTypeItemClickListener(message);//触发message的点击事件
            }
        }
    }

    @Override
    public void addMsgTypeItemClickListener(MessageAdapter.OnMsgTypeItemClickListener<MESSAGE> listener, String... types) {
        // The listener is stored under each given type; a later registration for the same type
        // replaces the earlier one, and passing no types registers nothing.
        if (types != null && types.length > 0) {
            for (String type : types) {
                msgTypeItemClickListenerMap.put(type, listener);
            }
        }
    }
}
