/*
 * A menu entry pairing a display name with the listener that handles it; the constructor sets
 * both, and the setters can replace either one later.
 */
package com.sankuai.xm.ui.entity;

import com.sankuai.xm.ui.chatbridge.callback.OnMsgMenuListener;

public class ChatMsgMenuContext {
    private String mName;
    private OnMsgMenuListener mListener;
    private short mChannel;

    /**
     * Both values are stored as given, with no null check.
     */
    public ChatMsgMenuContext(String name, OnMsgMenuListener listener) {
        this.mName = name;
        this.mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public OnMsgMenuListener getListener() {
        return mListener;
    }

    public void setListener(OnMsgMenuListener listener) {
        mListener = listener;
    }
}
