package com.dianping.push;

/**
 * The look of an in-app push banner: a chat message or any other message.
 */
public enum PushViewStyle {
    IM,
    COMMON
}
