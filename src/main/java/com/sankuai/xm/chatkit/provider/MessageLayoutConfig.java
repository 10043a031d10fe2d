/*
 * Holds a message position and a content layout resource id, both 0 until set.
 */
package com.sankuai.xm.chatkit.provider;

/**
 * 配置消息位置和布局
 */
public class MessageLayoutConfig {

    /**
     * 消息位置
     */
    private int position;

    /**
     * 布局
     */
    private int contentResId;

    public int getPosition() {
        return position;
    }

    /**
     * Setters return this, so calls can be chained.
     */
    public MessageLayoutConfig setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getContentResId() {
        return contentResId;
    }

    public MessageLayoutConfig setContentResId(int contentResId) {
        this.contentResId = contentResId;
        return this;
    }
}
