/*
 * Kinds of action offered on a chat message's menu.
 */
package com.sankuai.xm.ui.entity;

public enum ChatMsgMenuType {
    MSG_STATUS,
    COPY,
    FORWARD,
    DELETE,
    COLLECT,
    SAVE,
    CANCEL,
    QUOTE,
    MORE,
}
